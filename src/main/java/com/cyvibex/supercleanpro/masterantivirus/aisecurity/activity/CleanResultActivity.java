/*
 * Reads which clean ran and how many bytes it freed from the intent, and picks the title and
 * freed-space text to match. The freed amount is read from the AppConstants.INTENT_FREED_STORAGE
 * extra. The back button only finishes the activity.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;

/**
 * Result screen of the junk clean and the deep clean: shows the space freed (extra
 * INTENT_STORAGE_FREED, bytes) under the title of the clean named by RESULT_CLEAN.
 */
public class CleanResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);

        // With no extra this defaults to the junk clean, and any value other than
        // RESULT_DEEP_CLEAN also shows the junk clean title.
        int source = getIntent().getIntExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_JUNK_CLEAN);
        // A missing extra reads as 0 bytes, which is still formatted and shown.
        long freed = getIntent().getLongExtra(AppConstants.INTENT_FREED_STORAGE, 0L);

        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(source == AppConstants.RESULT_DEEP_CLEAN ? R.string.title_deep_clean : R.string.title_junk_clean);
        TextView freedText = (TextView) findViewById(R.id.clean_result_freed);
        // clean_result_freed must take one string argument, the size already formatted by
        // ConvertUtils.
        freedText.setText(getString(R.string.clean_result_freed, ConvertUtils.makeSizeToString(freed)));

        LinearLayout back = (LinearLayout) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
