/*
 * Lets the user enter a phone number and an optional name for the block list that
 * PhoneStateReceiver checks incoming calls against. On confirm, an empty number or one shorter
 * than four characters only shows a toast and keeps the screen open. Otherwise the record is saved
 * to AddNumberDatabase and the screen closes.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberDatabase;
import com.cyvibex.supercleanpro.masterantivirus.callblocking.struct.AddNumberRecord;

public class AddNumberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_number);

        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(getResources().getString(R.string.title_add_number));
        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final EditText phoneEdit = (EditText) findViewById(R.id.add_number_phone);
        final EditText nameEdit = (EditText) findViewById(R.id.add_number_name);
        TextView confirmButton = (TextView) findViewById(R.id.add_number_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneEdit.getEditableText().toString();
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(AddNumberActivity.this, getResources().getString(R.string.cb_enter_a_number), Toast.LENGTH_SHORT).show();
                } else if (number != null && number.length() < 4) {
                    Toast.makeText(AddNumberActivity.this, getResources().getString(R.string.cb_check_phone_number), Toast.LENGTH_SHORT).show();
                } else {
                    // The name may be empty; only the number is validated.
                    String name = nameEdit.getEditableText().toString();
                    AddNumberRecord record = new AddNumberRecord(number, name);
                    // A number already in the database goes to updateRecord instead of
                    // insertRecord, so saving it again changes its entry rather than inserting it
                    // a second time.
                    boolean hasNumber = AddNumberDatabase.getInstance().hasNumber(number);
                    if (hasNumber) {
                        AddNumberDatabase.getInstance().updateRecord(record);
                    } else {
                        AddNumberDatabase.getInstance().insertRecord(record);
                    }
                    // The screen closes only on a successful save; both error toasts leave it open
                    // for correction.
                    finish();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
