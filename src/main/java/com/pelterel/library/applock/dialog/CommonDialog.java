/*
 * Shows a yes/no confirmation dialog and runs the caller's listener on yes.
 */
package com.pelterel.library.applock.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelterel.library.R;

public class CommonDialog
{
	private Context context;
	private AlertDialog.Builder builder;

	public CommonDialog(Context context)
	{
		this.context = context;

		builder = new AlertDialog.Builder(this.context, -1);
	}

	/**
	 * One builder is kept per instance, so each call overwrites its message and buttons before
	 * showing a new dialog.
	 */
	public void showConfirmDialog(int resMsg, DialogInterface.OnClickListener onYes)
	{
		builder.setMessage(resMsg);
		// The no button does nothing beyond the default dismissal that an AlertDialog performs on
		// a button press.
		builder.setNegativeButton(R.string.applock_app_dialog_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton(R.string.applock_app_dialog_yes, onYes);

		builder.show();
	}
}
