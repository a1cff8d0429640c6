/*
 * Shows device memory use on a one-tap boost screen. onCreate reads total and available memory
 * from ActivityManager, fills the labels and a CircleProgress, and starts memoryRefresher, which
 * re-reads available memory every second on the UI handler. A tap on the circle or the button
 * starts boostWorker on a new thread. It runs the command in MyApplication.sBoostExecutable with a
 * megabyte figure, measures how much available memory rose, and hands the result back to the UI
 * thread. The volatile flags boosting and destroyed are shared by these threads and stop the
 * refresh loop while a boost runs or after the screen is left.
 */
package com.cyvibex.supercleanpro.masterantivirus.boost.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.MyApplication;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ActivityBridge;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.boost.util.BoostUtil;
import com.cyvibex.supercleanpro.masterantivirus.boost.view.CircleProgress;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.activity.DeepCleanActivity;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.activity.GameBoostActivity;
import com.cyvibex.supercleanpro.masterantivirus.main.activity.MainActivity;
import com.zig.AppHelper;

public class BoostActivity extends BaseActivity {

    private LinearLayout boostMoreView;

    private CircleProgress circleProgress = null;

    private Handler uiHandler = new Handler();

    /**
     * Total RAM in bytes, read once in onCreate and used as the divisor for every usage
     * percentage, so it must be set before memoryRefresher first runs.
     */
    private long totalMemory = 0; // 总内存数

    /**
     * True from the moment a boost thread starts until it finishes. It is written on the worker
     * thread and read on the UI thread. While it is true, memoryRefresher stops rescheduling
     * itself.
     */
    private volatile boolean boosting = false;

    /**
     * Set on back, on the navigation clicks and in onDestroy so the once-a-second memoryRefresher
     * loop stops reposting. onCreate resets it to false.
     */
    private volatile boolean destroyed = false;

    private ActivityManager activityManager = null;

    private TextView availableMemText = null;

    private TextView freeMemText = null;

    /**
     * Readable freed size, defaulting to "0M". It is overwritten from the launch intent's "num"
     * extra and after each boost.
     */
    private String freedSizeText = "0M";

    /**
     * Panel state shared by the touch listener and animators: 0 once the circle is fully expanded,
     * 1 after the finger lifts and an animation is queued, and 2 once the circle is collapsed.
     */
    private int panelState = 0;

    private LinearLayout circleView;

    private ViewGroup.LayoutParams circleLayoutParams;

    private int circleMaxHeight;

    private float lastTouchY = 0;

    private ScrollView scrollView;

    private String nativeAdId;

    private String interstitialAdId;

    /**
     * Static, so the count is shared by every instance of this screen for the life of the process
     * and keeps counting across recreations.
     */
    private static int clickCount = 0;

    private BoostUtil boostUtil;

