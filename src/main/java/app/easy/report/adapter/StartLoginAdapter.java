/*
 * Pages a ViewPager through Views the caller has already built, adding and removing them from the
 * container.
 */
package app.easy.report.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器，页面是调用方已建好的 View；列表保持调用方的引用，之后添加的页面也会显示
 */
public class StartLoginAdapter extends PagerAdapter {

    List<View> views;

    public StartLoginAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A View has one parent, so each page is added here and removed in destroyItem.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
