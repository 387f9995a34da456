/*
 * Base class for looping pagers. It reports Integer.MAX_VALUE pages and maps each page position
 * onto the real data by modulo, so subclasses supply only getRealCount and createView. Each page's
 * view is also its key object.
 */
package com.melsaria.luckykoi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环AdapterPager
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    public abstract int getRealCount();

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public abstract View createView(final int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //处理角标越界
        if (getRealCount() > 0) {
            // With 3 real items, positions 3, 4 and 5 reduce to 0, 1 and 2, and the zero is raised
            // to 3, so createView receives 3, 1 and 2. With no items the raw position is passed
            // through.
            position = position % getRealCount();
            if (position <= 0) {
                position += getRealCount();
            }
        }

        View view = createView(position);

        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
        // the existing views.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
