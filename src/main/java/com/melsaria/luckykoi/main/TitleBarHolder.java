/*
 * Finds a layout's title container, back area and title text by id in the given view and exposes
 * them as public fields.
 */
package com.melsaria.luckykoi.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsaria.luckykoi.R;

public class TitleBarHolder {

    public FrameLayout titleLayout;
    public FrameLayout backLayout;
    public TextView titleText;

    public TitleBarHolder(View view) {
        this.titleLayout = view.findViewById(R.id.fl_title);
        this.backLayout = view.findViewById(R.id.fl_back);
        this.titleText = view.findViewById(R.id.tv_title);
    }
}
