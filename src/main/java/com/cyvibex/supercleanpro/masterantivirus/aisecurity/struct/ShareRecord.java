/*
 * Supplies the share label and one of three share descriptions from string resources, picked at
 * random.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct;

import android.content.Context;

import com.cyvibex.supercleanpro.masterantivirus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ShareRecord {

	private Context context = null;
	
	public ShareRecord(Context context)
	{
		this.context = context;
	}
	
	/**
	 * nextInt(size) is already below size, so the modulo by size+1 changes nothing. Here size is
	 * 3, giving 0 to 2.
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
	
	public String getShareLabel()
	{
		return context.getResources().getString(R.string.about_share);
	}
	
	public String getRandomShareDesc()
	{
		String[] rateDesc = new String[]{
				context.getResources().getString(R.string.share_view_desc),
				context.getResources().getString(R.string.share_view_desc_1),
				context.getResources().getString(R.string.share_view_desc_2)
		};
		
		List<String> comments = new ArrayList<String>(Arrays.asList(rateDesc));
		return comments.get(randomIndex(comments.size()));
	}
}
