/*
 * Displays the QR code layout with a back button that closes the screen, and sets the header title
 * in code from a string resource.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;

public class QrcodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode);

        TextView text_title = findViewById(R.id.text_title);
        // The title is read from resources at runtime and written into the header's text view,
        // replacing whatever text the layout held.
        String title = getResources().getString(R.string.qr_code_title);
        text_title.setText(title);

        LinearLayout button_back = findViewById(R.id.button_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
