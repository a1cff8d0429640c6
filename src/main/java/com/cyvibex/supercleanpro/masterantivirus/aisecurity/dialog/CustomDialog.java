/*
 * Shows a fixed two-button message dialog from the custom_dialog layout, whose title, message and
 * button views must all exist because onCreate looks them up without checks. The setters store
 * texts and listeners that onCreate copies into the views once, so later calls do not update a
 * dialog that is already created. Each button runs its listener, if any, and then dismisses.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;

public class CustomDialog extends Dialog {

    private TextView titleView = null;
    private TextView messageView = null;
    private TextView positiveButton = null;
    private TextView negativeButton = null;

    private String titleText = "Hint";
    private String messageText = "";
    private String positiveText = "OK";
    private String negativeText = "Cancel";

    private OnClickListener positiveListener = null;
    private OnClickListener negativeListener = null;

    /**
     * Reports the positive choice as which = 0 with a null dialog argument, then dismisses whether
     * or not a listener is set.
     */
    private View.OnClickListener positiveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (positiveListener != null)
                positiveListener.onClick(null, 0);
            dismiss();
        }
    };

    /**
     * Reports the negative choice as which = 1 with a null dialog argument, then dismisses whether
     * or not a listener is set.
     */
    private View.OnClickListener negativeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (negativeListener != null)
                negativeListener.onClick(null, 1);
            dismiss();

        }
    };


    public CustomDialog(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        titleText = title;
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;

    }

    public void setMessage(String text) {
        messageText = text;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        positiveButton = (TextView) findViewById(R.id.positive_button);
        negativeButton = (TextView) findViewById(R.id.negative_button);

        // Listeners and texts are bound only here, from whatever the setters stored before
        // creation; otherwise the field defaults apply.
        positiveButton.setOnClickListener(positiveClickListener);
        negativeButton.setOnClickListener(negativeClickListener);
        titleView.setText(titleText);
        messageView.setText(messageText);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
    }
}
