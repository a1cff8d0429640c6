/*
 * Drains an input stream into memory in 1 KB chunks, closes it and returns the bytes as text.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamReader {
	public static String readInputStream(InputStream input) {
		String result = null;

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = input.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
			input.close();
			byte[] rsByte = out.toByteArray();
			// Decodes with the platform default charset; any exception, including a null input,
			// skips this assignment, so null is returned instead of partial text.
			result = new String(rsByte);
		} catch (Exception e) {
		}

		return result;
	}
}
