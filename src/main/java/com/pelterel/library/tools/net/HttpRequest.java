/*
 * Opens a GET or POST connection with the configured timeouts and any request headers, and returns
 * the response body stream only for status 200; the defaults are a 1,000 ms connect timeout and a
 * 30,000 ms read timeout.
 */
package com.pelterel.library.tools.net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpRequest {
  private HttpRequest.METHOD method;
  private String url;
  private Map<String, String> defaultHeaders;
  private Map<String, String> requestHeaders;
  private int connectTimeout;
  private int readTimeout;

  public HttpRequest(String url, HttpRequest.METHOD method) {
    this.method = method;
    this.url = url;
    this.defaultHeaders = null;
    // Nothing in this class fills requestHeaders, so the header loop in openStream is skipped.
    this.requestHeaders = null;
    this.connectTimeout = 1000;
    this.readTimeout = 30000;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public InputStream openStream() throws Exception {
    HttpURLConnection conn = (HttpURLConnection)(new URL(this.url)).openConnection();
    // The enum constant name is the HTTP method string; for example, POST gives "POST".
    conn.setRequestMethod(this.method.name());
    if(this.requestHeaders != null && !this.requestHeaders.isEmpty()) {
      Iterator<Entry<String, String>> entry = this.requestHeaders.entrySet().iterator();

      while(entry.hasNext()) {
        Entry<String, String> header = entry.next();
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
    }

    conn.setConnectTimeout(this.connectTimeout);
    conn.setReadTimeout(this.readTimeout);
    // getResponseCode sends the request and waits within the timeouts; network failures propagate
    // to the caller as exceptions.
    int code = conn.getResponseCode();
    switch(code) {
      case HttpURLConnection.HTTP_OK:
        return conn.getInputStream();
      // Any other status, even 204, disconnects and returns null, so callers must check for null;
      // on 200 the caller owns the stream and must close it.
      default:
        conn.disconnect();
        return null;
    }
  }

  public static enum METHOD {
    GET,
    POST;
  }
}
