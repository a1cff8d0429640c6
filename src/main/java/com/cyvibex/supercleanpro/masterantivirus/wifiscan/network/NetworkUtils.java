package com.cyvibex.supercleanpro.masterantivirus.wifiscan.network;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {
	public static void download(String pUrl) {
		try {
		    URL url = new URL( pUrl);
		    URLConnection conection = url.openConnection();
		    conection.setUseCaches(false);
		    conection.setConnectTimeout(2000);
		    conection.setReadTimeout(10000);
		    // getResponseCode already sends the request, so connect() below has no further effect.
		    if(((HttpURLConnection) conection).getResponseCode() == HttpURLConnection.HTTP_OK)
		    {
		    	conection.connect();
			    InputStream input = conection.getInputStream();
			    // Reads the whole body and discards it; I/O failures are only printed.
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
		String[] norms = new String[]{"Kbps", "Mbps"};
		
		for (int i = 0; i < norms.length; i++) {
			if(speed < 1000)
			{
				Pair<String, String> pair = Pair.create(String.format("%.2f ", speed), norms[i]);
				return pair.first + pair.second;
			}
			// Example: 1500 becomes 1.50 Mbps; 1000000 or more falls through to "0Kbps".
			speed = speed / 1000;
		}
		
		return "0Kbps";
	}
}
