/*
 * Scans a list of apps for malware in up to three stages and reports progress through a listener.
 * When the network is up, scan() runs checkCertificates, then cloudScan, then localScan. Each
 * stage gets the list the previous one left over and a slice of the caller's progress range.
 * Offline, only localScan runs, over the whole range. Apps the server marks white or black are
 * queued on UploadService.uploadList and dropped from the list, apps the local engine flags are
 * marked black in place, and virusCount and the cancelled flag are shared by all stages.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import android.content.Context;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.service.UploadService;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.HttpUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.ScanVirusProxy;
import com.tencent.tav.TavScanner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AIScanner {
    /**
     * Does nothing by default; both constructors substitute it for a null callback, so every stage
     * can call onProgress without a null check.
     */
    public static class ProgressListener{
        public void onProgress(float percentage,int virusCount){}
    }

    /**
     * Each logStep reports the milliseconds since construction or since the previous logStep, then
     * restarts the clock, so consecutive calls time consecutive steps.
     */
    private class StepTimer {
        private long startTime = 0;

        public StepTimer() {
            this.startTime = System.currentTimeMillis();
        }

        public void logStep(String step) {
            try {
                Logger.d("ScanTime",String.format("%s:%d",step,System.currentTimeMillis()-startTime));
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.startTime = System.currentTimeMillis();
        }
    }
    /**
     * volatile so a cancel() from another thread is seen by the loops in cloudScan and localScan;
     * checkCertificates never reads it and always runs its request to the end.
     */
    private volatile  boolean cancelled = false;
    private Context context = null;
    private ProgressListener callback = null;
    /**
     * Accumulates over every stage and is never reset, so calling scan() twice on one instance
     * reports the sum of both runs.
     */
    private int virusCount = 0;

    /**
     * Null with the two-argument constructor; every use below is guarded by a null check.
     */
    private ScanVirusProxy scanProxy = null;

    public AIScanner(Context ctx,ProgressListener cb) {
        context = ctx;
        if(cb == null) {
            callback = new ProgressListener();
        } else {
            callback = cb;
        }
    }

    public AIScanner(Context ctx,ProgressListener cb, ScanVirusProxy proxy) {
        context = ctx;
        scanProxy = proxy;
        if(cb == null) {
            callback = new ProgressListener();
        } else {
            callback = cb;
        }
    }

    // Derives a name from four hex chunks of the md5 (or the certificate when the md5 is empty)
    private String buildVirusName(AppScanResult result) {
        StringBuilder nameBuilder = new StringBuilder();
        String key = result.md5;
        if(key.length() == 0) {
            key = result.certificate;
        }

        try {
            // i takes 0, 8, 16 and 24, and each substring takes 7 hex characters, so the key needs
            // at least 31 characters; a chunk "000000f" parses to 15 and appends (char)(97+15),
            // which is 'p'.
            for(int i=0; i<32; i=i+8) {
                int char_code = Integer.parseInt(key.substring(i,i+7).toLowerCase(),16);
                nameBuilder.append((char)(97 + char_code % 26));
            }
            key = "Trojan.Android.hbagent." + nameBuilder.toString();
        } catch (Exception err) {
            Logger.e("AIScanner","",err);
            key = "Trojan.Android.hbagent.xxxx";
        }

        return key;
    }

    /**
     * A result counts only when the engine gave a virus name and the type is one of the four
     * listed; any other type is treated as clean.
     */
    private boolean isVirusDetected(TavScanner scanner) {
        if (scanner.GetVirusName() != null) {
            int virusType = scanner.GetVirusType();
            if (virusType == 1 ||
                    virusType == 4 ||
                    virusType == 5 ||
                    virusType == 7) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends every app's certificate@package key to URL_CERT in one request and removes the apps
     * the server classifies from a copy of the input, which it returns; the input list itself is
     * not changed.
     */
    private List<AppScanResult> checkCertificates(List<AppScanResult> results, float beginPercentage, float endPercentage) {
        StepTimer timer = new StepTimer();
        List<AppScanResult> outResults = new LinkedList<>();
        outResults.addAll(results);

        float percentageFix = endPercentage - beginPercentage;
        // Keyed by lowercase certificate plus package, so two apps with the same key collapse to
        // the last one; only that one gets a verdict, and the others stay in outResults.
        Map <String, AppScanResult> mapResult = new HashMap<>();

        StringBuilder certsBuilder = new StringBuilder();
        for (AppScanResult result : results) {
            String key = String.format("%s@%s",result.certificate.toLowerCase(),result.packageName);
            mapResult.put(key,result);
            certsBuilder.append(key + "|");
        }

        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("cookie", "token=" + TokenManager.getToken());
        params.put("list",certsBuilder.toString());
        JSONObject certsJsonObj = null;

        String response=null;

        // Progress is simulated around the single blocking request: for a slice of 0 to 20 it
        // reports 4 before the request, 16 after it and 20 at the end.
        callback.onProgress(beginPercentage+0.2f*percentageFix, virusCount);
        try {
            timer.logStep("certificateScan make query param");
            response = HttpUtils.httpPost(AppConstants.URL_CERT, headers, params);
            timer.logStep("certificateScan Post");
            Logger.d("AIScanner","certificateScanResult:" + response);
            certsJsonObj = new JSONObject(response);
            timer.logStep("certificateScan JSONObject");
        } catch ( Exception e) {
            Logger.e("AIScanner","",e);
        }

        callback.onProgress(beginPercentage+0.8f*percentageFix, virusCount);

        // On a network or parse failure every app passes unchanged to the next stage.
        if (certsJsonObj==null) {
            callback.onProgress(endPercentage,virusCount);
            return outResults;
        }

        Iterator<Map.Entry<String,AppScanResult> > iter = mapResult.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String,AppScanResult> entry = iter.next();
            try {
                AppScanResult result = entry.getValue();
                // A key missing from the response throws a JSONException, caught below, so that
                // app gets no verdict and stays in the list.
                result.safeType = certsJsonObj.getString(entry.getKey());
                Logger.e("Virus", "cert: " + result.toString());
                if (result.safeType.equals(AppScanResult.SAFE_TYPE_WHITE)) {
                    // uploadStatus 0 marks results decided by certificate; cloudScan sets 1 on its
                    // own results.
                    result.uploadStatus = 0;
                    UploadService.uploadList.add(result);
                    outResults.remove(result);
                } else if (result.safeType.equals(AppScanResult.SAFE_TYPE_BLACK)) {
                    result.virusName = buildVirusName(result);
                    virusCount += 1;
                    result.uploadStatus = 0;
                    UploadService.uploadList.add(result);
                    outResults.remove(result);
                }
            }  catch (Exception e) {
                Logger.e("AIScanner","",e);
            }
        }
        timer.logStep("certificateScan make result");
        callback.onProgress(endPercentage,virusCount);
        return outResults;
    }

    /**
     * Hashes each remaining file, sends md5@certificate@package entries to URL_SCAN and, as
     * checkCertificates does, queues and removes the results the server marks white or black.
     */
    private List<AppScanResult> cloudScan(List<AppScanResult> results, float beginPercentage, float endPercentage) {
        StepTimer timer = new StepTimer();
        List<AppScanResult> outResults = new LinkedList<>();
        outResults.addAll(results);

        if (outResults.size() == 0) {
            callback.onProgress(endPercentage,virusCount);
            return outResults;
        }

        float percentageFix = endPercentage - beginPercentage;

        float counter = 0;
        StringBuilder scanListBuilder = new StringBuilder();
        for (AppScanResult result : results) {
            // A cancel here returns the list with nothing removed and skips the final onProgress.
            if (cancelled) {
                return outResults;
            }
            result.md5 = AppUtils.getFileMd5(result.filePath);
            counter += 1;
            // Hashing fills 90 percent of the slice in proportion to files done: for a slice of 20
            // to 50 with 3 files, the first file reports 20+0.9*30*(1/3) = 29.
            callback.onProgress(beginPercentage+0.9f*percentageFix*((counter) / results.size()),virusCount);
            // Files whose md5 is null are left out of the query; in the second loop their null md5
            // throws, is caught, and they stay in the list for localScan.
            if (result.md5!=null) {
                scanListBuilder.append(String.format("%s@%s@%s|",result.md5, result.certificate, result.packageName));
            }
        }

        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("cookie", "token=" + TokenManager.getToken());
        params.put("list",scanListBuilder.toString());
        JSONObject md5JsonObj = null;

        String response = null;

        try {
            timer.logStep("cloudScan calculate md5");
            response = HttpUtils.httpPost(AppConstants.URL_SCAN, headers, params);
            timer.logStep("cloudScan Post");
            Logger.e("cloudScanResult:" + response);
            md5JsonObj = new JSONObject(response);
            timer.logStep("cloudScan JSONObject");
        } catch (Exception e) {
            Logger.e("AIScanner","",e);
        }

        if (md5JsonObj==null) {
            callback.onProgress(endPercentage,virusCount);
            return outResults;
        }

        callback.onProgress(beginPercentage+0.95f*percentageFix, virusCount);

        for (AppScanResult result : results)
        {
            if (cancelled) {
                return outResults;
            }
            try {
                result.safeType = md5JsonObj.getString(result.md5.toLowerCase());
                Logger.e("Virus", "cloud: "+result.toString());
                if (result.safeType.equals(AppScanResult.SAFE_TYPE_WHITE)) {
                    result.uploadStatus = 1;
                    UploadService.uploadList.add(result);
                    outResults.remove(result);
                } else if (result.safeType.equals(AppScanResult.SAFE_TYPE_BLACK)) {
                    result.virusName = buildVirusName(result);
                    virusCount += 1;
                    result.uploadStatus = 1;
                    UploadService.uploadList.add(result);
                    outResults.remove(result);
                }
            } catch (Exception e) {
                Logger.e("AIScanner","",e);
            }
        }
        timer.logStep("cloudScan make result");
        callback.onProgress(endPercentage,virusCount);
        return outResults;
    }

    /**
     * Runs the on-device engine over each file path; detections are written into the result
     * objects, which stay in the caller's list and are not queued for upload.
     */
    private void localScan(List<AppScanResult> results, float beginPercentage, float endPercentage) {
        if (results.size() == 0) {
            return;
        }

        float percentageFix = endPercentage - beginPercentage;

        TavScanner scanner = new TavScanner();
        scanner.SetConfig(4, 0x0006);
        scanner.SetConfig(5, 8);
        scanner.SetConfig(8, 1);
        scanner.SetConfig(10, 0x000C);
        // A non-zero return from Init skips the loop, so this stage scans no files and reports no
        // progress.
        int ret = scanner.Init(context);
        float counter = 0;
        if (ret == 0) {
            for (AppScanResult appResult : results) {
                // ScanAppDone is called before each file, including the file at which a cancel is
                // noticed.
                if (scanProxy != null){
                    scanProxy.ScanAppDone();
                }
                if (cancelled) {
                    // Unit is called on both exits, so the engine is released even when the scan
                    // is cancelled.
                    scanner.Unit();
                    return;
                }
                scanner.Scan(appResult.filePath);
                counter += 1;
                callback.onProgress(beginPercentage+percentageFix*(counter / results.size()), virusCount);
                if (isVirusDetected(scanner)) {
                    // Replaces the certificate read earlier with the engine's value.
                    appResult.certificate = scanner.GetCertSha1();
                    appResult.dexSha1 = scanner.GetDexSh1();
                    appResult.virusName = scanner.GetVirusName();
                    appResult.safeType = AppScanResult.SAFE_TYPE_BLACK;
                    virusCount += 1;
                }
            }
            scanner.Unit();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Splits [beginPercentage, endPercentage] into 20, 30 and 50 percent slices for the three
     * online stages, so 0 to 100 gives 0–20, 20–50 and 50–100. It always ends with
     * onProgress(endPercentage), even after a cancel.
     */
    public void scan(List<AppScanResult> results, float beginPercentage, float endPercentage) {
        long startTime = -1;
        long fileCount = -1;

        float percentageFix = endPercentage - beginPercentage;
        if (scanProxy!=null){
            scanProxy.ScanStart();
        }

        // Holds the input size and, once the stages finish, virusCount; it is passed to the call
        // after the stages.
        Map<String, String> data=new HashMap<>();
        data.put("scanDemoNumber",""+results.size());

        if (HttpUtils.isNetworkConnected(context)) {
            startTime = System.currentTimeMillis();
            fileCount = results.size();
            results = checkCertificates(results, beginPercentage, beginPercentage + 0.2f * percentageFix);
            // The average is a float division, so an empty list logs NaN or Infinity instead of
            // throwing.
            Logger.d("ScanTime", String.format("certificateScan(%d):%d , average:%f",
                    fileCount, (System.currentTimeMillis() - startTime), (float)(System.currentTimeMillis() - startTime)/(fileCount)));
            startTime = System.currentTimeMillis();
            fileCount = results.size();
            // Receives only the apps the certificate check left undecided.
            results = cloudScan(results,
                                beginPercentage + 0.2f * percentageFix,
                                 beginPercentage + 0.5f * percentageFix);
            Logger.d("ScanTime", String.format("cloudScan(%d):%d , average:%f",
                    fileCount, (System.currentTimeMillis() - startTime), (float)(System.currentTimeMillis() - startTime)/(fileCount)));
            startTime = System.currentTimeMillis();
            fileCount = results.size();
            if (scanProxy!=null){
                scanProxy.LocalScanNum((int)fileCount);
            }
            localScan(results, beginPercentage + percentageFix * 0.5f, endPercentage);
            Logger.d("ScanTime", String.format("localScan(%d):%d , average:%f",
                    fileCount, (System.currentTimeMillis() - startTime), (float)(System.currentTimeMillis() - startTime)/(fileCount)));
        } else {
            startTime = System.currentTimeMillis();
            fileCount = results.size();
            if (scanProxy!=null){
                scanProxy.LocalScanNum((int)fileCount);
            }
            localScan(results, beginPercentage, endPercentage);
            Logger.d("ScanTime", String.format("localScan(%d):%d , average:%f",
                    fileCount, (System.currentTimeMillis() - startTime), (float)(System.currentTimeMillis() - startTime)/(fileCount)));
        }

        data.put("virusNumber",""+virusCount);

        com.tencent.beacon.event.a.a("scanVirus",true,-1,-1,data,false,false);
        callback.onProgress(endPercentage, virusCount);
    }
}
