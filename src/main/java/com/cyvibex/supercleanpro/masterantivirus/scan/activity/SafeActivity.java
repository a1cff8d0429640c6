/*
 * Result screen shown when a scan finds nothing: it displays how many apps are installed and how
 * many of them are system apps, and offers either a rating prompt or a sharing prompt with texts
 * taken from RateRecord and ShareRecord. onCreate binds the views, picks which prompt panel to
 * show from a stored preference, wires the back, no, rate and share actions, fills in the app
 * counts and may hide the ad area. onNewIntent refreshes the counts whenever the activity receives
 * a new intent.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ActivityBridge;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ShareUtil;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog.ShareSelectDialog;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.RateRecord;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.ShareRecord;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.ShareSelectType;

import java.util.List;

/**
 * 安全，无病毒
 * SafeActivity
 */
public class SafeActivity extends BaseActivity {

    /**
     * Bound in onCreate before updateAppCounts first runs; updateAppCounts writes into both views,
     * so it must not be called before they are set.
     */
    private TextView installedCountView = null;
    private TextView systemCountView = null;
    private String nativeAdId;
    private Animation animation;

    private void updateAppCounts() {
        int numSystem = 0;
        int numInstalled = 0;

        PackageManager pm = getPackageManager();
        if (pm != null) {
            // The GET_UNINSTALLED_PACKAGES flag also returns packages that were uninstalled but
            // kept their data, so such packages count toward both totals.
            List<ApplicationInfo> appInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfos != null) {
                numInstalled = appInfos.size();

                for (ApplicationInfo appInfo : appInfos) {
                    // A package counts as system when its FLAG_SYSTEM bit is set; for example,
                    // with three apps of which one has the bit, the views show 3 and 1. If the
                    // package manager or its list is null, both totals stay 0.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        ++numSystem;
                    }
                }
            }
        }

        installedCountView.setText(String.valueOf(numInstalled));
        systemCountView.setText(String.valueOf(numSystem));
    }

    /**
     * Hides the ad container; any exception is only printed, so a failed lookup leaves the screen
     * as it was.
     */
    private void hideAdView(String id) {
        try {
            LinearLayout adView = (LinearLayout) findViewById(R.id.ad_safe);
            adView.setVisibility(View.GONE);
            LinearLayout realAdView = (LinearLayout) findViewById(R.id.ad_view_safe);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_safe);

        LinearLayout backBtn = (LinearLayout) findViewById(R.id.button_back);
        installedCountView = (TextView) findViewById(R.id.installed_app_count);
        systemCountView = (TextView) findViewById(R.id.system_app_count);
        TextView tvNo = (TextView) findViewById(R.id.text_no);
        TextView tvYes = (TextView) findViewById(R.id.text_yes);
        TextView mRateTitle = (TextView) findViewById(R.id.rate_view_title);
        TextView mRateText = (TextView) findViewById(R.id.rate_view_text);
        RateRecord rateRecord = new RateRecord(SafeActivity.this);
        String rateTitle = rateRecord.getLoveText();
        String rateText = rateRecord.getRandomPrompt();
        mRateTitle.setText(rateTitle);
        mRateText.setText(rateText);
        TextView mShareTvYes = (TextView) findViewById(R.id.share_view_yes);
        TextView mShareTitle = (TextView) findViewById(R.id.share_view_title);
        TextView mShareText = (TextView) findViewById(R.id.share_view_text);
        ShareRecord shareRecord = new ShareRecord(SafeActivity.this);
        String shareTitle = shareRecord.getShareLabel();
        String shareText = shareRecord.getRandomShareDesc();
        mShareTitle.setText(shareTitle);
        mShareText.setText(shareText);


        LinearLayout safeMore = (LinearLayout) findViewById(R.id.safe_more);
        LinearLayout safeRate = (LinearLayout) findViewById(R.id.safe_rate);
        LinearLayout safeShare = (LinearLayout) findViewById(R.id.safe_share);
        animation = AnimationUtils.loadAnimation(SafeActivity.this, R.anim.rate_translate);
        // The preference defaults to false, so until it is stored as true the rate panel is shown
        // and the share panel hidden; once it is true the share panel shows instead.
        boolean rate = AppUtils.getPreferences(SafeActivity.this, "IS_FIRST_RATE", false);
        if (!rate){
            safeRate.setVisibility(View.VISIBLE);
            safeShare.setVisibility(View.GONE);
        }else {
            safeRate.setVisibility(View.GONE);
            safeShare.setVisibility(View.VISIBLE);
        }
        safeMore.startAnimation(animation);


        View.OnClickListener onBackClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        View.OnClickListener onRateClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Rate", "scan_safe_rate");
                AppUtils.rateApp(SafeActivity.this);
                // The screen closes right after sending the user to rate the app.
                finish();
            }
        };
        View.OnClickListener onShareClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Share", "scan_safe_share");
                ShareSelectDialog shareSelectDialog = new ShareSelectDialog(SafeActivity.this, ShareSelectType.TYPE_FRIEND);
                // The dialog is shown only while the activity is not finishing; otherwise
                // ShareUtil.systemShare is called instead.
                if (!isFinishing()) {
                    shareSelectDialog.show();
                }else {
                    ShareUtil.systemShare(SafeActivity.this);
                }

            }

        };

        backBtn.setOnClickListener(onBackClicked);
        tvNo.setOnClickListener(onBackClicked);
        tvYes.setOnClickListener(onRateClicked);
        mShareTvYes.setOnClickListener(onShareClicked);


        updateAppCounts();
        ActivityBridge activityBridge = new ActivityBridge(this);
        nativeAdId = activityBridge.lookup("id_safe_native");
        Logger.e("adid", "mSafeNativeId=" + nativeAdId);
        // The ad area is hidden only when the looked-up id is neither empty nor "0"; an empty or
        // "0" id leaves it visible.
        if (!TextUtils.isEmpty(nativeAdId) && !nativeAdId.equals("0")) {
            hideAdView(nativeAdId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Recounts the apps when an existing instance is brought back with a new intent, since the
        // installed packages may differ from those counted in onCreate.
        updateAppCounts();
    }

}
