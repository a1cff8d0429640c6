/*
 * Pages a fixed list of prebuilt views, one page per view, titled from a parallel list at the same
 * index. instantiateItem attaches the existing view and returns it as the page key.
 * isViewFromObject matches that key by identity, and destroyItem detaches the view again.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GamePagerAdapter extends PagerAdapter {
	private List<String> titles;
	private List<View> views;
	
	public GamePagerAdapter(List<String> titles, List<View> views) {
		this.titles = titles;
		this.views = views;
	}

	@Override
	public int getCount() {
		// The page count follows views only, so getPageTitle relies on titles having an entry for
		// each view index.
		return views != null ? views.size() : 0;
	}

	@Override  
	public boolean isViewFromObject(View view, Object object) {  
	    return view == object;  
	}
	
	@Override  
    public CharSequence getPageTitle(int position) {  
        return titles.get(position);  
    }
	
	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		view.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
	
}
