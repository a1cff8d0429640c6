/*
 * Sends debug messages to Log.e only while the static flag is on; it starts off, so nothing is
 * logged unless the flag is changed.
 */
package com.pelterel.library.applock.helper;

import android.util.Log;

public class DebugLog
{
	private static boolean enabled = false;

	public static void log(String tag, String content)
	{
		if (enabled)
		{
			Log.e(tag, content);
		}
	}
}
