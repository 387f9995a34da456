package com.melsaria.luckykoi.custom;

/**
 * Called when the button of a DialogUtil dialog is pressed.
 */
public interface DialogCallback {

    void onConfirm();
}
