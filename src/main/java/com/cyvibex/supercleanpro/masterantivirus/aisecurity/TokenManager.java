/*
 * Fetches and caches the server token that AIScanner and HttpRequestTask send as a cookie.
 * getToken builds a body from deviceId and the current time, encodes it with encodeWithKey, posts
 * it to URL_TOKEN, and reuses the result for 20 minutes. init should run first; otherwise deviceId
 * stays empty. All state is static and shared by the whole process.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.HttpUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {
    private static String deviceId="";
    private static String token = null;
    private static long tokenTime = 0;

    private static String buildAuthBody() {
        long current_time_sec = System.currentTimeMillis()/1000;
        return String.format("{\"DeviceId\"" + ":" + "\"%s\"" + "," + "\"TimeStamp\"" + ":" + "\"%d\"" + "}",
                deviceId, current_time_sec);
    }

    /**
     * Returns null unless the reply parses and has status 1; in that case the token is the info
     * field.
     */
    private static String decodeToken(String response) {
        JSONObject json = null;
        String token = null;
        try {
            json = new JSONObject(response);
            int status = json.getInt("status");
            if (status == 1) {
                token = json.getString("info");
            }
        } catch (JSONException e) {
            Logger.e("antivirus","Authorize decodeJsonResult JSONException",e);
        }

        return token;
    }

    /**
     * The output is twice the message length: byte 2i is key byte j and byte 2i+1 is the message
     * byte XORed with it, with j cycling over the lowercase md5 hex of ksrc. xorBytes then XORs
     * the whole array again with that same hex, so a 3-byte message gives 6 bytes.
     */
    private static byte[] encodeWithKey(String msg,String ksrc){
        ksrc=AppUtils.getStringMd5(ksrc).toLowerCase();
        byte[] k=ksrc.getBytes();
        byte[] src=msg.getBytes();
        byte[] encoded=new byte[src.length<<1];
        for(int i=0,j=0;i<src.length;i++,j++){
            if(j==k.length){
                j=0;
            }
            encoded[i<<1]=k[j];
            encoded[(i<<1)+1]=(byte) (src[i] ^ k[j]);
        }
        return xorBytes(encoded,ksrc.getBytes());
    }

    private static byte[] xorBytes(byte[] src,byte[] k){
        byte[]xored=new byte[src.length];
        for(int i=0,j=0;i<src.length;i++,j++){
            if(j==k.length){
                j=0;
            }
            xored[i]=(byte)(src[i] ^ k[j]);
        }
        return xored;
    }

    public static String getToken() {
        // Refetches when no token is held or the last fetch was more than 1200*1000 ms (20
        // minutes) ago; a decode failure stores null, so the next call tries again.
        if (token == null || (System.currentTimeMillis() - tokenTime) > (1200*1000)) {
            String authKey = "YOUR_AUTH_KEY";
            final byte[] postBody = encodeWithKey(buildAuthBody(), authKey);
            String response = HttpUtils.httpPost(AppConstants.URL_TOKEN, null, new HashMap<String, String>(){
                {
                    put("GetToken", new String(postBody));
                }
            });

            // A failed request returns null without touching the cached token or its time.
            if (null == response) {
                return null;
            }

            token = decodeToken(response);
            tokenTime = System.currentTimeMillis();
        }

        return token;
    }

    public static void init(Context ctx) {
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager, deviceId stays empty and later auth bodies carry an empty
        // DeviceId.
        if (null == tm) {
            Logger.e("antivirus","TelephonyManager Null");
        } else {
            deviceId= tm.getDeviceId();
            Logger.d("antivirus","sDeviceId:" + deviceId);
        }
    }
}
