/*
 * Shows the draw rules text in a PopupWindow below a given view. It goes through one shared
 * instance, whose with sets the context used to size and build the popup.
 */
package com.melsaria.luckykoi.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The draw rules, dropped down under the view that was tapped. A tap outside closes them.
 */
public class PopupMenu {

    private static final PopupMenu instance = new PopupMenu();

    private Context context;

    public static PopupMenu getInstance() {
        return instance;
    }

    public PopupMenu with(Context context) {
        this.context = context;
        return this;
    }

    public void show(View view) {
        // Padding and width are in dp scaled by density: 12dp and 260dp become 36px and 780px at
        // density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView rules = new TextView(context);
        rules.setPadding(padding, padding, padding, padding);
        rules.setTextColor(Color.parseColor("#333333"));
        rules.setTextSize(13);
        rules.setText("抽奖规则\n1. 点击转盘中间的按钮开始抽奖；\n2. 每个奖品每天可抽奖3次，次日重新计算；\n3. 中奖后确认领取，奖励发放到您的账户。");
        PopupWindow popup = new PopupWindow(rules, (int) (260 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background is set together with outside-touchable, so a tap outside the popup
        // dismisses it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(view);
    }
}
