/*
 * Handles one click report per intent on IntentService's worker thread. With a network, it sends
 * the stored clicks plus the new one as a single list parameter, with the token in a cookie
 * header. Without a network, or when the post returns null, it stores the new click in
 * GameClickDatabase for a later attempt.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.TokenManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportService extends IntentService {

	private final String baseUrl = "https://api.report-cloud.example";
	private final String cloudAppsUrl = baseUrl + "/cloud/apps";

	public final static String CLICK_PACKAGE_NAME = "CLICK_PACKAGE_NAME";
	public final static String CLICK_TYPE = "CLICK_TYPE";

	/**
	 * Joins records as package@type@time separated by "|", e.g. (a,x,1) and (b,y,2) give
	 * "a@x@1|b@y@2"; an empty list gives null.
	 */
	private String serializeRecords(List<ClickRecord> records) {
		String result = null;
		for (ClickRecord record : records) {
			if (result != null) {
				result += "|" + record.getPackageName() + "@"
						+ record.getType() + "@" + record.getClickTime();
			} else {
				result = record.getPackageName() + "@" + record.getType() + "@"
						+ record.getClickTime();
			}
		}
		return result;
	}

	public ReportService() {
		super("ReportService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			List<ClickRecord> records = new ArrayList<ClickRecord>();
			String strList = null;

			// 有网时
			if (HttpUtils.isNetworkConnected(this)) {
				// The count check skips loading when the table is empty; a failed count also reads
				// as 0, which leaves the list empty.
				if (GameClickDatabase.getInstance().countRows("GAME_CLICK") > 0) {
					records = GameClickDatabase.getInstance().loadRecords();
				}
				// The list always ends with the new click, so the serialized string is never null
				// here.
				records.add(new ClickRecord(extras
						.getString(ReportService.CLICK_PACKAGE_NAME), extras
						.getString(ReportService.CLICK_TYPE), System
						.currentTimeMillis()));
				strList = serializeRecords(records);
			

				Map<String, String> headers = new HashMap<String, String>();
				Map<String, String> params = new HashMap<String, String>();
				headers.put("cookie", "token="+TokenManager.getToken()); 
				params.put("list", strList);

				// A failed post keeps the new click, as an offline one is kept.
				if (HttpUtils.httpPost(cloudAppsUrl, headers, params) == null) {
					// addRecord stamps its own current time, so the stored time can differ from
					// the one in the list just sent.
					GameClickDatabase.getInstance().addRecord(extras.getString(CLICK_PACKAGE_NAME), extras.getString(CLICK_TYPE));
				}
			} else {
				// 无网时，将数据存在数据库，有网时再发送
				GameClickDatabase.getInstance().addRecord(
						extras.getString(ReportService.CLICK_PACKAGE_NAME),
						extras.getString(ReportService.CLICK_TYPE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