    /**
     * Allocates a fresh MemoryInfo per call. It relies on activityManager, which onCreate assigns
     * before the first call, and is also called from the boost thread.
     */
    private long getTotalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    private long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Updates the available-memory label and usage percentage, then reposts itself after one
     * second. Once boosting or destroyed is true it returns without reposting, which ends the loop
     * until something posts it again.
     */
    private Runnable memoryRefresher = new Runnable() {

        @Override
        public void run() {
            if (!boosting && !destroyed) {
                long availableMemory = getAvailableMemory();
                // Usage percent from bytes, e.g. 4 GiB total with 1 GiB available gives 3 GiB *
                // 100 / 4 GiB = 75. Multiplying before dividing keeps the integer result from
                // truncating to 0.
                long usedMem = (totalMemory - availableMemory) * 100
                        / totalMemory;
                // Bytes are divided twice by 1024 with integer truncation, so 1572864000 bytes
                // shows as "1500M".
                availableMemText.setText(String.format(
                        getResources().getString(R.string.boost_available_memory),
                        availableMemory / 1024 / 1024 + "M"));
                circleProgress.setProgress((int) usedMem);
                circleProgress.invalidate();
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    // 一键加速
    private View.OnClickListener boostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            logEvent("Boost","boost_boost_click");
            Logger.d("jdoe", String.format("mBoosting:%b, isAnimationing:%b",
                    boosting, circleProgress.isAnimating()));
            // clickCount % 30 == 4 holds on the 4th, 34th, 64th click and so on. Only then, and
            // only with a non-empty id other than "0", is the interstitial id passed to boostUtil.
            clickCount++;
            if (clickCount % 30 == 4) {
                Logger.e("rsmith", "countAdShow=" + clickCount);
                if (!TextUtils.isEmpty(interstitialAdId) && !interstitialAdId.equals("0")) {
                    boostUtil.onRateEvent(interstitialAdId);
                }
            }

            // A tap while the circle is animating is ignored. A tap while a boost thread is still
            // running only queues the progress change, so one boost thread runs at a time.
            if (!circleProgress.isAnimating()) {
                circleProgress.enqueueProgress(0, circleProgress.getProgress());
                if (!boosting) {
                    boosting = true;
                    // 开始真正的加速过程：在后台线程运行加速程序
                    new Thread(boostWorker).start();

                    // 累计Rate弹窗计数
                    int rateCount = AppUtils.getPreferences(BoostActivity.this, "RATE_CNT", 0) + 1;
                    // The counter stored under "RATE_CNT" rises by one for each boost actually
                    // started, not for each tap.
                    AppUtils.setPreferences(BoostActivity.this, "RATE_CNT", rateCount);
                }
            }
        }
    };

    Runnable boostWorker = new Runnable() {
        @Override
        public void run() {
            // The argument is 80% of available memory, capped at 943718400 bytes, then converted
            // to whole megabytes. For example, 500 MiB available gives 400 MiB, which is passed as
            // 400.
            long availMem = (long) (0.8 * getAvailableMemory());
            if (availMem > 943718400L) {
                availMem = 943718400L;
            }
            availMem /= 1024 * 1024;
            Logger.d("jdoe", "availMem:" + availMem);
            // before is read just ahead of the external process, so the freed amount spans only
            // the command's run.
            long before = getAvailableMemory();
            try {
                Process process = Runtime
                        .getRuntime()
                        .exec(MyApplication.sBoostExecutable + " " + availMem);
                // waitFor blocks this worker thread until the command exits. A failure to start
                // it, or an interruption, is logged and the boost still completes below.
                process.waitFor();
            } catch (Exception e) {
                Logger.e("antivirus", "boost", e);
            }
            Logger.d("jdoe", "Boost finished");
            // boosting must be cleared before memoryRefresher is posted, because the refresher
            // returns without rescheduling while boosting is true.
            boosting = false;
            uiHandler.post(memoryRefresher);
            long after = getAvailableMemory();
            long freeMem = after - before;
            // A drop in available memory during the boost is reported as zero freed rather than a
            // negative size.
            if (freeMem < 0) freeMem = 0;
            freedSizeText = ConvertUtils.makeSizeToString(freeMem);
            showFreedMemory();
        }
    };

    /**
     * Called from the boost thread, so the label, animation and rate dialog are moved onto the UI
     * thread with runOnUiThread.
     */
    private void showFreedMemory() {
        BoostActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                freeMemText.setText(Html.fromHtml(String.format(
                        getResources().getString(R.string.boost_free_memory),
                        freedSizeText)));
                Animation bubbleAin = AnimationUtils.loadAnimation(BoostActivity.this, R.anim.anim_bubble);
                freeMemText.startAnimation(bubbleAin);
                boostUtil.showRateDialog();
            }
        });
    }

    /**
     * Each pass shrinks circleView by 100 pixels and reposts itself every 10 ms. Below half of
     * circleMaxHeight it also fades boostMoreView in as circleView fades out. Under 100 pixels it
     * hides circleView, zeroes its height and sets panelState to 2.
     */
    private Runnable collapseAnimator = new Runnable() {

        @Override
        public void run() {
            int collapseHeight = circleView.getHeight();
            if (collapseHeight < 100) {
                panelState = 2;
                circleView.setVisibility(View.GONE);
                boostMoreView.setVisibility(View.VISIBLE);
                boostMoreView.setAlpha(1);
                circleLayoutParams.height = 0;
                circleView.setLayoutParams(circleLayoutParams);
            } else if (collapseHeight < circleMaxHeight / 2) {
                boostMoreView.setVisibility(View.VISIBLE);
                // The two alphas are complementary: a circle at half of circleMaxHeight gives 0.5
                // to both views, and a smaller circle makes boostMoreView more opaque.
                boostMoreView.setAlpha((float) (1 - (float) collapseHeight/circleMaxHeight));
                circleView.setAlpha((float) collapseHeight/circleMaxHeight);
                circleLayoutParams.height = collapseHeight - 100;
                circleView.setLayoutParams(circleLayoutParams);
                uiHandler.postDelayed(this, 10);
            } else {
                circleView.setAlpha((float) collapseHeight/circleMaxHeight);
                circleLayoutParams.height = collapseHeight - 100;
                circleView.setLayoutParams(circleLayoutParams);
                uiHandler.postDelayed(this, 10);
            }
        }

    };

    /**
     * Mirrors collapseAnimator, growing circleView by 100 pixels every 10 ms with complementary
     * fades. Once the height reaches circleMaxHeight it snaps to exactly that height, hides
     * boostMoreView and sets panelState to 0.
     */
    private Runnable expandAnimator = new Runnable() {

        @Override
        public void run() {
            int expandHeight = circleView.getHeight();
            if (expandHeight >= circleMaxHeight) {
                panelState = 0;
                circleView.setVisibility(View.VISIBLE);
                boostMoreView.setVisibility(View.GONE);
                circleLayoutParams.height = circleMaxHeight;
                circleView.setLayoutParams(circleLayoutParams);
            } else {
                circleView.setVisibility(View.VISIBLE);
                boostMoreView.setVisibility(View.VISIBLE);
                boostMoreView.setAlpha((float) (1 - (float) expandHeight/circleMaxHeight));
                circleView.setAlpha((float) expandHeight/circleMaxHeight);
                circleLayoutParams.height = expandHeight + 100;
                circleView.setLayoutParams(circleLayoutParams);
                uiHandler.postDelayed(this, 10);
            }
        }

    };

    // 监听手指滚动的变化
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning true consumes every event while the panel is not in state 2, so the view's
            // own onTouchEvent is skipped.
            if (panelState != 2) {
                return true;
            }

            boolean res = false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastTouchY is reset to 0 on ACTION_UP, so a move without a fresh down
                    // reading starts from its own position and yields a zero delta instead of a
                    // jump.
                    if (lastTouchY == 0) {
                        lastTouchY = event.getY();
                    }
                    float delta = event.getY() - lastTouchY;
                    lastTouchY = event.getY();
                    int circleHeight = circleView.getHeight();
                    // Dragging down grows the circle only when the scroll view is at its top.
                    // Otherwise false is returned and the scroll view keeps scrolling.
                    if (delta > 0) { // 向下滑
                        if (scrollView.getScrollY() > 0) {
                            return res;
                        }
                        // At full height the circle is pinned to circleMaxHeight, boostMoreView is
                        // hidden and panelState becomes 0.
                        if (circleHeight >= circleMaxHeight) {
                            circleView.setVisibility(View.VISIBLE);
                            circleView.setAlpha(1);
                            circleLayoutParams.height = circleMaxHeight;
                            circleView.setLayoutParams(circleLayoutParams);
                            boostMoreView.setVisibility(View.GONE);
                            panelState = 0;
                            return true;
                        } else {
                            circleView.setVisibility(View.VISIBLE);
                            circleView.setAlpha((float) circleHeight/circleMaxHeight);
                            boostMoreView.setAlpha((float) (1 - (float) circleHeight/circleMaxHeight));
                            // The circle follows the finger pixel for pixel: a 15-pixel downward
                            // move adds 15 to its height.
                            circleLayoutParams.height = circleHeight + (int) delta;
                            circleView.setLayoutParams(circleLayoutParams);
                        }
                    } else if (delta < 0) {
                        // A drag that would push the height below zero leaves the size unchanged
                        // and only marks the panel collapsed.
                        if (circleHeight + (int) delta < 0) {
                            panelState = 2;
                        } else {
                            circleView.setVisibility(View.VISIBLE);
                            circleView.setAlpha((float) circleHeight/circleMaxHeight);
                            boostMoreView.setAlpha((float) (1 - (float) circleHeight/circleMaxHeight));
                            circleLayoutParams.height = circleHeight + (int) delta;
                            circleView.setLayoutParams(circleLayoutParams);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    lastTouchY = 0;
                    // Lifting the finger hands off to an animator: under a third of
                    // circleMaxHeight the circle collapses, otherwise it expands. panelState 1
                    // makes the first check consume touches while it runs.
                    panelState = 1;
                    if (circleView.getHeight() < circleMaxHeight/3) {
                        // 收起
                        uiHandler.postDelayed(collapseAnimator, 10);
                    } else {
                        // 弹开
                        uiHandler.postDelayed(expandAnimator, 10);
                    }
                    return res;
            }

            return false;
        }

    };

    private Runnable adLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.app_show_ad_layout);
        }
    };

    @Override
    public void onBackPressed() {
        // Stops the memory refresh loop before leaving.
        destroyed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.init(this);

        setContentView(R.layout.activity_boost);

        // 设置Title
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(getResources().getString(R.string.title_boost));

        // 设置返回键
        ((LinearLayout) findViewById(R.id.button_back))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stops the refresh loop, closes this screen and opens MainActivity in its
                        // place.
                        destroyed = true;
                        finish();
                        Intent intent = new Intent(BoostActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });

        // 点击跳转至GameBoost页面
        ((LinearLayout) findViewById(R.id.boost_goto_page))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same hand-off as the back button, but to GameBoostActivity, with an
                        // analytics event logged after the start.
                        destroyed = true;
                        finish();
                        Intent intent = new Intent(BoostActivity.this, GameBoostActivity.class);
                        startActivity(intent);
                        logEvent("Boost","boost_goto_clean");
                    }
                });

        WindowManager wm = this.getWindowManager();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        // Cleared on each creation so the refresh loop started below keeps running.
        destroyed = false;

        // Must be assigned before getTotalMemory and every other memory read below.
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        totalMemory = getTotalMemory();
        circleProgress = (CircleProgress) findViewById(R.id.progress_view);
        TextView totalMemText = (TextView) findViewById(R.id.text_total_mem);
        availableMemText = (TextView) findViewById(R.id.text_avali_mem);
        Button boostButton = (Button) findViewById(R.id.button_boost);
        freeMemText = (TextView) findViewById(R.id.text_free_mem);
        boostMoreView = (LinearLayout) findViewById(R.id.boost_more);

        circleView = (LinearLayout) findViewById(R.id.circle_view);
        // The view's own LayoutParams object, which the animators and touch handler change in
        // place and reapply.
        circleLayoutParams = circleView.getLayoutParams();

        scrollView = (ScrollView) findViewById(R.id.boost_scorll);

        boostUtil = new BoostUtil(this);

        totalMemText.setText(String.format(
                getResources().getString(R.string.boost_total_memory),
                totalMemory / 1024 / 1024 + "M"));
        availableMemText.setText(String.format(
                getResources().getString(R.string.boost_available_memory),
                getAvailableMemory() / 1024 / 1024 + "M"));

        circleProgress.setOnClickListener(boostClickListener);

        boostButton.setOnClickListener(boostClickListener);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                boostButton.getLayoutParams();

        /**
         * 解决不同屏幕分辨率下，按钮布局位置的问题
         * */
        int[] sizeScrol = BoostUtil.unDisplayViewSize(scrollView);

        int[] sizeButton = BoostUtil.unDisplayViewSize(boostButton);
        // The button's top margin is the screen height left after the scroll view and four button
        // heights, using index 1 of each measured size. For example, 1920 - 1200 - 4*150 = 120
        // pixels; a negative result falls back to 40.
        int posBtn = screenHeight - sizeScrol[1] - sizeButton[1] * 4;
        if (posBtn < 0) posBtn = 40;
        layoutParams.setMargins(layoutParams.leftMargin, posBtn, layoutParams.rightMargin, 0);
        boostButton.setLayoutParams(layoutParams);

        // 进度条无动画刷新
        circleProgress.setProgress((int) ((totalMemory - getAvailableMemory())
                * 100 / totalMemory));

        uiHandler.post(memoryRefresher);

        try {
            // A caller may pass an already freed size in "num". When the extras or the value are
            // missing, the exception is caught and printed, and "0M" skips the bubble animation.
            freedSizeText = getIntent().getExtras().getString("num");
            if (!freedSizeText.equals("0M")) {
                freeMemText.setText(Html.fromHtml(String.format(
                        getResources().getString(R.string.boost_free_memory),
                        freedSizeText)));
                Animation bubbleAin = AnimationUtils.loadAnimation(this, R.anim.anim_bubble);
                freeMemText.startAnimation(bubbleAin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((LinearLayout) findViewById(R.id.app_show_item_clean_layout))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logEvent("AppShow","boost_goto_dclean");
                        Intent intent = new Intent(BoostActivity.this, DeepCleanActivity.class);
                        startActivity(intent);
                    }
                });
        ((LinearLayout) findViewById(R.id.app_show_item_applock_layout))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logEvent("AppShow","boost_goto_applock");
                        // Opens another app by package name through AppUtils.
                        AppUtils.launchApp(BoostActivity.this, "com.example.applock.lockapps");
                    }
                });

        // Both ad ids come from ActivityBridge lookups. The interstitial id is used only by the
        // click handler's every-30-clicks check, which skips empty and "0" values.
        ActivityBridge ab = new ActivityBridge(this);
        nativeAdId = ab.lookup("id_boost_native");
        interstitialAdId = ab.lookup("id_boost_interstitial");

        Logger.e("adid", "mBoostNativeId=" + nativeAdId);
        Logger.e("adid", "mBoostInterstitialId=" + interstitialAdId);
    }

    @Override
    public void onDestroy() {
        // Stops memoryRefresher from rescheduling itself once the activity is gone. It does not
        // stop a boost thread that is already running.
        destroyed = true;
        super.onDestroy();
    }
    
}
