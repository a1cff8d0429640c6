/*
 * Network helpers: download fetches a URL and reads its body only to discard it, and makeSpeed
 * formats a Kbps figure with Kbps or Mbps units.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.network;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {
	/**
	 * Blocks for up to 2 s connecting and 10 s per read; any I/O failure is printed and swallowed,
	 * so callers never learn the outcome.
	 */
	public static void download(String address) {
		try {
		    URL url = new URL(address);
		    URLConnection connection = url.openConnection();
		    connection.setUseCaches(false);
		    connection.setConnectTimeout(2000);
		    connection.setReadTimeout(10000);
		    // The cast requires an HTTP or HTTPS address; the body is read only on a 200 response.
		    if(((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK)
		    {
		    	connection.connect();
			    InputStream input = connection.getInputStream();
			    try {
			        // drain the response body
			        byte[] array = new byte[1024];
			        while (input.read(array) != -1) ;
			    } finally {
			        input.close();
			    }
		    }
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	

	public static String makeSpeed(double speed)
	{
		String[] units = new String[]{"Kbps", "Mbps"};
		
		for (int i = 0; i < units.length; i++) {
			if(speed < 1000)
			{
				// Two decimals in the default locale, so 999.999 still passes the check and prints
				// "1000.00 Kbps".
				Pair<String, String> pair = Pair.create(String.format("%.2f ", speed), units[i]);
				return pair.first + pair.second;
			}
			// Example: 1500 becomes 1.50 Mbps; 1000000 or more falls through to "0Kbps".
			speed = speed / 1000;
		}
		
		return "0Kbps";
	}
}
