package com.melsaria.luckykoi.main;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass; all behavior comes from the support library FileProvider.
 */
public class MyFileProvider extends FileProvider {
}
