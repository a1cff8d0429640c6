/*
 * Runs a Wi-Fi check screen in two stages: a scan for devices on the local network, then a
 * download speed test. onCreate adds this phone to deviceList and starts DeviceScanManager, whose
 * callback adds each newly found device. When the scan reports it is finished, SpeedTestTask
 * downloads the test URLs while DeviceBandwidthSampler samples bandwidth. Results reach the views
 * only through MessageHandler codes, and code 2 builds the device list from a copy of deviceList.
 * Without an active network, the activity shows a toast and finishes before any of this starts.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.animation.HeightAnimation;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.HttpUtils;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.adapter.IpMacAdapter;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan.DeviceScanManager;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan.DeviceScanResult;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan.IP_MAC;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan.Manufacture;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan.NetworkUtil;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass.ConnectionClassManager;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiActivity extends BaseActivity {

	private LinearLayout menuLayout;
	private ImageView loadingIcon, wifiIcon, deviceIcon, speedIcon;
	private TextView speedText;
	private FrameLayout frameLayout;
	private RelativeLayout textLayout;
	private ListView deviceListView;
	private LinearLayout outLayout;
	private TextView wifiNameText, deviceCountText;
	private Animation blinkAnimation = null;
	/**
	 * Formatted speed-test result, written in onPostExecute; it holds "0Mbps" until then.
	 */
	private String speedValue = "0Mbps";
	
	private LinearLayout totalLayout;
	private TextView devicesNumText, wifiNameTitle;
	
	/**
	 * Devices found so far. This phone is added in onCreate before the scan starts, so it is the
	 * first entry and is included in the count shown at code 1.
	 */
	private List<IP_MAC> deviceList = new ArrayList<IP_MAC>();
	
	/**
	 * Created in onCreate on the main thread, so messages posted from the scan callback or from
	 * the AsyncTask's background thread are handled on that thread, where views may be touched.
	 */
	private MessageHandler messageHandler;

    private DeviceScanManager scanManager;

	private ConnectionClassManager connectionClassManager;
	private DeviceBandwidthSampler bandwidthSampler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Any active network type passes this check, not only Wi-Fi, and so does one that is still
		// connecting. On failure no views are bound and scanManager stays null, which is why
		// onDestroy checks it.
		if (info != null && info.isConnectedOrConnecting()) {
			setContentView(R.layout.activity_wifi);
			Manufacture.getInstance().init(this.getApplicationContext());

            scanManager = new DeviceScanManager();
			String ip = NetworkUtil.getLocalIp();
			String mac = NetworkUtil.getMac().toUpperCase();
			IP_MAC thisDevice = new IP_MAC(ip, mac);
			String manufacturer = Build.MANUFACTURER;
			// The label is Build.MANUFACTURER followed by the wifi_my_device string in
			// parentheses.
			manufacturer = manufacturer + " (" + getResources().getString(R.string.wifi_my_device) + ")";
			thisDevice.mManufacture = manufacturer;

			deviceList.add(thisDevice);

			messageHandler = this.new MessageHandler();

			menuLayout = (LinearLayout)this.findViewById(R.id.wifi_menu);
			loadingIcon = (ImageView)this.findViewById(R.id.wifi_loading);
			wifiIcon = (ImageView)this.findViewById(R.id.wifi_icon);
			deviceIcon = (ImageView)this.findViewById(R.id.wifi_device);
			speedText = (TextView)this.findViewById(R.id.wifi_speed_num);
			frameLayout = (FrameLayout)this.findViewById(R.id.frame_wifi);
			deviceListView = (ListView)this.findViewById(R.id.listview_wifi);
			textLayout = (RelativeLayout)this.findViewById(R.id.wifi_text);
			outLayout = (LinearLayout)this.findViewById(R.id.wifi_out);
			wifiNameText = (TextView)this.findViewById(R.id.text_wifi_name);
			deviceCountText = (TextView)this.findViewById(R.id.text_wifi_device);

			totalLayout = (LinearLayout)this.findViewById(R.id.wifi_total);
			devicesNumText = (TextView)this.findViewById(R.id.devices_num);
			wifiNameTitle = (TextView)this.findViewById(R.id.wifi_name);

			// One shared fade from opaque to transparent, lasting 1000 ms and repeating forever.
			// It blinks deviceIcon during the scan and is moved to speedIcon at code 1.
			blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
			blinkAnimation.setDuration(1000);
			blinkAnimation.setRepeatCount(Animation.INFINITE);

			Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.row_wifi);
			loadingIcon.startAnimation(loadingAnimation);
			
			deviceIcon.startAnimation(blinkAnimation);
			
			Animation scanOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_btn_scan_out);
			outLayout.startAnimation(scanOutAnimation);
			
			WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();

			// getBSSID is null when the phone is not associated with an access point; in that case
			// both name views keep their layout text.
			if (wifiinfo != null && wifiinfo.getBSSID() != null) {
				String ssid = wifiinfo.getSSID();
	            // getSSID wraps UTF-8 names in double quotes, so "\"Home\"" becomes Home. The
	            // length check leaves a bare pair of quotes unchanged.
	            if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
	                ssid = ssid.substring(1, ssid.length() - 1);
	            }

				wifiNameText.setText(ssid);
				wifiNameTitle.setText(ssid);
			}
			
			TextView title = (TextView)this.findViewById(R.id.text_title);
			title.setText(getResources().getString(R.string.title_wifi_security));

            LinearLayout backBtn = (LinearLayout)this.findViewById(R.id.button_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiActivity.this.finish();
                }
            });

			connectionClassManager = ConnectionClassManager.getInstance();
			bandwidthSampler = DeviceBandwidthSampler.getInstance();

			scanManager.startScan(this.getApplicationContext(), new DeviceScanResult() {
                @Override
                public void deviceScanFinish() {
                    // Stops the scan 10000 ms after it reports finished. Results arriving in that
                    // window are still added to deviceList, so they can appear in the list built
                    // at code 2.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (scanManager != null) {
                                scanManager.stopScan();
                            }
                        }
                    }, 10000);
					// speed test
                    new SpeedTestTask().execute(AppConstants.URL_TEST);

					// Code 1 carries the device count at the moment the scan finishes, this phone
					// included.
					Message msg = Message.obtain();
					msg.what = 1;

					Bundle bundle = new Bundle();
					bundle.putInt("num", deviceList.size());

					msg.setData(bundle);
					messageHandler.sendMessage(msg);
                }

                @Override
                public void deviceScanResult(IP_MAC ipmac) {
                    // contains uses IP_MAC.equals, so a device reported twice is listed once.
                    if (!deviceList.contains(ipmac)) {
                        deviceList.add(ipmac);
                    }
                }
            });

		} else{
			// Same toast and finish as message code 3.
			Toast.makeText(this, getResources().getString(R.string.wifi_no_available), Toast.LENGTH_LONG).show();
			this.finish();
		}
	}

	/**
	 * Started once from the scan-finished callback, with AppConstants.URL_TEST as its argument
	 * array.
	 */
	private class SpeedTestTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Code 3 finishes the activity, but the task itself is not cancelled here:
			// doInBackground and onPostExecute still run.
			if(!HttpUtils.isNetworkConnected(WifiActivity.this)){
				Message msg = Message.obtain();
				msg.what = 3;
				messageHandler.sendMessage(msg);
			}else{
				bandwidthSampler.startSampling();
			}
		}

		@Override
		protected Void doInBackground(String... urls) {
			// The loop bound is AppConstants.URL_TEST.length. It matches urls only because execute
			// is passed that same array. A failed download is printed, and the loop moves on to
			// the next URL.
			for(int i = 0; i < AppConstants.URL_TEST.length; i ++){
				String url = urls[i];

				try {
					NetworkUtils.download(url);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// This check runs after every URL, so a lost connection can post code 3
					// several times.
					if(!HttpUtils.isNetworkConnected(WifiActivity.this)){
						Message msg = Message.obtain();
						msg.what = 3;
						messageHandler.sendMessage(msg);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Sampling runs from onPreExecute to here, covering all the downloads. The kbit/s
			// value read from ConnectionClassManager is then formatted by makeSpeed and sent as
			// code 2.
			bandwidthSampler.stopSampling();
			double speed = connectionClassManager.getDownloadKBitsPerSecond();
			speedValue = NetworkUtils.makeSpeed(speed);

			Message msg = Message.obtain();
			msg.what = 2;

			Bundle bundle = new Bundle();
			bundle.putString("speed", speedValue);

			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}

	// 1: device scan finished, 2: speed test finished, 3: network unavailable
	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Code 1 ends the scanning stage. It stops and hides deviceIcon, shows the
					// count, and moves the blink to speedIcon while the speed test runs.
					deviceIcon.clearAnimation();
					deviceIcon.setVisibility(View.GONE);
					
					Bundle bundle = msg.getData();
					int num = bundle.getInt("num");
					deviceCountText.setText(num + " ");

					// The count is wrapped in a red font tag and inserted into the
					// wifi_network_devices format string. For example, 5 becomes <font
					// color=#ff0000>5</font> before Html.fromHtml renders it.
					devicesNumText.setText(Html.fromHtml(String.format(getResources().getString(R.string.wifi_network_devices), "<font color=#ff0000>" + num + "</font> ")));
					deviceCountText.setVisibility(View.VISIBLE);
					
					speedIcon = (ImageView)findViewById(R.id.wifi_speed);
					speedIcon.startAnimation(blinkAnimation);
					break;
				case 2:
					// Code 2 swaps the scanning views for the results: the speed text, the totals
					// and the device list.
					wifiNameText.setVisibility(View.GONE);
					
					Animation slideAnimation = AnimationUtils.loadAnimation(WifiActivity.this, R.anim.anim_downtotop);
					frameLayout.startAnimation(slideAnimation);
					frameLayout.setVisibility(View.VISIBLE);
					
					// Runs HeightAnimation on textLayout over 800 ms with the range 1200 to 0.
					HeightAnimation animation = new HeightAnimation(textLayout);
					animation.setDuration(800);
					animation.setRange(1200, 0);
					textLayout.startAnimation(animation);
					
					totalLayout.setVisibility(View.VISIBLE);

					loadingIcon.clearAnimation();
					outLayout.clearAnimation();
					outLayout.setVisibility(View.GONE);
					loadingIcon.setVisibility(View.GONE);
					menuLayout.setVisibility(View.GONE);
					wifiIcon.setVisibility(View.GONE);
					
					Bundle results = msg.getData();
					speedText.setText(results.getString("speed"));

					// Copies deviceList, so devices the scan reports after this point change
					// deviceList but not the adapter's list.
					List<IP_MAC> list = new ArrayList<IP_MAC>(deviceList);
					IpMacAdapter wifiAdapter = new IpMacAdapter(getBaseContext(), list);
					deviceListView.setAdapter(wifiAdapter);
					break;
				case 3:
					// Code 3 may arrive more than once; each one shows the toast and calls finish.
					Toast.makeText(WifiActivity.this, getResources().getString(R.string.wifi_no_available), Toast.LENGTH_LONG).show();				
					WifiActivity.this.finish();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Leaving during the device scan ends it, and no speed test follows.
		if (scanManager != null) {
			scanManager.stopScan();
		}
		super.onDestroy();
	}

	/**
	 * onPause, onResume and onStart only call the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
