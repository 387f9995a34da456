package com.yanzhenjie.sofia;

/**
 * The bars of an activity as HostLayout holds them; each call returns the same object for chaining.
 */
public interface Bar {

    // Dark status-bar icons and text.
    Bar statusBarDarkIcons();

    // Status bar colour.
    Bar statusBarColor(int statusBarColor);

    // Content extends under the status bar.
    Bar contentUnderStatusBar();
}
