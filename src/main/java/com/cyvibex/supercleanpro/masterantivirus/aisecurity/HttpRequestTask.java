/*
 * Runs one HTTP request off the main thread through AsyncTask. doInBackground takes its first
 * argument as RequestParams and passes it to executeRequest. executeRequest adds the token cookie
 * and the app fields, wraps every param into one JSON string under "data", and sends it by GET or
 * POST.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import android.os.AsyncTask;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestTask extends AsyncTask{
    public static class RequestParams{
        public String url;
        public int method;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, String> params = new HashMap<>();

        public RequestParams(String url,int method){
            this.url = url;
            this.method = method;
        }
    }


    /**
     * Changes the caller's RequestParams: the cookie header and the package, versioncode and lang
     * params overwrite any values the caller set. Only job_params[0] is used.
     */
    protected String executeRequest(RequestParams ... job_params) {

        String response = null;
        JSONObject data = new JSONObject();
        final RequestParams params = job_params[0];
        // getToken can return null, which string concatenation turns into "token=null".
        params.headers.put("cookie", "token=" + TokenManager.getToken());
        params.params.put("package", AppConstants.sPackageName);
        params.params.put("versioncode", String.valueOf((AppConstants.sVersionCode)));
        params.params.put("lang", AppConstants.sLanguage);

        for (String key : params.params.keySet()){
            try {
                data.put(key, params.params.get(key));
            } catch (JSONException e) {
                continue;
            }
        }

        Map<String, String> postParams = new HashMap<>();
        postParams.put("data",data.toString());
        // An unrecognised method leaves response null, and that null is returned.
        switch (params.method) {
            case AppConstants.HTTP_METHOD_GET:
                response = HttpUtils.httpGet(params.url, params.headers, postParams);break;
            case AppConstants.HTTP_METHOD_POST:
                response = HttpUtils.httpPost(params.url, params.headers, postParams);break;
        }

        return response;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return executeRequest((RequestParams) objects[0]);
    }
}
