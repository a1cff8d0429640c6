/*
 * Rounds to the nearest pixel: 16 dp at density 2.625 gives 42 px.
 */
package com.pelterel.library.applock.helper;

import android.content.Context;

/**
 * Converts dp to pixels with the screen density.
 */
public class DisplayHelper
{
	public static int dpToPx(Context context, float dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
