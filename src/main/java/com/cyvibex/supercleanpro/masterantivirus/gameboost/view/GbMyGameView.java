/*
 * Shows the user's managed games in a grid. A click on the position after the last app opens
 * AddInstalledActivity, and a click on an app launches it and sends a report tagged "0". The view
 * also drives a boost indicator: showBoosting hides the placeholder image, shows the animation
 * container and spins the image slowly, then fast. stopBoostAnimation and setBoostInfo end the
 * spin, and setBoostInfo also restores the placeholder and fades in the boosted-by text with the
 * given percent. Animation and text changes, and the grid refresh, are posted to a Handler bound
 * to the thread that built the view.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report.ReportManager;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.activity.AddInstalledActivity;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.adapter.MyGameAdapter;

import java.util.List;

/**
 * gb my managed game view
 *
 */
public class GbMyGameView extends FrameLayout {

    /**
     * Kept from the constructor for inflating the layout, starting activities, launching apps and
     * sending reports.
     */
    private Context context;

    // the root view
    private ViewGroup root;

    // the content view
    private View contentView;

    // the list of managed apps to display
    private List<AppInfo> apps;

    // the adapter for managed app grid
    private MyGameAdapter adapter;

    /**
     * Hidden by showBoosting and shown again by setBoostInfo, in place of the animation container.
     */
    private ImageView nullImage;

    private TextView boostedText;

    private FrameLayout animContainer;

    private ImageView animImage;

    private Handler handler;

    private RotateAnimation spinAnim;

    private RotateAnimation fastSpinAnim;

    private AlphaAnimation fadeAnim;

    /**
     * Starts at 31, the same value as GameBoostUtil's fallbackProgress; it is written by
     * setBoostInfo on the caller's thread and read when the posted text update runs.
     */
    private long boostPercent = 31;

    /**
     * my game click listener
     */
    private class MyGameClickListener implements AdapterView.OnItemClickListener {

        /**
         * Position apps.size() is one past the last app. apps starts null, so setAddList must have
         * run before any click.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // if click at the end of list, we go to add game
            if (position == apps.size()) {
                Intent intent = new Intent(context, AddInstalledActivity.class);
                context.startActivity(intent);
                return;
            }

            // if click on app, we try to launch it
            AppInfo ai = apps.get(position);
            if (ai == null) {
                return;
            }

            AppUtils.launchApp(context, ai.getPackageName());

            ReportManager.getInstance(context).sendReport("0", ai.getPackageName());
        }
    }

    /**
     * constructor
     *
     * @param context
     */
    public GbMyGameView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * constructor
     *
     * @param context
     * @param attrs
     */
    public GbMyGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GbMyGameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * init
     */
    public void init() {
        root = this;
        contentView = View.inflate(context, R.layout.gb_my_game_in, root);
        GridView gv = (GridView) contentView.findViewById(R.id.gb_my_game_in_gv);

        // set the adapter to grid view
        this.adapter = new MyGameAdapter(context);
        gv.setAdapter(adapter);

        gv.setOnItemClickListener(new MyGameClickListener());

        animContainer = (FrameLayout) contentView.findViewById(R.id.gb_my_game_in_anim_fl);
        animImage = (ImageView) contentView.findViewById(R.id.gb_my_game_in_anim);
        nullImage = (ImageView) contentView.findViewById(R.id.gb_my_game_in_anim_null);
        boostedText = (TextView) contentView.findViewById(R.id.gb_my_game_in_boosted_by);

        handler = new Handler();

        // One turn around the image centre in 1000 ms, accelerating; repeatCount 1 plays it twice,
        // and fillAfter keeps the last frame.
        spinAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnim.setDuration(1000);
        spinAnim.setRepeatCount(1);
        spinAnim.setFillAfter(true);
        AccelerateInterpolator spinInterpolator = new AccelerateInterpolator();
        spinAnim.setInterpolator(spinInterpolator);

        // 100 ms per turn with linear timing and infinite repeat, so it spins until clearAnimation
        // stops it.
        fastSpinAnim = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        fastSpinAnim.setDuration(100);
        fastSpinAnim.setRepeatCount(Animation.INFINITE);
        fastSpinAnim.setFillAfter(true);
        LinearInterpolator fastLinearInterpolator = new LinearInterpolator();
        fastSpinAnim.setInterpolator(fastLinearInterpolator);

        // Fades the boosted-by text from transparent to opaque over 1000 ms.
        fadeAnim = new AlphaAnimation(0, 1);
        fadeAnim.setDuration(1000);
        fadeAnim.setFillAfter(true);
    }

    public void showBoosting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boostedText.setText(getResources().getString(R.string.gb_boosting));
                nullImage.setVisibility(GONE);
                animContainer.setVisibility(VISIBLE);
                animImage.startAnimation(spinAnim);
                // Fires 1000 ms after the slow spin starts, as its second pass begins, and swaps
                // in the fast spin.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Not when stopBoostAnimation or setBoostInfo cleared the first spin.
                        if (animImage.getAnimation() == spinAnim) {
                            animImage.startAnimation(fastSpinAnim);
                        }
                    }
                }, 1000);
            }
        });
    }

    public void stopBoostAnimation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the animation is cleared; the container stays visible and the text keeps
                // the boosting string until setBoostInfo runs.
                animImage.clearAnimation();
            }
        });
    }
    /**
     * set adding list, so we can update the apps list
     *
     * @param apps
     */
    public void setAddList(List<AppInfo> apps) {
        // The list reference is replaced and handed to the adapter on the calling thread at once;
        // only the notify is posted.
        this.apps = apps;
        adapter.setApps(this.apps);

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * set boosted info
     *
     * @param percent
     */
    public void setBoostInfo(long percent) {
        // Stored before posting, so if two calls are queued, each update shows the latest percent.
        boostPercent = percent;

        handler.post(new Runnable() {
            @Override
            public void run() {
                nullImage.setVisibility(VISIBLE);
                animContainer.setVisibility(GONE);
                animImage.clearAnimation();
                boostedText.startAnimation(fadeAnim);
                // The percent goes into the gb_boosted_by format string with a percent sign
                // appended, e.g. 51 becomes "51%".
                boostedText.setText(String.format(getResources()
                        .getString(R.string.gb_boosted_by), boostPercent + "%"));
            }
        });
    }
}
