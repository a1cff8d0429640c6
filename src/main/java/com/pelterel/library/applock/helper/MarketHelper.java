/*
 * Checks whether a package is installed and opens its store listing.
 */
package com.pelterel.library.applock.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

public class MarketHelper
{
	public static boolean isAppInstalled(Context context, String pkgName)
	{
		PackageInfo pkgInfo = null;

		try
		{
			pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		}
		catch (Exception e)
		{
		}

		// getPackageInfo throws when the package is not installed; that exception is caught, so
		// null here means not installed.
		return (pkgInfo != null);
	}

	public static void openAppMarket(Context context, String packageName)
	{
		try
		{
			// Tries the market scheme first; when no app handles it, startActivity throws and the
			// fallback opens the web store page for the same package id.
			Uri uriUrl = Uri.parse("market://details?id=" + packageName);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
		}
		catch (Exception ex)
		{
			String marketAddress = "https://play.google.com/store/apps/details?id=" + packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketAddress));
			context.startActivity(intent);
		}

	}
}
