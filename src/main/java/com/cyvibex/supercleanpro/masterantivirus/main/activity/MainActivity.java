/*
 * Drives the app's home screen: a status card summarizing scan results, shortcut tiles that open
 * the scan, boost, clean, Wi-Fi and app-lock screens, and a side drawer of further features.
 * onCreate binds the views and wires the click listeners. When the device is online, it also posts
 * the app's hash values to an update endpoint on a background executor. Each onResume reads a menu
 * title and URL through remoteConfig, rebuilds the drawer rows with buildMenuItems and
 * createMenuItem, refreshes the status card from the record database and preferences, and resets
 * the alarm. Drawer taps go through MenuItemClickListener to openMenuItem, which switches on the
 * row's id to choose a screen or link.
 */
package com.cyvibex.supercleanpro.masterantivirus.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AlarmHelper;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.HttpRequestTask;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.ServerMessageTask;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.RateService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ActivityBridge;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.HttpUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.activity.AntiRansomWareActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.AppLockActivity;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.activity.AppManagerActivity;
import com.cyvibex.supercleanpro.masterantivirus.boost.activity.BoostActivity;
import com.cyvibex.supercleanpro.masterantivirus.browser.activity.BrowserActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.activity.CallBlockingEnableActivity;
import com.cyvibex.supercleanpro.masterantivirus.clean.activity.CleanScanActivity;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.activity.DeepCleanActivity;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.activity.FullScanActivity;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.activity.GameBoostActivity;
import com.cyvibex.supercleanpro.masterantivirus.main.adapter.MenuAdapter;
import com.cyvibex.supercleanpro.masterantivirus.main.model.DrawerMenuItem;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.PaymentInActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.DangerActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.ScanVirusActivity;
import com.cyvibex.supercleanpro.masterantivirus.setting.activity.SetsActivity;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity.WifiActivity;
import com.zig.AppHelper;
import com.zig.ZikZak;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	private DrawerLayout 			drawerLayout 				= null;	
	private ListView 				drawerList 					= null;
	private LinearLayout 			stateContainer 				= null;
	private ImageView 				stateIcon 					= null;
	private TextView 				stateText 					= null;
	private TextView 				stateDescription 			= null;
	/**
	 * Holds the rows shown in the drawer; it stays null until loadRemoteMenu first runs in
	 * onResume, and the click listener indexes into it by position.
	 */
	private List<DrawerMenuItem> 			menuItems   				   ;
	private MenuAdapter 			menuAdapter 				   ;
	/**
	 * Created in onCreate; loadRemoteMenu uses its lookup method to read the optional extra drawer
	 * entry.
	 */
	private ActivityBridge 			remoteConfig			;
	/**
	 * Both values come from remoteConfig; an empty value or the string "0" means the extra entry
	 * is off.
	 */
	private String 					menuTitle;
	private String 					menuUrl	;
	/**
	 * Keys passed to remoteConfig.lookup for the extra entry's URL and title.
	 */
	private final String 			urlKey 						= "fb_menu_url";
	private final String 			titleKey 					= "fb_menu_title";
	/**
	 * Opens a fixed feedback-form link in whatever app handles VIEW intents. Any exception is
	 * caught and printed, for example when no activity can handle the link, so the dialog click
	 * cannot crash the screen.
	 */
	private DialogInterface.OnClickListener feedbackFormListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/feedback-form")));
			}
			catch(Exception exp) {
				exp.printStackTrace();
			}
		}
	};

	/**
	 * Maps a tapped drawer row back to its item and always closes the drawer afterwards, whether
	 * or not anything was opened.
	 */
	private class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// createMenuItem returns null for any type without a case; such a row opens nothing.
			DrawerMenuItem menuItem = menuItems.get(position);
			if(menuItem != null){
				openMenuItem(menuItem.id);
			}
			drawerLayout.closeDrawer(drawerList);
		}
	}

	/**
	 * Builds one drawer row from a type number; the same numbers are the cases of openMenuItem.
	 * Type 0 gives a row with icon 0 and an empty title. The default case returns null.
	 */
	private DrawerMenuItem createMenuItem(int type) {
		DrawerMenuItem menuItem = null;
		switch (type) {
			case 0:
				menuItem = new DrawerMenuItem(0, "", type);
				break;
			case 1:
				menuItem = new DrawerMenuItem(R.drawable.menu_app_lock,					getResources().getString(R.string.menu_app_lock),				type);
				break;
			case 2:
				menuItem = new DrawerMenuItem(R.drawable.menu_safe_browsing,				getResources().getString(R.string.menu_safe_browsing),			type);
				break;
			case 3:
				menuItem = new DrawerMenuItem(R.drawable.menu_full_scan_icon,			getResources().getString(R.string.menu_full_sacn),				type);
				break;
			case 4:
				menuItem = new DrawerMenuItem(R.drawable.menu_sd_icon,					getResources().getString(R.string.menu_deep_clean),				type);
				break;
			case 5:
				menuItem = new DrawerMenuItem(R.drawable.menu_ransomware_icon,			getResources().getString(R.string.menu_ansomware),				type);
				break;
			case 6:
				menuItem = new DrawerMenuItem(R.drawable.menu_setting_icon,				getResources().getString(R.string.menu_settings),				type);
				break;
			case 7:
				menuItem = new DrawerMenuItem(R.drawable.menu_rate_icon,					getResources().getString(R.string.menu_rate),					type);
				break;
			case 8:
				// This title is a hard-coded literal rather than a string resource, so it stays
				// the same in every locale.
				menuItem = new DrawerMenuItem(R.drawable.menu_facebook,					"Nhận xét",														type);
				break;
			case 9:
				menuItem = new DrawerMenuItem(R.drawable.menu_wifi_icon,					getResources().getString(R.string.menu_wifi_security),			type);
				break;
			case 10:
				menuItem = new DrawerMenuItem(R.drawable.menu_call_blocking,				getResources().getString(R.string.title_call_blocking),			type);
				break;
			case 11:
				menuItem = new DrawerMenuItem(R.drawable.menu_app_manager,				getResources().getString(R.string.title_app_manager),			type);
				break;
			case 12:
				menuItem = new DrawerMenuItem(R.drawable.menu_game_boost_notice,			getResources().getString(R.string.title_game_boost),			type);
				break;
			case 13:
				menuItem = new DrawerMenuItem(R.drawable.menu_payment_security,			getResources().getString(R.string.title_payment_security),		type);
				break;
			// The remote entry: the title from the remote config, and no icon.
			case 14:
				menuItem = new DrawerMenuItem(0,											menuTitle,														type);
				break;
			default:
				break;
		}
		return menuItem;
	}

	/**
	 * Performs the action for a drawer row. Most cases log a "Menu" event through trackEvent and
	 * then start the matching activity.
	 */
	private void openMenuItem(int menuItemType){
		switch (menuItemType) {
			case 1:
				trackEvent("Menu", "menu_applock");
				startActivity(new Intent(this, AppLockActivity.class));
				break;
			case 2:
				trackEvent("Menu", "menu_browser");
				startActivity(new Intent(this, BrowserActivity.class));
				break;
			case 3:
				trackEvent("Menu", "menu_full_scan");
				startActivity(new Intent(this, FullScanActivity.class));
				break;
			case 4:
				trackEvent("Menu", "menu_deep_clean");
				startActivity(new Intent(this, DeepCleanActivity.class));
				break;
			case 5:
				trackEvent("Menu", "menu_anti-ansomware");
				startActivity(new Intent(this, AntiRansomWareActivity.class));
				break;
			case 6:
				trackEvent("Menu", "menu_settings");
				startActivity(new Intent(this, SetsActivity.class));
				break;
			case 7:
				trackEvent("Rate", "menu_rate");
                // Rating takes two steps: AppUtils.rateApp is handed this activity, then
                // RateService is started with an explicit intent.
                AppUtils.rateApp(MainActivity.this);
                Intent rateIntent = new Intent();
                rateIntent.setClass(MainActivity.this, RateService.class);
                startService(rateIntent);
				break;
			case 8:
				trackEvent("Menu", "menu_facebook");
				// The fixed social-page link is opened inside try/catch, so a device with no
				// handler for the URL only prints the stack trace.
				try {
					Uri uri = Uri.parse("https://links.example/social-page");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					if(intent != null) {
						startActivity(intent);
					}
				}
				catch(Exception exp) { exp.printStackTrace(); }
				break;
			case 9:
				trackEvent("Menu", "menu_wifi_security");
				startActivity(new Intent(this, WifiActivity.class));
				break;
			case 10:
				trackEvent("Menu", "menu_call_blocking");
				startActivity(new Intent(this, CallBlockingEnableActivity.class));
				break;
			case 11:
				trackEvent("Menu", "menu_app_manager");
				startActivity(new Intent(this, AppManagerActivity.class));
				break;
			case 12:
				trackEvent("Menu", "menu_game_boost");
				startActivity(new Intent(this, GameBoostActivity.class));
				break;
			case 13:
				trackEvent("Menu", "menu_payment_security");
				startActivity(new Intent(this, PaymentInActivity.class));
				break;
			case 14:
				// Repeats the check from buildMenuItems, so an empty URL or "0" does nothing even
				// if the row is somehow present.
				if((!TextUtils.isEmpty(menuUrl)) && (menuUrl.equals("0") == false)){
					try {
						Uri uri = Uri.parse(menuUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					catch(Exception exp){
						exp.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

    /**
     * Chooses one of four card states. If the first-scan flag is true (it defaults to true when
     * unset) and no blacklisted threats are counted, the card is yellow with "never scanned".
     * Otherwise any blacklisted threat makes it red, and the shown count adds the suspicious
     * count: 2 blacklisted plus 1 suspicious shows 3. With no blacklisted threats, a nonzero
     * suspicious count gives yellow with that count alone, and zero gives blue "safe".
     */
    private void updateStateCard() 
    {
        int blackThreatCount = countBlacklistedThreats();
		// When the flag is still true but blacklisted threats exist, this test fails and the red
		// branch is used.
		if (AppUtils.getPreferences(this, "SETTING_IS_FIRST_SCAN", true) && blackThreatCount == 0) 
        {
            this.stateIcon.setBackgroundResource(R.drawable.icon_alert);
			this.stateText.setText(getResources().getString(R.string.antivirus_in_suspicious));
			this.stateDescription.setText(getResources().getString(R.string.antivirus_never_scanned));
			this.stateContainer.setBackground(getResources().getDrawable(R.drawable.grad_yellow));
		} 
        else 
        {
            int suspiciousCount = AppUtils.getPreferences(this,"SUSPICIOUS_COUT",0);
			if (blackThreatCount != 0) 
            {
                this.stateIcon.setBackgroundResource(R.drawable.icon_alert);
				this.stateText.setText(getResources().getString(R.string.antivirus_in_danger));
				this.stateDescription.setText(String.format(getResources().getString(R.string.antivirus_risks), new Object[] { String.valueOf(blackThreatCount + suspiciousCount)}));
				this.stateContainer.setBackground(getResources().getDrawable(R.drawable.grad_red));
			} 
            else if (suspiciousCount != 0) 
            {
                this.stateIcon.setBackgroundResource(R.drawable.icon_alert);
				this.stateText.setText(getResources().getString(R.string.antivirus_in_suspicious));
				this.stateDescription.setText(String.format(getResources().getString(R.string.antivirus_risks), new Object[] { String.valueOf(suspiciousCount) }));
				this.stateContainer.setBackground(getResources().getDrawable(R.drawable.grad_yellow));
			} 
            else 
            {
                this.stateIcon.setBackgroundResource(R.drawable.icon_safe);
				this.stateText.setText(getResources().getString(R.string.antivirus_in_safe));
				this.stateDescription.setText(getResources().getString(R.string.antivirus_in_protection));
				this.stateContainer.setBackground(getResources().getDrawable(R.drawable.grad_blue));
			}
		}
	}

	/**
	 * Counts records whose safe type is "black", skipping packages listed as ignored. For example,
	 * 3 black records with 1 ignored package gives 2. The count is queried anew on each call and
	 * is not cached.
	 */
	private int countBlacklistedThreats() 
	{
		int count = 0;
		for (AppScanResult appScanResult : DatabaseManager.getInstance().recordDatabase.getRecordsBySafeType("black")) 
		{
			if (!DatabaseManager.getInstance().recordDatabase.existsIgnoredRecord(appScanResult.packageName)) 
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Builds the drawer in a fixed display order, starting with the type-0 row at the top. The
	 * remote entry, when present, becomes the second row and pushes the rest down one position.
	 */
	private List<DrawerMenuItem> buildMenuItems() {
		List<DrawerMenuItem> menuItems = new ArrayList<>();
		menuItems.add(createMenuItem(0));
		// Remote-configured entry, shown only when both title and URL are set
		if((TextUtils.isEmpty(menuTitle) == false) && menuTitle.equals("0") == false){
			if((TextUtils.isEmpty(menuUrl) == false) && (menuUrl.equals("0") == false)){
				menuItems.add(createMenuItem(14));
			}
		}
		menuItems.add(createMenuItem(11));
		menuItems.add(createMenuItem(10));
		menuItems.add(createMenuItem(12));
		menuItems.add(createMenuItem(13));
		menuItems.add(createMenuItem(2));
		menuItems.add(createMenuItem(3));
		menuItems.add(createMenuItem(4));
		menuItems.add(createMenuItem(5));
		menuItems.add(createMenuItem(6));
		menuItems.add(createMenuItem(7));
		menuItems.add(createMenuItem(8));
		return menuItems;
	}

	/**
	 * Reads the remote title and URL, rebuilds the list and hands it to the adapter. Any exception
	 * is printed and swallowed. If it is thrown before buildMenuItems runs, the previous list and
	 * adapter contents stay in place.
	 */
	private void loadRemoteMenu(){
		try{
			menuTitle = remoteConfig.lookup(titleKey);
			menuUrl = remoteConfig.lookup(urlKey);
			Logger.e("RemoteConfig", "mMenuTitle="+menuTitle+"|mMenuUrl="+menuUrl);
			menuItems = buildMenuItems();
			// The new list has to be set on the adapter and the adapter notified, or the drawer
			// keeps showing the old rows.
			menuAdapter.setItems(menuItems);
            menuAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These two setup calls run before setContentView and before any view lookup.
		ZikZak.init(this);
		AppHelper.setup(this);
		setContentView(R.layout.activity_navigation);
		ImageView scan = (ImageView) this.findViewById(R.id.image_scan);
		LinearLayout boost = (LinearLayout) this.findViewById(R.id.layout_boost);
		LinearLayout clean = (LinearLayout) this.findViewById(R.id.layout_clean);
        LinearLayout wifi = (LinearLayout) this.findViewById(R.id.layout_wifi);
		this.stateContainer = (LinearLayout) this.findViewById(R.id.layout_container);
		this.stateIcon = (ImageView) this.findViewById(R.id.image_state);
		this.stateText = (TextView) this.findViewById(R.id.text_state);
		this.stateDescription = (TextView) this.findViewById(R.id.text_state_description);
		// setFlags replaces the paint's whole flag set with the underline flag alone; it does not
		// add to the existing flags.
		this.stateDescription.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		LinearLayout menu = (LinearLayout) this.findViewById(R.id.layout_menu);
		LinearLayout selfLock = (LinearLayout) this.findViewById(R.id.layout_self_lock);
        // Must run after the four state views are found above, because it writes to each of them.
        this.updateStateCard();
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotation);
        scan.startAnimation(operatingAnim);
		// The adapter starts empty here; onResume, which follows onCreate, fills it through
		// loadRemoteMenu.
		remoteConfig = new ActivityBridge(this);
		this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		this.drawerList = (ListView) this.findViewById(R.id.left_drawer);
		menuAdapter = new MenuAdapter(this);
		drawerList.setAdapter(menuAdapter);
		drawerList.setOnItemClickListener(new MenuItemClickListener());
		menu.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				drawerLayout.openDrawer(Gravity.START);
			}
		});
		scan.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				trackEvent("Main", "main_scan_click");
				// Each of the scan, boost, clean and Wi-Fi tiles passes its screen name to this
				// call before starting its activity.
				com.tencent.beacon.event.a.a("ScanVirusActivity", true, -1L, -1L, null, true);
				Intent intent = new Intent(MainActivity.this, ScanVirusActivity.class);
				// The scan screen opens with the no-animation flag; the other tiles start their
				// screens with plain intents.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
		boost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				trackEvent("Main", "main_boost_click");
				com.tencent.beacon.event.a.a("BoostActivity", true, -1L, -1L, null, true);
                Intent intent = new Intent(MainActivity.this, BoostActivity.class);
				startActivity(intent);
            }
		});
		clean.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				trackEvent("Main", "main_clean_click");
				com.tencent.beacon.event.a.a("CleanActivity", true, -1L, -1L, null, true);
                Intent intent = new Intent(MainActivity.this, CleanScanActivity.class);
				startActivity(intent);
				
			}
		});
        wifi.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                trackEvent("Main", "main_wifi_click");
                com.tencent.beacon.event.a.a("WifiActivity", true, -1L, -1L, null, true);
                Intent intent = new Intent(MainActivity.this, WifiActivity.class);
				startActivity(intent);
            }       		
		});
		selfLock.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				trackEvent("Ad", "main_ad_self");
				Intent intent = new Intent(MainActivity.this, AppLockActivity.class);
				startActivity(intent);
			}
		});
        
        // The update request is sent only when HttpUtils reports a connection.
        // THREAD_POOL_EXECUTOR lets it run in parallel rather than waiting behind other AsyncTasks
        // on the default serial executor.
        if(HttpUtils.isNetworkConnected(this) == true)
        {
            HttpRequestTask.RequestParams rp = new HttpRequestTask.RequestParams("https://api.service.example/update", AppConstants.HTTP_METHOD_POST);
            // The request sends two values from AppConstants, under the keys "hash" and "chash".
            rp.params.put("hash", AppConstants.sApkMd5);
            rp.params.put("chash", AppConstants.sCertMd5);
            new ServerMessageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rp);
        }
		this.findViewById(R.id.layout_state).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Uses the same test as the first branch of updateStateCard, so tapping a "never
                // scanned" card starts a scan. Every other state, including safe, opens
                // DangerActivity.
                if (AppUtils.getPreferences(MainActivity.this, "SETTING_IS_FIRST_SCAN", true) && countBlacklistedThreats() == 0) {
                    Intent intent = new Intent(MainActivity.this, ScanVirusActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, DangerActivity.class);
                    startActivity(intent);
                }
            }
		});
	}
	
    @Override
    protected void onDestroy() {
    	MyApplication application = (MyApplication)this.getApplication();
    	// Coverage data is dumped only when isApkInDebug is true, and this happens before
    	// super.onDestroy.
    	if(MyApplication.isApkInDebug(this)) {
    		application.dumpCoverageData();
    	}
    	super.onDestroy();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so remote menu changes and results from scans done on other
		// screens appear when the user returns here.
		loadRemoteMenu();
		updateStateCard();
		// The alarm is cancelled and then set again on each resume, in that order.
		AlarmHelper.cancelAlarm(this);
		AlarmHelper.setAlarm(this);
	};
}
