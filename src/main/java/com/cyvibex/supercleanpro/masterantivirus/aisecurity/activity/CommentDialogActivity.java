/*
 * Shows a titleless dialog with two choices: one just closes it, and the other calls
 * AppUtils.rateApp with this activity and then closes it.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

public class CommentDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call has to come before setContentView, because requesting a window feature after
        // content is added throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment_dialog);

        TextView text_no = findViewById(R.id.text_no);
        TextView text_ok = findViewById(R.id.text_ok);

        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is passed as the context, and finish follows so the dialog closes
                // once rateApp returns.
                AppUtils.rateApp(CommentDialogActivity.this);
                finish();
            }
        });

    }
}
