package com.melsaria.luckykoi.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

/**
 * A sheet at the bottom of the screen: take a picture or pick one from the album. The listener
 * gets "camera" (position 0) or "album" (position 1); 取消 closes the sheet only.
 */
public class ActionSheet {

    private static final ActionSheet instance = new ActionSheet();

    private Context context;

    public static ActionSheet getInstance() {
        return instance;
    }

    public ActionSheet with(Context context) {
        this.context = context;
        return this;
    }

    public void show(View view, ActionSheetListener listener) {
        showSheet(context, new String[]{"拍照", "从相册选择"}, new String[]{"camera", "album"}, listener);
    }

    // Shows labels at the bottom of the screen; a tap on one gives its name and position.
    static void showSheet(Context context, String[] labels, final String[] names, final ActionSheetListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onSelected(names[which], which);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
