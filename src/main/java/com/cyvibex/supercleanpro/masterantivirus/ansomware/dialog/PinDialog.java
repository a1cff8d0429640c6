/*
 * Dialog offering to open the system security settings or to close. The positive button sends an
 * explicit intent to the settings app's security screen through the stored context, and both
 * buttons dismiss the dialog.
 */
package com.cyvibex.supercleanpro.masterantivirus.ansomware.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;

public class PinDialog extends Dialog
{

    private Context context;

    public PinDialog(Context context)
    {
        super(context);
        // Kept so the click handler can start the settings activity.
        this.context = context;
    }

    protected void onCreate(Bundle bundle)
    {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.anransom_dialog);
        TextView positiveButton = (TextView)findViewById(R.id.positive_button);
        TextView negativeButton = (TextView)findViewById(R.id.negative_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                Intent intent = new Intent();
                // If that settings component does not exist on the device, starting it throws; the
                // exception is printed and the dialog still dismisses.
                try
                {
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.SecuritySettings"));
                    context.startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                dismiss();
            }
        });
    }


}
