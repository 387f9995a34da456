package com.yanzhenjie.sofia;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Entry point: the activity's host layout, made on the first call.
 */
public final class d {

    private d() {
    }

    /**
     * b_2 puts itself into android.R.id.content, so a later call finds it there and returns it.
     */
    public static a_2 a(Activity activity) {
        ViewGroup decorContent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        for (int i = 0; i < decorContent.getChildCount(); i++) {
            if (decorContent.getChildAt(i) instanceof b_2) {
                return (b_2) decorContent.getChildAt(i);
            }
        }
        return new b_2(activity);
    }
}
