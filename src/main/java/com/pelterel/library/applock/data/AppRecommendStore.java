/*
 * Supplies the recommend type label and the recommended package list, which is read from a
 * string-array resource.
 */
package com.pelterel.library.applock.data;

import android.content.Context;

import com.pelterel.library.R;

import java.util.ArrayList;

public class AppRecommendStore
{
	private Context context;
	
	/**
	 * This static list is shared by every instance and is filled once, with duplicates dropped.
	 * Callers get this same list object, so any change a caller makes is seen everywhere. An empty
	 * resource array makes each call reload it.
	 */
	private static ArrayList<String> recommendedPackages = new ArrayList<String>();

	public AppRecommendStore(Context context)
	{
		this.context = context;
	}

	public String getRecommendType()
	{
		return context.getResources().getString(R.string.applock_app_list_recommend_type);
	}

	public ArrayList<String> getRecommendedPackages()
	{
		if (recommendedPackages.size() <= 0)
		{
			String[] packages = context.getResources().getStringArray(R.array.applock_recommend_package);

			for (int i = 0; i < packages.length; ++i)
			{
				if ( ! recommendedPackages.contains(packages[i]))
				{
					recommendedPackages.add(packages[i]);
				}
			}
		}

		return recommendedPackages;
	}
	
}
