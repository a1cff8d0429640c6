/*
 * Runs a three-stage scan screen (apps, then clipboard privacy, then junk size) with one worker
 * thread and two main-thread handlers. The worker runs scanTask, which blocks on the app scanner
 * and pauses between stages. It reports each finished stage to ScanHandler, which flips that
 * stage's icon and shows its result. Progress is one shared counter: scanTextTask walks it from 0
 * to 80, following targets set by the scanner's proxy callbacks, and progressTask then walks it to
 * 100 and opens the Safe or Danger screen. stopScan sets cancelled, which ends the worker's wait
 * loop and stops both runnables from rescheduling.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.scan.anim.Rotate3dAnimation;
import com.cyvibex.supercleanpro.masterantivirus.scan.core.AndroidDataSizeCalculator;
import com.cyvibex.supercleanpro.masterantivirus.scan.core.ClipboardChecker;
import com.cyvibex.supercleanpro.masterantivirus.scan.core.InstalledAppScanner;
import com.cyvibex.supercleanpro.masterantivirus.scan.core.SuspiciousRecordJson;
import com.cyvibex.supercleanpro.masterantivirus.scan.struct.SuspiciousRecord;
import com.zig.A;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 扫描界面，扫描的内容应包括：病毒、系统垃圾、隐私和安全
 */
public class ScanVirusActivity extends BaseActivity implements ScanVirusProxy {
	// UI控件
	private TextView virusCountView = null;
	private TextView privacyCountView = null;
	private TextView junkSizeView = null;
	private TextView scanningView = null;
	private TextView scanContentView = null;
	private TextView progressView = null;
	private ImageView virusImage = null;
	private ImageView privacyImage = null;
	private ImageView junkImage = null;
	private LinearLayout containerLayout = null;
	private Animation fadeAnimation = null;

	// 消息处理
	private ScanHandler scanHandler;
	private Handler uiHandler = new Handler();
	/**
	 * volatile so the worker thread sees a cancel made on the main thread; only startScan clears
	 * it.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Set by scanTask after junkMsg is queued; progressTask lets progress pass 99 only once this
	 * is true.
	 */
	private volatile boolean scanFinished = false;

	// 扫描参数
	private volatile int virusCount = 0;
	private volatile int privacyCount = 0;
	/**
	 * Tracks the drawable currently on containerLayout, so the junk stage can fade from it to
	 * yellow.
	 */
	private Drawable background = null;
	// HandlerMessage
	private final int virusMsg = 9001;
	private final int privacyMsg = 9002;
	private final int junkMsg = 9003;

	/**
	 * Filled by the clipboard scan on the main thread; the junk stage appends to it, and its size
	 * helps choose the result screen.
	 */
	private ArrayList<SuspiciousRecord> suspiciousRecords = null;
	private AtomicLong junkSize = new AtomicLong();
	/**
	 * Shared 0–100 counter: scanTextTask raises it to 80, and progressTask takes it from 80 to
	 * 100.
	 */
	private AtomicInteger progress = new AtomicInteger();
	/**
	 * Ceiling set by the proxy callbacks; scanTextTask steps progress up only while progress is
	 * below it.
	 */
	private AtomicInteger progressTarget = new AtomicInteger();
	/**
	 * Count of ScanAppDone calls, changed only inside the Runnable that ScanAppDone posts to the
	 * main thread.
	 */
	private AtomicInteger appsScanned = new AtomicInteger();
	/**
	 * Value from LocalScanNum; ScanAppDone compares appsScanned with it to spot the last result.
	 */
	private int localScanCount = 0;

	private AndroidDataSizeCalculator cacheScanner = null;
	private InstalledAppScanner virusScanner = null;

