/*
 * Sizes a view to the full offered width and the status bar's height, read once at construction
 * from the system dimension resource, so a layout can keep the strip under the status bar free.
 */
package com.yanzhenjie.sofia;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands where the status bar is drawn: full width, the status bar's height.
 */
public class StatusView extends View {

    /**
     * Height in pixels; stays 0 before KitKat or when the platform resource is not found.
     */
    private int barSize;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            barSize = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), barSize);
    }
}
