package com.yanzhenjie.sofia;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Entry point: the activity's host layout, made on the first call.
 */
public final class Sofia {

    private Sofia() {
    }

    /**
     * HostLayout puts itself into android.R.id.content, so a later call finds it there and returns it.
     */
    public static Bar with(Activity activity) {
        ViewGroup decorContent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        for (int i = 0; i < decorContent.getChildCount(); i++) {
            if (decorContent.getChildAt(i) instanceof HostLayout) {
                return (HostLayout) decorContent.getChildAt(i);
            }
        }
        return new HostLayout(activity);
    }
}
