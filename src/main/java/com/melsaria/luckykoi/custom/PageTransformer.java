package com.melsaria.luckykoi.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Gallery look for the banner: the centred page at full size, its neighbours shrunk to 85%.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
