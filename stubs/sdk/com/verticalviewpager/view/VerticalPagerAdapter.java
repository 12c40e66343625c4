/*
 * Pages come from the given list, and each page is added to or removed from the container itself.
 */
package com.verticalviewpager.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the vertical view pager library's adapter over a list of ready-made pages.
 */
public class VerticalPagerAdapter extends PagerAdapter {

    List<View> views;

    public VerticalPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
