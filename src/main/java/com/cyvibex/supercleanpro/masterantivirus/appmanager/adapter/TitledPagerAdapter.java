/*
 * Serves a fixed list of ready-made views as ViewPager pages. A page is added to the container
 * when it is created and removed when it is destroyed. The titles list gives each page's tab title
 * by the same index.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TitledPagerAdapter extends PagerAdapter {
    private List<String> titles;
    private List<View> pages;

    public TitledPagerAdapter(List<String> titles, List<View> pages) {
        this.titles = titles;
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
