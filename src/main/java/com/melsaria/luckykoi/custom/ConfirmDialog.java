/*
 * Shows a yes/no dialog through one shared instance: with stores the context, then show builds and
 * displays the dialog. Only the positive button reaches the listener.
 */
package com.melsaria.luckykoi.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Asks whether to log out. 确定 calls the listener with ("confirm", 0); 取消 only closes.
 */
public class ConfirmDialog {

    private static final ConfirmDialog instance = new ConfirmDialog();

    private Context context;

    public static ConfirmDialog getInstance() {
        return instance;
    }

    /**
     * Stores the context on the shared instance and returns it, so calls chain as
     * getInstance().with(context).show(...). The context is kept until the next with call, so with
     * must come first.
     */
    public ConfirmDialog with(Context context) {
        this.context = context;
        return this;
    }

    public void show(View view, final ActionSheetListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("确定要退出登录吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onSelected("confirm", 0);
                    }
                })
                .show();
    }
}
