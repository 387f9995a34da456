package com.melsaria.luckykoi.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager for the banner: page scrolls take setDuration's time, and between startAutoScroll
 * and stopAutoScroll it moves on one page every interval given to initAutoScroll.
 */
public class GalleryViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Every page scroll, swiped or automatic, takes this many ms (ViewPager's own scroller is replaced).
    public void setDuration(final long duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, (int) duration);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, (int) duration);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // Auto scroll moves on one page every intervalMs; listener, if not null, is told of page changes.
    public void initAutoScroll(int intervalMs, OnPageChangeListener listener) {
        this.interval = intervalMs;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    public void startAutoScroll() {
        handler.removeCallbacks(scrollTask);
        if (interval > 0) {
            handler.postDelayed(scrollTask, interval);
        }
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
