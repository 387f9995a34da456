/*
 * Shows messages through one shared Toast, so a new message replaces the text of the current one
 * instead of queuing another.
 */
package com.melsaria.luckykoi;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, CharSequence message) {
        if (toast == null) {
            // Duration is chosen only when the toast is first made: a 5-character first message
            // gives LENGTH_SHORT, and a later 30-character message keeps it.
            int duration = message.length() < 20 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
            toast = Toast.makeText(context, message, duration);
        } else {
            toast.setText(message);
        }

        toast.show();
    }
}