	/**
	 * @brief 扫描任务逻辑
	 */
	Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			/* 扫描应用，在扫描占位页显示过渡文字效果 */
			uiHandler.postDelayed(scanTextTask, 0);
			virusCount = virusScanner.scanInstalledApps();
			// Blocks until scanTextTask has moved progress to exactly 80. Progress only reaches 80
			// after ScanAppDone sets the target to 80, so every local app result must arrive
			// first. A cancel stops scanTextTask, so the scan ends here then.
			while (progress.get() != 80) {
				if (cancelled) return;
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			scanHandler.sendEmptyMessage(virusMsg);

			/* 扫描隐私信息 */
			uiHandler.postDelayed(progressTask, 1000);
			try {
				// The 2 s pause covers the privacy labels, which the virus stage sets 800 and 1500
				// ms after its flip ends.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The clipboard scan runs on the UI thread. privacyCount holds the privacy record total
			// shown in privacyCountView, and it is fully summed before privacyMsg is queued.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					ClipboardChecker scanner = new ClipboardChecker();
					suspiciousRecords = scanner.scan(ScanVirusActivity.this);
					for (SuspiciousRecord record : suspiciousRecords) {
						privacyCount += record.count;
					}
					scanHandler.sendEmptyMessage(privacyMsg);
				}
			});

			/* 扫描系统垃圾 */
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Computed on this worker thread; junkSize is atomic because ScanHandler reads it on
			// the main thread.
			long size = cacheScanner.getAndroidDataSize();
			junkSize.set(size);
			// Both handlers belong to the main looper, and the clipboard Runnable was posted
			// first, so suspiciousRecords is set before junkMsg adds to it.
			scanHandler.sendEmptyMessage(junkMsg);

			scanFinished = true;
		}
	};

	@SuppressLint("HandlerLeak")
	private class ScanHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case virusMsg:
				// Red replaces the starting background only when the app scan counted something.
				if (virusCount > 0) {
					background = getResources().getDrawable(
							R.drawable.grad_red);
					containerLayout.setBackground(getResources().getDrawable(
							R.drawable.grad_red));
				}
				scanContentView.setText(String.format(getResources().getString(
						R.string.antivirus_scanning),
						getResources().getString(R.string.antivirus_privacy)));
				virusImage.clearAnimation();
				// Turns the icon edge-on (0 to 90 degrees) around its centre; the count appears
				// once it has vanished.
				Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, virusImage.getWidth() / 2, virusImage.getHeight() / 2);
				rotation.setDuration(400);
				virusImage.startAnimation(rotation);
				rotation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						virusCountView.setVisibility(View.VISIBLE);
						virusCountView.setText(String.valueOf(virusCount));
						virusImage.clearAnimation();
						virusImage.setVisibility(View.GONE);
						// The one infinite fade now blinks the next stage's icon.
						privacyImage.startAnimation(fadeAnimation);
						scanningView.setText(getResources().getString(
								R.string.sets_privacy_browser));
						// Together with the text just set, this cycles three privacy labels at 0,
						// 800 and 1500 ms after the flip.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								scanningView.setText(getResources().getString(
										R.string.sets_privacy_search));
							}
						}, 800);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								scanningView.setText(getResources().getString(
										R.string.sets_privacy_clipboard));
							}
						}, 1500);
					}
				});
				break;
			case privacyMsg:
				// Yellow only when no virus has already made the screen red, so red always wins.
				if (virusCount == 0 && privacyCount > 0) {
					background = getResources().getDrawable(
							R.drawable.grad_yellow);
					containerLayout.setBackground(getResources().getDrawable(
							R.drawable.grad_yellow));
				}
				scanContentView.setText(String.format(getResources().getString(
						R.string.antivirus_scanning),
						getResources().getString(R.string.antivirus_junk)));
				privacyImage.clearAnimation();
				Rotate3dAnimation rotation2 = new Rotate3dAnimation(0, 90, virusImage.getWidth() / 2,
						virusImage.getHeight() / 2);
				rotation2.setDuration(400);
				privacyImage.startAnimation(rotation2);
				rotation2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						privacyCountView.setVisibility(View.VISIBLE);
						privacyCountView.setText(String.valueOf(privacyCount));
						privacyImage.clearAnimation();
						privacyImage.setVisibility(View.GONE);
						junkImage.startAnimation(fadeAnimation);
						scanningView.setText(getResources().getString(
								R.string.antivirus_scanning_cache));
					}
				});
				break;
			case junkMsg:
				junkImage.clearAnimation();
				Rotate3dAnimation rotation3 = new Rotate3dAnimation(0, 90, virusImage.getWidth() / 2,
						virusImage.getHeight() / 2);
				rotation3.setDuration(400);
				junkImage.startAnimation(rotation3);
				rotation3.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						junkImage.clearAnimation();
						junkImage.setVisibility(View.GONE);
						// The size label turns in from 270 to 360 degrees, finishing the flip that
						// the icon began.
						Rotate3dAnimation rotation4 = new Rotate3dAnimation(270, 360,
								virusImage.getWidth() / 2,
								virusImage.getHeight() / 2);
						rotation4.setDuration(400);
						junkSizeView.startAnimation(rotation4);
						rotation4
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
										// Text is set at animation start, so the label already
										// shows the size as it turns in.
										junkSizeView.setVisibility(View.VISIBLE);
										junkSizeView.setText(ConvertUtils
												.makeSizeToString(junkSize.get()));
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										junkSizeView.clearAnimation();
									}
								});
					}
				});
				scanningView.setText("");
				// 添加垃圾记录
				if (junkSize.get() > 0) {
					// A nonzero junk total becomes a suspicious record, so progressTask will open
					// DangerActivity.
					suspiciousRecords.add(new SuspiciousRecord("Junk Files",
							junkSize.get(), getResources().getString(
									R.string.antivirus_suspicious_junk)));
					// 当病毒数为0时，需要TransitionDrawable特别处理
					if (virusCount == 0) {
						// With a virus the background stays red; otherwise it fades from the
						// current drawable to yellow over 1000 ms.
						TransitionDrawable dTransitionDrawable = new TransitionDrawable(
								new Drawable[] {
										background,
										getResources().getDrawable(
												R.drawable.grad_yellow) });
						containerLayout.setBackground(dTransitionDrawable);
						dTransitionDrawable.startTransition(1000);
						background = getResources().getDrawable(
								R.drawable.grad_yellow);
					}
				}
				// Saves the final list, clipboard plus junk records, as a string preference under
				// "SUSPICIOUS LIST".
				AppUtils.setPreferences(
						ScanVirusActivity.this,
						"SUSPICIOUS LIST",
						SuspiciousRecordJson
								.SuspiciousRecordToString(suspiciousRecords));
				break;
			}
		}
	}

	/**
	 * Main-thread ticker from 80 to 100, first scheduled by scanTask; each run either ends the
	 * screen or adds 1 and reschedules itself.
	 */
	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			// At 100 the scan is over: the first-scan flag is cleared, the app count is stored,
			// and then the result screen is chosen.
			if (progress.get() == 100 && !cancelled) {
				/* 扫描完成 */

				AppUtils.setPreferences(ScanVirusActivity.this,
						"SETTING_IS_FIRST_SCAN", false);

				AppUtils.setPreferences(ScanVirusActivity.this,
						"INTENT_SCAN_COUNT", virusScanner.appCount);
				// SafeActivity opens only when there are no black records, no suspicious records
				// and real-time protection is on (default true); any other case opens
				// DangerActivity.
				if (DatabaseManager.getInstance().recordDatabase
						.countBySafeType("black") == 0
						&& suspiciousRecords.size() == 0
						&& AppUtils.getPreferences(ScanVirusActivity.this,
								"SETTING_REAL_TIME_PROTECTION", true)) {
					AppUtils.setPreferences(ScanVirusActivity.this,
							"SUSPICIOUS_COUT", 0);
					Intent intent = new Intent(ScanVirusActivity.this,
							SafeActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ScanVirusActivity.this,
							DangerActivity.class);
					startActivity(intent);
				}
				ScanVirusActivity.this.finish();
			} else {
				/* 更新进度条，扫描完成后以100%停留片刻再进入结果页 */
				progress.set(Math.min(progress.addAndGet(1), 99));
				int interval = 200;
				// Once the work is done, 99 jumps to 100, and the next run 1 s later leaves the
				// screen.
				if (progress.get() == 99 && scanFinished) {
					progress.set(100);
					interval = 1000;
				}
				progressView.setText(String.valueOf(progress));
				uiHandler.postDelayed(progressTask, interval);
			}
		}
	};

	/**
	 * 过渡文字显示逻辑
	 */
	private Runnable scanTextTask = new Runnable() {
		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			if (virusScanner.appCount == 0) {
				uiHandler.postDelayed(scanTextTask, 50);
			} else if (progress.get() == 80 && !cancelled) {
				// At 80 it stops rescheduling and leaves the rest to progressTask.
				scanningView.setText("");
			} else {
				if (progress.get() < progressTarget.get()) {
					// Maps progress 0–79 onto the app list: with 40 apps, progress 20 shows entry
					// 20*40/80 = 10.
					scanningView.setText(virusScanner.results.get(progress.get()
							* virusScanner.appCount / 80).label);
					progress.addAndGet(1);
					progressView.setText(String.valueOf(progress));
				}
				uiHandler.postDelayed(scanTextTask, 400);
			}
		}
	};

	/* 更新背景颜色 */
	private void updateBackground() {
		// 首次扫描时使用黄色背景
		if (AppUtils.getPreferences(ScanVirusActivity.this,
				"SETTING_IS_FIRST_SCAN", true)) {
			background = getResources().getDrawable(R.drawable.grad_yellow);
			containerLayout.setBackground(getResources().getDrawable(
					R.drawable.grad_yellow));
		} else {
			int suspiciousCount = AppUtils.getPreferences(
					ScanVirusActivity.this, "SUSPICIOUS_COUT", 0);
			int blackCount = 0;
			for (AppScanResult record : DatabaseManager.getInstance().recordDatabase
					.getRecordsBySafeType("black")) {
				if (!DatabaseManager.getInstance().recordDatabase
						.existsIgnoredRecord(record.packageName)) {
					blackCount++;
				}
			}
			if (blackCount > 0) {
				background = getResources().getDrawable(R.drawable.grad_red);
				containerLayout.setBackground(getResources().getDrawable(
						R.drawable.grad_red));
			} else if (blackCount == 0 && suspiciousCount > 0) {
				background = getResources().getDrawable(R.drawable.grad_yellow);
				containerLayout.setBackground(getResources().getDrawable(
						R.drawable.grad_yellow));
			} else {
				background = getResources().getDrawable(R.drawable.grad_blue);
				containerLayout.setBackground(getResources().getDrawable(
						R.drawable.grad_blue));
			}
		}
	}

	/**
	 * Resets views and shared counters before the worker starts, so a new scan begins at progress
	 * 0 with target 0.
	 */
	private void startScan() {
		virusCountView.setVisibility(View.GONE);
		privacyCountView.setVisibility(View.GONE);
		junkSizeView.setVisibility(View.GONE);
		scanningView.setText("");
		scanContentView.setText(String.format(getResources().getString(
				R.string.antivirus_scanning),
				getResources().getString(R.string.antivirus_virus)));
		junkSize.set(0);
		progress.set(0);
		progressTarget.set(0);
		appsScanned.set(0);
		scanFinished = false;
		cancelled = false;
		virusImage.startAnimation(fadeAnimation);
		new Thread(scanTask).start();
	}
	
	/**
	 * Cancels both scanners and raises cancelled, which ends scanTask's wait loop and stops both
	 * runnables from rescheduling.
	 */
	private void stopScan() {
		virusScanner.cancel();
		cacheScanner.cancel();
		cancelled = true;
	}
	
	@Override
	public void onBackPressed() {
		stopScan();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		A.f(this);
		setContentView(R.layout.activity_scan);
		TextView textTitle = (TextView) this.findViewById(R.id.text_title);
		textTitle.setText(getResources().getString(R.string.title_scanning));

		LinearLayout button_back = (LinearLayout) this
				.findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopScan();
				ScanVirusActivity.this.finish();
			}
		});

		// UI initialization
		virusCountView = (TextView) this.findViewById(R.id.text_virus_count);
		privacyCountView = (TextView) this
				.findViewById(R.id.text_privacy_count);
		junkSizeView = (TextView) this.findViewById(R.id.text_junk_size);
		scanningView = (TextView) this.findViewById(R.id.text_scanning);
		scanContentView = (TextView) this.findViewById(R.id.text_scan_content);
		progressView = (TextView) this.findViewById(R.id.text_progress);
		virusImage = (ImageView) this.findViewById(R.id.image_virus);
		privacyImage = (ImageView) this.findViewById(R.id.image_privacy);
		junkImage = (ImageView) this.findViewById(R.id.image_junk);
		containerLayout = (LinearLayout) this
				.findViewById(R.id.layout_container);
		// Needs containerLayout, so it runs after the views are bound.
		updateBackground();

		ImageView scan_image = (ImageView) this.findViewById(R.id.image_scan);
		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.rotation);
		rotation.setDuration(1000);
		scan_image.startAnimation(rotation);

		// One infinite blink, reused for each stage's icon in turn.
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(1000);
		fadeAnimation.setRepeatCount(Animation.INFINITE);

		/* 相关参数赋值 */
		scanHandler = new ScanHandler();
		// This activity is also passed as the ScanVirusProxy that receives the progress callbacks.
		virusScanner = new InstalledAppScanner(ScanVirusActivity.this,
				this.getPackageManager(), ScanVirusActivity.this);
		cacheScanner = new AndroidDataSizeCalculator();
		
		// 开始扫描任务
        startScan();
        
	}

	@Override
	protected void onDestroy() {
		stopScan();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void LocalScanNum(int count) {
		// Target is 10 plus 70 times the share of apps already done: with appCount 50 and count
		// 20, it is 10 + 70*30/50 = 52.
		progressTarget
				.set((10 + 70 * (virusScanner.appCount - count)
						/ virusScanner.appCount));
		localScanCount = count;
	}

	@Override
	public void ScanAppDone() {
		// Posted to the main thread, so appsScanned and progressTarget change in call order. The
		// last call sets 80; earlier calls build on LocalScanNum's base: with appCount 50 and
		// localScanCount 20, the fifth call gives 10 + 70*35/50 = 59.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				int count = appsScanned.addAndGet(1);
				if (count == localScanCount) {
					progressTarget.set(80);
				} else {
					progressTarget
							.set(10
									+ 70
									* (count + virusScanner.appCount - localScanCount)
									/ virusScanner.appCount);
				}
			}
		});
	}

	@Override
	public void ScanStart() {
		// First target, so the ticker can show the first 10 steps.
		progressTarget.set(10);
	}
}
