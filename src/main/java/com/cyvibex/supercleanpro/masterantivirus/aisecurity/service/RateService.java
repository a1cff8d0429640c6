/*
 * Waits for the Play Store to come to the foreground, then shows a system-alert rating prompt over
 * it. onStartCommand starts one polling thread, tracked through a static field. When that thread
 * sees the store package on top, it messages the handler, which builds the dialog on the main
 * thread. The dialog plays a jump animation three times, then clears the thread field, stops the
 * service and dismisses itself.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;

import java.util.List;

public class RateService extends Service {

	/**
	 * Set in onStartCommand before the poll thread starts; the thread and the dialog text lookup
	 * read it.
	 */
	private Context context = null;
	/**
	 * Static, so a repeated start while polling is ignored. It is cleared when the dialog
	 * animation ends, or when polling ends without showing the dialog.
	 */
	private static Thread pollThread = null;

	/**
	 * Created while the service is constructed on the main thread, so showRateDialog runs there;
	 * the message content is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showRateDialog();
		}
	};

	private void showRateDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.RateDialogGoogleplay).create();
		// TYPE_SYSTEM_ALERT lets a dialog started from a service appear above other apps' windows;
		// this requires the system alert window permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setOnKeyListener(keyListener);
		dialog.setCancelable(false);
		dialog.show();
		// The content view is set after show(), so the views looked up below exist only from this
		// point on.
		dialog.getWindow().setContentView(R.layout.dialog_rate);

		TextView goodButton = (TextView) dialog.findViewById(R.id.rate_dialog_text);

		String good = context.getResources().getString(R.string.rate_view_googleplay);
		goodButton.setText(good);
		ImageView rateImage = (ImageView) dialog.findViewById(R.id.rate_dialog_point);
		Animation jump = AnimationUtils.loadAnimation(this, R.anim.rate_jump);
		// A repeat count of 2 plays the animation three times before onAnimationEnd fires.
		jump.setRepeatCount(2);
		rateImage.startAnimation(jump);
		jump.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the static field lets the next start request poll again.
				pollThread = null;
				stopSelf();
				dialog.dismiss();
			}

		});
	}

	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes the first back press, so back cannot close the dialog; held-key repeats are
			// passed through.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;

		// While a poll or dialog is live, a new start only goes to the default start handling.
		if (pollThread != null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Poll for up to 20 seconds until Google Play is in the foreground
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Ten checks two seconds apart make 20 seconds in total; the sleep comes
					// first, so the earliest check happens after two seconds.
					int count = 10;
					Context context = RateService.this.context;
					ActivityManager activityManager = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);

					while (count > 0) {

						Thread.sleep(2 * 1000);

						// Only the top task is requested; the package of its top activity decides.
						List<RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
						if (taskInfoList != null) {
							String packageName = taskInfoList.get(0).topActivity.getPackageName();
							if (packageName.equals("com.android.vending")) {
								// Returning here leaves pollThread set, so new starts stay blocked
								// until the dialog animation ends.
								handler.sendEmptyMessage(1);
								return;
							}

						}
						count--;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after ten misses or an exception, so a later start can poll again.
				pollThread = null;
			}
		});
		pollThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

}
