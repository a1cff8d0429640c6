/*
 * Wraps UrlRequest to run GET and POST calls that return the whole response body as a string, and
 * checks whether a network connection is active. Both request methods return null when building,
 * sending or reading the request throws, and log the exception through Logger.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.net.StreamReader;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.net.UrlRequest;

import java.io.InputStream;
import java.util.Map;

public class HttpUtils {

    public static String httpGet(String url, Map<String, String> headers, Map<String,String> params){
        String result = null;
        try{
            UrlRequest request = new UrlRequest(url, UrlRequest.REQUEST_METHOD.METHOD_GET);
            request.setParams(params);
            request.setHeaders(headers);

            InputStream in = request.execute();
            result = StreamReader.readInputStream(in);
            // Logs the full response body at error level after every GET that completes.
            Logger.e("-------httpGet-------","-----------------" + result);
        }catch (Exception e){
            Logger.e("antivirus", "httpGet Exception", e);
        }
        return result;
    }

    public static String httpPost(String url, Map<String, String> headers, Map<String,String> params){
        String result = null;
        try{
            UrlRequest request = new UrlRequest(url, UrlRequest.REQUEST_METHOD.METHOD_POST);
            request.setParams(params);
            request.setHeaders(headers);
            InputStream in = request.execute();
            result = StreamReader.readInputStream(in);

        }catch (Exception e){
            Logger.e("antivirus", "httpPost Exception", e);
        }
        return result;
    }


    /**
     * Looks only at the active network: returns false when there is none, and otherwise whether
     * that network is connected. Reading network state needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkConnected(Context context){
        ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo=manager.getActiveNetworkInfo();
        if (null != activeInfo) {
            return  activeInfo.isConnected();
        }else{
            return false;
        }
    }
}
