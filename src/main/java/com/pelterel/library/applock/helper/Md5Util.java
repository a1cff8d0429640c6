/*
 * Returns the lowercase hex MD5 of a string, 32 characters long, or an empty string for null or
 * empty input.
 */
package com.pelterel.library.applock.helper;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
	public static String md5(String raw)
	{
		String md5str = "";

		if (TextUtils.isEmpty(raw))
		{
			md5str = "";
		}
		else
		{
			try
			{
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] digest = md.digest(raw.getBytes());

				for (byte b : digest)
				{
					// Masking with 0xFF reads the byte as unsigned: byte -1 gives "ff", not
					// "ffffffff". Byte 0x0a gives "a", which is then padded to "0a".
					String byteHex = Integer.toHexString(b & 0xFF);
					if (byteHex.length() == 1)
						md5str += '0';

					md5str += byteHex;
				}
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
				md5str = "";
			}
		}

		return md5str;
	}
}
