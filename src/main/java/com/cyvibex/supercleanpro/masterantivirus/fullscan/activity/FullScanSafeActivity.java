/*
 * Shown when a full scan ends with nothing left to act on. It offers a rate prompt until the
 * IS_FIRST_RATE preference is true, and a share prompt after that, sliding the prompt area in with
 * an animation. The back and No buttons finish the screen, the rate button opens rating and
 * finishes, and the share button opens a share dialog. A native ad id is looked up through
 * ActivityBridge, and the ad container is hidden when the id is non-empty and not "0".
 */
package com.cyvibex.supercleanpro.masterantivirus.fullscan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ActivityBridge;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ShareUtil;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog.ShareSelectDialog;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.RateRecord;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.ShareRecord;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.ShareSelectType;
import com.zig.AppHelper;

public class FullScanSafeActivity extends BaseActivity {
    private Animation animation;
    private String nativeAdId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.attach(this);
        setContentView(R.layout.activity_full_scan_safe);

        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        TextView buttonNo = (TextView) findViewById(R.id.text_no);
        TextView buttonYes = (TextView) findViewById(R.id.text_yes);
        TextView rateTitle = (TextView)findViewById(R.id.rate_view_title);
        TextView rateContent =(TextView)findViewById(R.id.rate_view_text);
        RateRecord rateRecord = new RateRecord(this);
        rateTitle.setText(rateRecord.getLoveText());
        rateContent.setText(rateRecord.getRandomPrompt());
        TextView tv_yes_share = (TextView)findViewById(R.id.share_view_yes);
        TextView tv_share_title = (TextView)findViewById(R.id.share_view_title);
        TextView tv_share_content =(TextView)findViewById(R.id.share_view_text);
        ShareRecord shareRecord = new ShareRecord(this);
        tv_share_title.setText(shareRecord.getShareLabel());
        tv_share_content.setText(shareRecord.getRandomShareDesc());

        LinearLayout more_view = (LinearLayout)findViewById(R.id.fs_safe_more);
        LinearLayout rate_view = (LinearLayout)findViewById(R.id.fs_safe_rate);
        LinearLayout share_view = (LinearLayout)findViewById(R.id.fs_safe_share);

        animation  = AnimationUtils.loadAnimation(this,R.anim.rate_translate);
        // With the preference missing it reads as false, so the rate prompt shows and the share
        // prompt stays hidden.
        if(!AppUtils.getPreferences(this, "IS_FIRST_RATE",false)){
            rate_view.setVisibility(View.VISIBLE);
            share_view.setVisibility(View.GONE);
        }else{
            rate_view.setVisibility(View.GONE);
            share_view.setVisibility(View.VISIBLE);
        }
        more_view.startAnimation(animation);

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScanSafeActivity.this.finish();
            }
        };
        // Rating records a tracking event, then hands off to AppUtils.rateApp before closing the
        // screen.
        View.OnClickListener rateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Rate","fs_safe_rate");
                AppUtils.rateApp(FullScanSafeActivity.this);
                FullScanSafeActivity.this.finish();
            }
        };
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Share","fs_safe_share");
                ShareSelectDialog dialog = new ShareSelectDialog(FullScanSafeActivity.this, ShareSelectType.TYPE_FRIEND);
                // The share dialog is shown only while this activity is not finishing; otherwise
                // the system share sheet is opened instead.
                if(!isFinishing()){
                    dialog.show();
                }else {
                    ShareUtil.systemShare(FullScanSafeActivity.this);
                }
            }
        };

        backButton.setOnClickListener(cancelListener);
        buttonNo.setOnClickListener(cancelListener);
        buttonYes.setOnClickListener(rateListener);
        tv_yes_share.setOnClickListener(shareListener);
        ActivityBridge activityBridge = new ActivityBridge(this);
        // The id comes from ActivityBridge and is logged; an empty result or "0" skips
        // hideNativeAd.
        nativeAdId = activityBridge.lookup("id_full_scan_native");
        Logger.e("adid","mFullScanNativeId="+nativeAdId);
        if(!TextUtils.isEmpty(nativeAdId)&&!nativeAdId.equals("0")){
            hideNativeAd(nativeAdId);
        }
    }




    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    /**
     * Hides the fs_ad_safe container; any exception during the lookup is logged and the screen
     * carries on.
     */
    private void hideNativeAd(String id){
        try {
            LinearLayout ad_content = (LinearLayout)findViewById(R.id.fs_ad_safe);
            ad_content.setVisibility(View.GONE);
            LinearLayout ad_view = (LinearLayout)findViewById(R.id.fs_ad_view_safe);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
