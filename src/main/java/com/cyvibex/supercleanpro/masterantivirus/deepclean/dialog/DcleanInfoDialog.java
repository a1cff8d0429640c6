/*
 * A dialog with no title that shows one item's details. Callers set its text, icon and cancel
 * action before it is first shown, and onCreate copies those values into the views. Values set
 * after onCreate has run never reach the views, because onCreate runs only once per dialog.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;

/**
 * Details of one deep-clean item: icon, name, path, size and time, with a cancel button. The
 * setters only store their values; the views are filled in onCreate.
 */
public class DcleanInfoDialog extends Dialog {

    /**
     * Every text starts empty, so a field the caller never sets shows as blank instead of failing
     * on null.
     */
    private String titleText = "";
    private String pathText = "";
    private String sizeText = "";
    private String timeText = "";
    private String cancelText = "";
    /**
     * With no icon set, the layout's own image stays in place.
     */
    private Drawable icon = null;
    private OnClickListener cancelListener = null;

    public DcleanInfoDialog(Context context) {
        super(context);
    }

    public void setInfoTitle(String title) {
        titleText = title;
    }

    public void setInfoPath(String path) {
        pathText = path;
    }

    public void setInfoSize(String size) {
        sizeText = size;
    }

    public void setInfoTime(String time) {
        timeText = time;
    }

    public void setInfoIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * The listener, if any, runs with which=BUTTON_NEGATIVE before the dialog is dismissed.
     */
    public void setCancelButton(String text, OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dclean_info_dialog);

        ((TextView) findViewById(R.id.dclean_info_dialog_title)).setText(titleText);
        ((TextView) findViewById(R.id.dclean_info_dialog_path)).setText(pathText);
        ((TextView) findViewById(R.id.dclean_info_dialog_size)).setText(sizeText);
        ((TextView) findViewById(R.id.dclean_info_dialog_time)).setText(timeText);
        if (icon != null) {
            ((ImageView) findViewById(R.id.dclean_info_dialog_icon)).setImageDrawable(icon);
        }
        TextView cancel = (TextView) findViewById(R.id.dclean_info_dialog_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog as showing.
                if (cancelListener != null)
                    cancelListener.onClick(DcleanInfoDialog.this, DialogInterface.BUTTON_NEGATIVE);
                dismiss();
            }
        });
    }
}
