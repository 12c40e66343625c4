package com.verticalviewpager.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stand-in for the vertical view pager library: the support ViewPager, paging sideways. Its
 * OnPageChangeListener, setAdapter and setCurrentItem are inherited.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
