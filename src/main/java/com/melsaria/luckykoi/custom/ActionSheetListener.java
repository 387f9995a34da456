package com.melsaria.luckykoi.custom;

/**
 * Told which entry of a sheet or picker was chosen: its name and its position.
 */
public interface ActionSheetListener {

    void onSelected(String name, int position);
}
