package com.yanzhenjie.sofia;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands where the navigation bar is drawn: at the bottom (full width, the bar's height), or at the
 * side when the bar stands there (full height, the bar's width). Size 0 without a navigation bar.
 */
public class NavigationView extends View {

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // True when the navigation bar stands at the side: a phone (narrow side below 600dp) in landscape.
    public boolean isAtSide() {
        Configuration config = getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE && config.smallestScreenWidthDp < 600;
    }

    // The navigation bar's thickness in pixels, 0 when the device shows none.
    public int getDefaultBarSize() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        Resources res = Resources.getSystem();
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId == 0 || !res.getBoolean(showId)) {
            return 0;
        }
        int id = res.getIdentifier(isAtSide() ? "navigation_bar_width" : "navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isAtSide()) {
            setMeasuredDimension(getDefaultBarSize(), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getDefaultBarSize());
        }
    }
}
