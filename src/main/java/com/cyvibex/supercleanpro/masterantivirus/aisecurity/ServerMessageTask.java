/*
 * Parses a server response as JSON and, when code is "1" and both url and msg are non-empty, shows
 * a dialog whose Yes button opens that url. The context must be an Activity, because it is cast to
 * check isFinishing; a failed cast is caught and logged like a parse error.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog.CustomDialog;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import org.json.JSONObject;

/**
 * Request server message task.
 */

public class ServerMessageTask extends HttpRequestTask {
	
	private Context context = null;
	private String reportUrl = null;
	private String message = null;
	
	/**
	 * Reads reportUrl only when clicked, so it uses the value stored by the latest handleResponse.
	 */
	private DialogInterface.OnClickListener openUrlListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(reportUrl)));
		}
	};
	
	public ServerMessageTask(Context context) {
		this.context = context;
	}
	
	protected void handleResponse(String response) {
		Logger.d("antivirus", "report:" + response);
		if (response != null) {
			try {
				JSONObject jo = new JSONObject(response);
				String code = jo.getString("code");
				// getString throws when a key is missing; the catch below logs it, and no dialog
				// appears.
				reportUrl = jo.getString("url");
				message = jo.getString("msg");
				if (code.equals("1") && reportUrl != null && message != null && !reportUrl.equals("") && !message.equals("")) {
					CustomDialog dialog = new CustomDialog(context);
					dialog.setTitle("Security Antivirus Master 2018");
					dialog.setMessage(message);
					dialog.setPositiveButton("Yes", openUrlListener);
					dialog.setNegativeButton("No", null);
					if(!((Activity)context).isFinishing())
						dialog.show();
				}
			} catch (Exception ex) {
				Logger.e("antivirus", "", ex);
			}
		}
	}

	@Override
	protected void onPostExecute(final Object result) {
		// The result is cast to String here, outside the try, so a non-String result throws.
		handleResponse((String) result);
	}
	
}
