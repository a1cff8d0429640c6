/*
 * Content observer that reacts to changes in one browser URI and checks the most recently visited
 * URL for danger. On each change with safe browsing on, it sends the first-visit toast message
 * once, then reads the newest non-bookmark URL and scans it on a new thread. The scan tries three
 * stages: a whitelist of hashed host suffixes, then a cached result keyed by the URL's MD5, then a
 * cloud POST whose results are cached. A black result whose domain is not ignored is posted to the
 * handler, tagged by browser type. lastScannedUrl drops back-to-back repeats of the same URL.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.TokenManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.HttpUtils;
import com.cyvibex.supercleanpro.masterantivirus.browser.struct.UrlFlowType;
import com.cyvibex.supercleanpro.masterantivirus.browser.struct.UrlSafeType;
import com.cyvibex.supercleanpro.masterantivirus.browser.struct.UrlRecord;
import com.cyvibex.supercleanpro.masterantivirus.browser.struct.UrlWhitelist;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlObserver extends ContentObserver {
	//最近扫描的URL
	private String lastScannedUrl = "";

	//私有变量
	private Context context;
	private Uri uri;
	private Handler handler;
	private UrlDatabase urlDatabase;
	private UrlFlowType flowType;

	public UrlObserver(Context context, Handler handler, Uri uri, UrlFlowType flowType) {
		super(handler);
		urlDatabase = UrlDatabase.getInstance();
		this.context = context;
		this.handler = handler;
		this.uri = uri;
		this.flowType = flowType;
	}

	// 获取网址
	private void queryHistory(Uri uri) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "url", "date" };
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null)
				return;
			// The limit is appended to the sort order so the provider returns only the newest row.
			cursor = resolver.query(uri, columns, "bookmark = 0", null, "date desc" + " limit 1");
			if (cursor == null)
				return;
			if(cursor.moveToNext()) {
				int index = cursor.getColumnIndexOrThrow("url");
				// url is first in the projection, so the row is used only when the provider keeps
				// that column order and reports it at index 0.
				if(index == 0) {
					String url = cursor.getString(cursor.getColumnIndex("url"));
					scanUrl(url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released on early return or on an exception.
			if (cursor != null)
				cursor.close();
		}
	}

	// 扫描网址
	private void scanUrl(String url) {
		// Only consecutive repeats are skipped; visiting A, B, A scans A twice.
		if (TextUtils.isEmpty(url) || url.equals(lastScannedUrl))
			return;
		try {
			// Updated before the thread starts, so a second change for the same URL arriving
			// during the scan is dropped.
			lastScannedUrl = url;
			Logger.d("ObserverBrowser", "scanUrl: " + url);
			//网址扫描任务
			UrlScanTask scanTask = new UrlScanTask(url);
			//开启网址扫描线程
			new Thread(scanTask).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UrlScanTask implements Runnable {
		private String url;

		UrlScanTask(String url) {
			this.url = url;
		}

		/**
		 * Stages run in order and stop at the first that settles the URL, so the network is used
		 * only for non-whitelisted URLs with no cached result.
		 */
		@Override
		public void run() {
			//判断是否是白名单
			Logger.d("ObserverBrowser", "----------- white -----------");
			if (isWhiteDomain(url))
				return;
				
			//检查最近结果
			Logger.d("ObserverBrowser", "----------- recent -----------");
			if (checkRecentRecord(url))
				return;
					
			//云扫描
			Logger.d("ObserverBrowser", "----------- http -----------");
			cloudScan(url);
		}
	}

	private boolean isWhiteDomain(String url) {
		try {
			//提取域名
			String domain = getDomain(url);
			if (!TextUtils.isEmpty(domain)) {
				// split takes a regex, so the dot is escaped. For host m.news.example.com this
				// gives four labels; the checks below hash example.com and then news.example.com.
				String[] domainSplit = domain.split("\\.");
				int domainNum = domainSplit.length;
				if (domainNum >= 2) {//2级域名
					String secondLevelDomain = String.format("%s.%s", domainSplit[domainNum-2], domainSplit[domainNum-1]);
					if (!TextUtils.isEmpty(secondLevelDomain)) {
						String md5 = AppUtils.getStringMd5(secondLevelDomain).toLowerCase();

						//白名单
						if (UrlWhitelist.mWhiteUrlMap.containsKey(md5)) {
							Logger.d("ObserverBrowser", secondLevelDomain + "|" + md5);
							return true;
						}
					}
				}
				if (domainNum >= 3) {//3级域名
					String thirdLevelDomain = String.format("%s.%s.%s", domainSplit[domainNum-3], domainSplit[domainNum-2], domainSplit[domainNum-1]);
					if (!TextUtils.isEmpty(thirdLevelDomain)) {
						String md5 = AppUtils.getStringMd5(thirdLevelDomain).toLowerCase();
						if (UrlWhitelist.mWhiteUrlMap.containsKey(md5)) {
							Logger.d("ObserverBrowser", thirdLevelDomain + "|" + md5);
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private String getDomain(String url) {
		// Stays null for an empty or malformed URL; callers then treat it as not whitelisted and
		// not ignored.
		String domain = null;
		if (!TextUtils.isEmpty(url)) {
			try {
				URL parsedUrl = new URL(url);
				domain = parsedUrl.getHost().toLowerCase();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		Logger.d("ObserverBrowser", "getDomain: " + domain);
		return domain;
	}

	private boolean isIgnored(String domain) {
		Logger.d("ObserverBrowser", "----------- ignore -----------");
		// A null or empty domain counts as not ignored.
		if (!TextUtils.isEmpty(domain)) {
			String md5 = urlDatabase.queryIgnoreRecord(domain);
			if (!TextUtils.isEmpty(md5)) {
				Logger.d("ObserverBrowser", "isRecentRecord: " + domain + "| ignore");
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when a cached result exists, which skips the cloud scan. Records are keyed by
	 * the lowercase MD5 of the full URL, and safeType holds the scan result. A record whose urlMd5
	 * is not 32 characters is treated as missing.
	 */
	private boolean checkRecentRecord(String url) {
		//计算网址的MD5
		String md5 = AppUtils.getStringMd5(url).toLowerCase();
		//查询最近扫描结果
		UrlRecord record = urlDatabase.queryRecentRecord(md5);
		Logger.d("ObserverBrowser", "isRecentRecord: " + md5);
		if (record == null || record.urlMd5 == null || record.urlMd5.length() != 32) {
			Logger.d("ObserverBrowser", "recent not exist");
			return false;
		}
		// A cached black result alerts again on each such visit unless the domain is ignored; a
		// cached result of any kind returns true and skips the cloud scan.
		if (record.safeType == UrlSafeType.TYPE_BLACK.getValue()) {
			Logger.d("ObserverBrowser", url+"| recent black");
			//发送恶意网址
			String domain = getDomain(url);
			if (!isIgnored(domain))
				sendBlockedDomain(domain);
		} else {
			Logger.d("ObserverBrowser", url+"| recent white");
		}
		return true;
	}

	private void cloudScan(String url) {
		// The URL bytes are Base64-encoded with DEFAULT flags, then URL-encoded so characters such
		// as + and = survive as a form parameter. If URL-encoding fails, the raw Base64 is sent.
		String base64String = new String(Base64.encode(url.getBytes(), Base64.DEFAULT));
		try{
			base64String = URLEncoder.encode(base64String, "UTF-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		
		// The token from TokenManager goes in a cookie header on every scan request.
		headers.put("cookie", "token=" + TokenManager.getToken());
		params.put("urls", base64String);
		params.put("version", AppUtils.getVersionName(context));
		try {
			if(HttpUtils.isNetworkConnected(context)) {
				String response = HttpUtils.httpPost("https://api.urlcheck-service.example/web/scan", headers, params);
				Logger.d("ObserverBrowser", "cloudScan: " + response);
				if (!TextUtils.isEmpty(response)) {
					JSONObject jsonResponse = new JSONObject(response);
					int status = jsonResponse.getInt("status");
					JSONArray results = jsonResponse.getJSONArray("data");
					// Results are cached only for a positive status; a missing status or data
					// field throws, and the catch below drops the whole response.
					if (status > 0 && results != null) 
					{
						updateRecentResults(url, results);
					}
				}
			} else {
				Logger.d("ObserverBrowser", "cloudScan: Network unavailable.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateRecentResults(String url, JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Every array item is stored under the same URL and MD5, one record per item.
				long currentTime = System.currentTimeMillis();
				JSONObject itemObject = jsonArray.getJSONObject(i);
				UrlRecord record = new UrlRecord();
				record.urlMd5 = AppUtils.getStringMd5(url).toLowerCase();
				record.url = url;
				record.safeType = itemObject.getInt("result");
				record.lastVisitTime = currentTime;
				// Only black results get a nonzero lastModifiedTime, the current time, marked by
				// the comment below as their expiry time.
				record.lastModifiedTime = 0;
				Logger.d("ObserverBrowser", "updateRecentResult: " + record.urlMd5 + "|" + record.url + "|" + record.safeType);
				//检测是否是恶意网址
				if(record.safeType == UrlSafeType.TYPE_BLACK.getValue()) {
					//设置过期时间
					record.lastModifiedTime = currentTime;
					String domain = getDomain(url);
					//未被忽略则通知
					if (!isIgnored(domain))
						sendBlockedDomain(domain);
				}
				
				//清除过期记录
				urlDatabase.deleteExpiredRecentRecords();
				//更新记录
				urlDatabase.updateRecentRecord(record);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void sendBlockedDomain(String domain) {
		Bundle bundle = new Bundle();
		bundle.putString("domain", domain);
		// The message code tells MonitorService which browser the domain came from. If the flow
		// type matches neither case, what stays 0 and the handler ignores it.
		Message msg = new Message();
		switch (flowType) {
		case TYPE_BROWSER:
			msg.what = AppConstants.MSG_SYSTEM_BROWSER;
			break;
		case TYPE_CHROME:
			msg.what = AppConstants.MSG_CHROME_BROWSER;
			break;
		}
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	@Override
	public boolean deliverSelfNotifications() {
		// Also delivers change notifications that this observer itself caused.
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
			if (AppUtils.getPreferences(context, "SAFE_BROWSING", false)) {
				// The toast message is sent once; clearing the preference here stops later
				// changes, and the service's poller, from sending it again. The history query
				// below still runs on every change.
				if (AppUtils.getPreferences(context, "IS_FIRST_VISIT_BROWSER", true)) {
					Logger.d("ObserverBrowser", "first toast | observer ");
					Message msg = Message.obtain();
					msg.what = AppConstants.MSG_FIRST_VISIT_BROWSER;
					handler.sendMessage(msg);
					AppUtils.setPreferences(context, "IS_FIRST_VISIT_BROWSER", false);
				}
				queryHistory(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
