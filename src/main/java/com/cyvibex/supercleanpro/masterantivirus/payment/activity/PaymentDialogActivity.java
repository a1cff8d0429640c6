/*
 * Takes a package name from its launch intent, passes it to ScanService, and sends a "2" report
 * with it through ReportManager. It then slides a progress image in over 800 ms. When the
 * animation ends, it launches that package (if one was given) and closes. The scan is started as a
 * service, so it does not depend on this dialog staying open.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report.ReportManager;
import com.cyvibex.supercleanpro.masterantivirus.payment.service.ScanService;

/**
 * Payment window activity.
 */
public class PaymentDialogActivity extends BaseActivity {
    /**
     * Intent extra key that callers use to pass the package name to this activity.
     */
    public static final String PAYMENT_PACKAGE_LAUNCH = "PAYMENT_PACKAGE_LAUNCH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment_dialog);

        // The name may be null or empty. Only the launch at the end checks it; the service and the
        // report get it as is.
        final String packageName = getIntent().getExtras().getString(PAYMENT_PACKAGE_LAUNCH);

        Intent intent = new Intent();
        intent.setClass(this, ScanService.class);
        intent.putExtra(ScanService.PAYMENT_PACKAGE_SERVICE, packageName);
        this.startService(intent);
        ReportManager.getInstance(this).sendReport("2", packageName);

        final ImageView progressView = (ImageView) findViewById(R.id.payment_progress);
        // The image moves on X from -1 times its own width to 0, with Y unchanged, so it slides in
        // from the left to its laid-out position.
        TranslateAnimation slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                                                                   Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                                                   Animation.RELATIVE_TO_SELF, 0);
        slideAnimation.setDuration(800);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.clearAnimation();
                // Launches only when a package name was supplied. Either way the dialog finishes,
                // so it closes once the 800 ms animation ends.
                if (!TextUtils.isEmpty(packageName)) {
                    AppUtils.launchApp(PaymentDialogActivity.this, packageName);
                }
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        progressView.startAnimation(slideAnimation);
    }
}
