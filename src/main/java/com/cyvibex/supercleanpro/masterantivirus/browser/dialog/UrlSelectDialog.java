/*
 * Shows a title-less dialog built from url_select_dialog with a positive and a negative button.
 * Callers hand in DialogInterface listeners through the setters; each button's view listener
 * forwards the click with null as the dialog and 0 for positive or 1 for negative, then dismisses
 * the dialog.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;

public class UrlSelectDialog extends Dialog {
    private Context context;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public UrlSelectDialog(Context context) { super(context);
        this.context = context;
        // Either listener may stay null; its button then only dismisses.
        positiveListener = null;
        negativeListener = null;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (positiveListener != null) {
                // The dialog argument is null, so a listener must not call methods on it.
                positiveListener.onClick(null, 0);
            }
            dismiss();
        }
    };

    private View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (negativeListener != null) {
                negativeListener.onClick(null, 1);
            }
            dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Comes before setContentView because window features cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.url_select_dialog);
        TextView positiveButton = (TextView) findViewById(R.id.url_select_positive_button);
        TextView negativeButton = (TextView) findViewById(R.id.url_select_negative_button);
        // These listeners read positiveListener and negativeListener at click time, so setters
        // called after show still take effect.
        positiveButton.setOnClickListener(positiveClickListener);
        negativeButton.setOnClickListener(negativeClickListener);
    }
}
