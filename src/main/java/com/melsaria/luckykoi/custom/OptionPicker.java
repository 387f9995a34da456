package com.melsaria.luckykoi.custom;

import android.content.Context;
import android.view.View;

/**
 * Lets the user choose one of the given options; the listener gets the option and its position.
 */
public class OptionPicker {

    private static final OptionPicker instance = new OptionPicker();

    private Context context;

    public static OptionPicker getInstance() {
        return instance;
    }

    public OptionPicker with(Context context) {
        this.context = context;
        return this;
    }

    public void show(View view, String[] options, ActionSheetListener listener) {
        ActionSheet.showSheet(context, options, options, listener);
    }
}
