/*
 * Supplies texts for the rating prompt from string resources: a fixed love text, or one prompt
 * picked at random from a general list or a boost list. One prompt in each list embeds the days
 * since this app was installed.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvibex.supercleanpro.masterantivirus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class RateRecord {

	private Context context = null;
	
	public RateRecord(Context context)
	{
		this.context = context;
	}
	
	/**
	 * nextInt(size) already returns 0 to size-1, so the modulo by size+1 leaves it unchanged. For
	 * example, size 9 gives 0 to 8. A size of zero or less returns 0.
	 */
	private int randomIndex(int size)
	{
		if (size > 0) 
		{
			int min = 0;
			int max = size;
			
			Random random = new Random();
			int index = random.nextInt(max) % (max - min + 1) + min;
			if ((index >= 0) && (index < size)) {
				return index;
			}
			
			return 0;
		}
		
		return 0;
	}
	
	/**
	 * Counts the install day as day 1. For example, 36 hours since install is 129,600,000 ms,
	 * which divides by 86,400,000 to 1, giving 2. If its own package is not found, the result is
	 * 1.
	 */
	private long getDaysSinceInstall()
	{
		long days = 0;
		
		try {
			PackageManager manager = context.getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			
			long time = info.firstInstallTime;
			long installTime = new Date().getTime() - time;
			installTime = installTime / (1000 * 60 * 60 * 24);
			days = installTime + 1L;
		
			if (days <= 0) {
				days = 1;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			days = 1;
		}
		
		return days;
	}

	public String getLoveText() {
		return context.getResources().getString(R.string.rate_view_love);
	}
	
	public String getRandomPrompt()
	{
		// Nine prompts. Every call reads all resources and looks up the install time again.
		String[] rateDesc = new String[]{
				context.getResources().getString(R.string.rate_view_select),
				context.getResources().getString(R.string.rate_view_select_1),
				context.getResources().getString(R.string.rate_view_select_2),
				context.getResources().getString(R.string.rate_view_select_3),
				context.getResources().getString(R.string.rate_view_select_4),
				String.format(context.getResources().getString(R.string.rate_view_select_5), String.valueOf(getDaysSinceInstall())),
				context.getResources().getString(R.string.rate_view_clean),
				context.getResources().getString(R.string.rate_view_select_6),
				context.getResources().getString(R.string.rate_view_select_7)
		};
		
		List<String> comments = new ArrayList<String>(Arrays.asList(rateDesc));
		return comments.get(randomIndex(comments.size()));
	}
	
	public String getRandomBoostPrompt()
	{
		// Five prompts, three of them shared with the general list.
		String[] rateDesc = new String[]{
				context.getResources().getString(R.string.rate_view_boost),
				context.getResources().getString(R.string.rate_view_select_4),
				String.format(context.getResources().getString(R.string.rate_view_select_5), String.valueOf(getDaysSinceInstall())),
				context.getResources().getString(R.string.rate_view_select_6),
				context.getResources().getString(R.string.rate_view_select_7)
		};
		
		List<String> comments = new ArrayList<String>(Arrays.asList(rateDesc));
		return comments.get(randomIndex(comments.size()));
	}
}
