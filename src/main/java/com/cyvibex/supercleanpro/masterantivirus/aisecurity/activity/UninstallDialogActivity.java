/*
 * Shows a titleless dialog that reports a total size carried in the launching intent under
 * RemoveService.REMOVE_TOTAL_SIZE. The size is formatted into a string resource and rendered as
 * HTML. updateSizeText handles both the first intent in onCreate and later ones in onNewIntent,
 * and it also looks up an ad unit id and calls loadAd when that id is usable. Touches outside the
 * dialog do not close it; only the close icon does.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.RemoveService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ActivityBridge;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

public class UninstallDialogActivity extends BaseActivity {
    private TextView sizeText = null;

    private String adId;

    private void loadAd(Context context, LinearLayout uninstallAd, String adId) {

        try {
            uninstallAd.setVisibility(View.GONE);
            LinearLayout appShowAdLinearLayout = uninstallAd.findViewById(R.id.app_show_ad_ll);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra is parsed as a long and converted by ConvertUtils.makeSizeToString before
     * formatting. With no extras or a missing value, the exception is caught, sizeString stays
     * null and the text is cleared. If only the number fails to parse, the raw extra is left in
     * sizeString and shown unformatted.
     */
    private boolean updateSizeText(Intent intent) {
        String sizeString = null;

        try {
            Bundle bundle = intent.getExtras();
            sizeString = bundle.getString(RemoveService.REMOVE_TOTAL_SIZE);
            Logger.e(sizeString);
            sizeString = String.format(getResources().getString(R.string.remove_use_detail), ConvertUtils.makeSizeToString(Long.valueOf(sizeString)));
            Logger.e(sizeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sizeString != null)
            sizeText.setText(Html.fromHtml(sizeString));
        else
            sizeText.setText("");


        LinearLayout unInstallAd = findViewById(R.id.uninstall_ad);

        ActivityBridge activityBridge = new ActivityBridge(this);
        adId = activityBridge.lookup("id_uninstall_native");
        Logger.e("adid", "mUninstallNative=" + adId);

        // A null, empty or "0" id skips loadAd.
        if (!TextUtils.isEmpty(adId) && !adId.equals("0")) {
            loadAd(this, unInstallAd, adId);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_uninstall_dialog);
        // Keeps the dialog open when the user touches outside its window.
        setFinishOnTouchOutside(false);

        // This must be assigned before updateSizeText runs, because that method writes to it.
        sizeText = findViewById(R.id.uninstall_size);

        ImageView image_close = findViewById(R.id.uninstall_close);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (!updateSizeText(getIntent())) {
            finish();
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateSizeText(intent);
    }
}
