/*
 * Pages through a fixed list of prebuilt views, each with a title at the same index in a parallel
 * list. The pager attaches and detaches those same view objects as it needs them. Each view also
 * serves as its page's key object, so the identity check in isViewFromObject matches a page to its
 * view. The titles list needs an entry for every view index.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TitledPagerAdapter extends PagerAdapter
{
	private List<String> titles;
	private List<View> views;

	public TitledPagerAdapter(List<String> titles, List<View> views)
	{
		super();
		this.titles = titles;
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView(views.get(position));
	}

	@Override
	public int getCount()
	{
		// The page count comes from views alone, and getPageTitle indexes titles with the same
		// positions.
		return views != null ? views.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
