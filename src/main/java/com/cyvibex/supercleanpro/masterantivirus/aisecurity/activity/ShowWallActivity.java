/*
 * Presents feature tiles that each open another screen of the app, plus two containers for native
 * ads whose unit ids are read through ActivityBridge. onCreate looks up both ids and hands each
 * usable one to loadNativeAd with a fixed height. It then wires the close icon to finish and
 * registers one click handler per tile through bindFeatureClick. A tile click goes through
 * openFeature, which records an event and starts the matching activity while this screen stays
 * underneath.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.ShowWallItemType;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ActivityBridge;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.AppLockActivity;
import com.cyvibex.supercleanpro.masterantivirus.boost.activity.BoostActivity;
import com.cyvibex.supercleanpro.masterantivirus.browser.activity.BrowserActivity;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.activity.DeepCleanActivity;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity.WifiActivity;

public class ShowWallActivity extends BaseActivity {

    /**
     * Filled in onCreate by looking up the key "id_show_wall_native_l". The value may come back
     * null, empty or "0".
     */
    private String nativeLargeId;
    private String nativeMediumId;
    private LinearLayout largeLayout;
    private LinearLayout mediumLayout;

    private void loadNativeAd(final LinearLayout container, String adUnitId, int height) {

    }

    /**
     * Each case sends trackEvent with category "ShowWall" and an action for that feature, then
     * starts the feature screen without finishing this one, so Back returns here. A value not
     * listed in the switch does nothing.
     */
    private void openFeature(ShowWallItemType feature) {
        switch (feature) {
            case BOOST:
                trackEvent("ShowWall", "showwall_goto_boost");
                startActivity(new Intent(ShowWallActivity.this, BoostActivity.class));
                break;
            case DEEP_CLEAN:
                trackEvent("ShowWall", "showwall_goto_dclean");
                startActivity(new Intent(ShowWallActivity.this, DeepCleanActivity.class));
                break;
            case APP_LOCK:
                trackEvent("ShowWall", "showwall_goto_applock");
                startActivity(new Intent(ShowWallActivity.this, AppLockActivity.class));
                break;
            case WIFI:
                trackEvent("ShowWall", "showwall_goto_wifi");
                startActivity(new Intent(ShowWallActivity.this, WifiActivity.class));
                break;
            case BROWSER:
                trackEvent("ShowWall", "showwall_goto_browser");
                startActivity(new Intent(ShowWallActivity.this, BrowserActivity.class));
                break;
        }
    }

    /**
     * The feature is captured in the listener, so each tile keeps its own value. The view id must
     * exist in the inflated layout; otherwise findViewById returns null and setOnClickListener
     * throws.
     */
    private void bindFeatureClick(final ShowWallItemType feature, int viewId) {
        final LinearLayout layout = (LinearLayout) findViewById(viewId);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeature(feature);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_wall_list);

        largeLayout = (LinearLayout) findViewById(R.id.show_wall_large);
        mediumLayout = (LinearLayout) findViewById(R.id.show_wall_medium);

        ActivityBridge activityBridge = new ActivityBridge(this);
        nativeLargeId = activityBridge.lookup("id_show_wall_native_l");
        nativeMediumId = activityBridge.lookup("id_show_wall_native_m");

        Logger.e("adid", "mShowWallNativeLId=" + nativeLargeId);
        Logger.e("adid", "mShowWallNativeMId=" + nativeMediumId);

        // An ad load is attempted only when the id is non-null, non-empty and not the literal "0".
        // The large slot gets height 320 and the medium slot 150.
        if (!TextUtils.isEmpty(nativeLargeId) && !nativeLargeId.equals("0")) {
            loadNativeAd(largeLayout, nativeLargeId, 320);
        }

        if (!TextUtils.isEmpty(nativeMediumId) && !nativeMediumId.equals("0")) {
            loadNativeAd(mediumLayout, nativeMediumId, 150);
        }

        ImageView image_close = findViewById(R.id.show_wall_close);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // These calls must run after setContentView so the tile views exist. Each tile is paired
        // with one of the values handled in openFeature.
        bindFeatureClick(ShowWallItemType.BOOST, R.id.show_wall_boost);
        bindFeatureClick(ShowWallItemType.DEEP_CLEAN, R.id.show_wall_clean);
        bindFeatureClick(ShowWallItemType.APP_LOCK, R.id.show_wall_applock);
        bindFeatureClick(ShowWallItemType.WIFI, R.id.show_wall_wifi);
        bindFeatureClick(ShowWallItemType.BROWSER, R.id.show_wall_browser);
    }
}
