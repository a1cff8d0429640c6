package com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.net;

import android.net.Uri;

import com.pelterel.library.tools.net.DelegatingHostnameVerifier;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Builds one HTTPS request. GET parameters are appended to the URL as a query string. POST
 * parameters are written to the body as form data.
 */
public class UrlRequest {

    public enum REQUEST_METHOD {
        METHOD_GET, METHOD_POST
    }

    protected String url, host;

    protected Map<String, String> params;

    protected REQUEST_METHOD method;

    protected Map<String, String> headers;

    protected int connectTimeout = 5000, readTimeout = 30000;

    protected String scheme;

    /**
     * The scheme is read once, from the URL given here. Query text that setParams adds later does
     * not change it.
     */
    public UrlRequest(String url, REQUEST_METHOD method) throws Exception {
        this.url = url;
        this.method = method;
        this.scheme = Uri.parse(this.url).getScheme();
    }

    private void configure(HttpsURLConnection conn) {
        // The hostname verifier is replaced only for https with a host set; otherwise the
        // connection keeps its default.
        if (scheme.equals("https") && host != null) {
            conn.setHostnameVerifier(new DelegatingHostnameVerifier(host));
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /*except code 200,will return null*/
    private InputStream doGet() throws Exception {
        HttpsURLConnection conn = openConnection();

        conn.setRequestMethod("GET");
        configure(conn);

        /*check the http status code,if the code is not 200,will return null */
        int code = conn.getResponseCode();
        return (code == 200 ? conn.getInputStream() : null);
    }

    /*except code 200,will return null*/
    private InputStream doPost() throws Exception {
        HttpsURLConnection conn = openConnection();
        conn.setRequestMethod("POST");
        configure(conn);

        // With no params, nothing is written to the body.
        if (params != null) {
            conn.getOutputStream().write(encodeParams(params).getBytes());
        }

        /*check the http status code,if the code is not 200,will return null */
        int code = conn.getResponseCode();
        Logger.e(url + "   " + code + " " + StreamReader.readInputStream(conn.getErrorStream()));
        return (code == 200 ? conn.getInputStream() : null);
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order. Only values are URL-encoded, as
     * UTF-8, so {a: "x y"} gives "a=x+y". If encoding fails, the raw value is kept. A null map
     * gives null, an empty one "".
     */
    private String encodeParams(Map<String, String> params) {
        String resultValue = null;
        StringBuffer buffer = null;
        if (params != null) {
            for (String param : params.keySet()) {
                String v = params.get(param);
                try {
                    v = URLEncoder.encode(v, "UTF-8");
                } catch (Exception e) {
                }
                if (buffer == null) {
                    buffer = new StringBuffer();
                } else {
                    buffer.append("&");
                }
                buffer.append(param).append("=").append(v);
            }

            resultValue = buffer == null ? "" : buffer.toString();
        }
        return resultValue;
    }

    private HttpsURLConnection openConnection() throws Exception {
        URL url = new URL(this.url);
        // The cast needs an https URL; any other scheme throws ClassCastException here.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        // Only POST writes a body; output on a GET would make Android send it as POST.
        conn.setDoOutput(method == REQUEST_METHOD.METHOD_POST);
        conn.setDoInput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    /**
     * Any method other than METHOD_POST, including null, is sent as GET.
     */
    public InputStream execute() throws Exception {
        if (method == REQUEST_METHOD.METHOD_POST) {
            return doPost();
        } else {
            return doGet();
        }

    }

    /**
     * For GET, each call appends another '?query' to the URL, so call it once. A null or empty map
     * leaves the URL unchanged.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;

        if (this.params == null || this.params.isEmpty()) {
            return;
        }

        this.params = params;
        if (this.method == REQUEST_METHOD.METHOD_GET) {
            StringBuffer requestUrlBuf = new StringBuffer(url);
            String paramString = encodeParams(params);
            if (paramString != null) {
                requestUrlBuf.append("?").append(paramString);
            }
            this.url = requestUrlBuf.toString();
        }
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
