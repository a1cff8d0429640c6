/*
 * Builds a two-button message dialog on a layout the caller supplies: setViewIds names the layout
 * and the title, message and button views, the setters store texts and listeners, and onCreate
 * copies them into the views once. Any view id left at 0 is skipped, so a layout may leave out
 * parts. A button tap runs its stored listener, if any, and then dismisses the dialog.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ComDialogFormat extends Dialog {
    private int layoutId = 0;
    private int titleId = 0;
    private int messageId = 0;
    private int positiveId = 0;
    private int negativeId = 0;

    private TextView titleView = null;
    private TextView messageView = null;
    private TextView positiveView = null;
    private TextView negativeView = null;

    private String titleText = "Hint";
    private String messageText = "";
    private String positiveText = "OK";
    private String negativeText = "Cancel";

    private OnClickListener positiveListener = null;
    private OnClickListener negativeListener = null;

    /**
     * Calls the positive listener with a null dialog and which = 0, so listeners must not use
     * their dialog argument; the dialog is dismissed even when no listener is set.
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
     * Works like the positive handler but passes which = 1.
     */
    private View.OnClickListener negativeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (negativeListener != null)
                negativeListener.onClick(null, 1);
            dismiss();
        }
    };

    public ComDialogFormat(Context context) {
        super(context);
    }

    /**
     * Must be called before the dialog is first shown, since onCreate reads these ids; otherwise
     * layoutId stays 0 and is passed to setContentView as is.
     */
    public void setViewIds(int layoutid, int titleid, int messageid, int positiveid, int negativeid) {
        layoutId = layoutid;
        titleId = titleid;
        messageId = messageid;
        positiveId = positiveid;
        negativeId = negativeid;
    }

    /**
     * Only stores the text; it reaches titleView in onCreate, so calls made after the dialog is
     * created do not change what is shown.
     */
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
        // The window feature has to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        if (titleId != 0) {
            titleView = (TextView) findViewById(titleId);
            titleView.setText(titleText);
        }

        if (messageId != 0) {
            messageView = (TextView) findViewById(messageId);
            messageView.setText(messageText);
        }

        if (positiveId != 0) {
            positiveView = (TextView) findViewById(positiveId);
            positiveView.setOnClickListener(positiveClickListener);
            positiveView.setText(positiveText);
        }

        if (negativeId != 0) {
            negativeView = (TextView) findViewById(negativeId);
            negativeView.setOnClickListener(negativeClickListener);
            negativeView.setText(negativeText);
        }
    }
}
