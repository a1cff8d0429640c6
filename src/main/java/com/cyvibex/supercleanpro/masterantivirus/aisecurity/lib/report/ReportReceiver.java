/*
 * Forwards each received broadcast's extras to ReportService in an explicit service intent.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

public class ReportReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.e("get receiver");
		try {
			// 将广播参数转交给Service处理
			Intent i = new Intent(context, ReportService.class);
			i.putExtras(intent.getExtras());
			// Any exception is printed and that report is dropped, since nothing retries it.
			context.startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
