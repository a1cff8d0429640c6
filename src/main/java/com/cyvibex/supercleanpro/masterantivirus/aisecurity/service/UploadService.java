/*
 * Drains the scan results ScanService queued in a static shared list and posts them to the cloud
 * scan endpoint in one request. Each result becomes seven @-separated fields ending in a pipe, and
 * the request carries the token as a cookie. The queue is cleared before the post, so results from
 * a failed post are not queued again. Every exception is printed and swallowed.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.TokenManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.FileUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.HttpUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadService extends IntentService {
    
	/**
	 * Process-wide queue, with adds from ScanService and draining here. Its synchronized wrapper
	 * also serves as the lock for the copy-and-clear below.
	 */
	public static List<AppScanResult> uploadList = Collections.synchronizedList(new ArrayList<AppScanResult>());
	
	private PackageManager packageManager = null;
	
	public UploadService() 
	{
		super("UploadService");
	}
	
	/**
	 * Maps "white" to 1, "black" to 2 and anything else, such as "unknown" or "", to 0. The
	 * comparison is case-sensitive.
	 */
	private int toSafeTypeCode(String safeType)
	{
		if (safeType.equals(AppScanResult.SAFE_TYPE_WHITE)) {
			return 1;
		} else if (safeType.equals(AppScanResult.SAFE_TYPE_BLACK)) {
			return 2;
		}
		
		return 0;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
    {
		try
    	{	
	    	packageManager = getPackageManager();
	    	List<AppScanResult> uploadTempList = new ArrayList<AppScanResult>();
	    	
	    	if (uploadList.size() <= 0) {
	        	return;
	        }
	    	
	    	// Works on a copy and empties the shared list, so each queued result is taken from the
	    	// queue once. The list's lock keeps an add from falling between the copy and the clear.
	    	synchronized (uploadList) {
	    		uploadTempList.addAll(uploadList);
	    		uploadList.clear();
	    	}
	    	
	    	StringBuilder paramList = new StringBuilder();
	    	for (AppScanResult scanResult : uploadTempList) 
	    	{
	    		Logger.e(scanResult.uploadStatus + "   " + scanResult.safeType);
	    		
	    		// Status 1 puts the type code in the white column, and any status other than 0 or
	    		// 1 puts it in black. Status 0 leaves both at 0. For example, status 2 with
	    		// safeType "black" gives black=2 and white=0.
	    		int black = 0;
	    		int white = 0;
	    	
	    		if (scanResult.uploadStatus == 0) {
	    			toSafeTypeCode(scanResult.safeType);
 	    		} else if (scanResult.uploadStatus == 1) {
	    			white = toSafeTypeCode(scanResult.safeType);
	    		} else {
	    			black = toSafeTypeCode(scanResult.safeType);
	    		}
	    		
	    		scanResult.md5 = AppUtils.getFileMd5(scanResult.filePath);
	    		// A result whose file MD5 comes back null is left out of the request.
	    		if (scanResult.md5 != null) 
		    	{
			    	String versionCode;
			    	try {
			    		versionCode = "" + packageManager.getPackageInfo(scanResult.packageName, 0).versionCode;
			    	} catch (Exception e) {
			    		// A package that is not installed is left out; the rest of the batch still goes.
			    		continue;
			    	}
			    	
			    	// A record looks like
			    	// md5@package@certificate@versionCode@fileSize@black@white|, and the records
			    	// are joined with no other separator, so the string ends in a pipe.
			    	paramList.append(String.format("%s@%s@%s@%s@%s@%s@%s|", scanResult.md5, scanResult.packageName, scanResult.certificate, 
			    			   versionCode, FileUtils.getFileSize(scanResult.filePath), black, white));
	    		}
	    	}
	    	
	    	Map<String, String> headerList = new HashMap<String, String>();
	    	Map<String, String> paramListMap = new HashMap<String, String>();
	    	
	    	headerList.put("cookie", "token=" + TokenManager.getToken());
	    	paramListMap.put("list", paramList.toString());
	    	
	    	Logger.e(paramList.toString());
	    	Logger.e(HttpUtils.httpPost("https://api.service.example/cloud/scan", headerList, paramListMap));
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
	}
}
