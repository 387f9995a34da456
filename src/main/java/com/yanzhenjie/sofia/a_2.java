package com.yanzhenjie.sofia;

/**
 * The bars of an activity as b_2 holds them; each call returns the same object for chaining.
 */
public interface a_2 {

    // Dark status-bar icons and text.
    a_2 a();

    // Status bar colour.
    a_2 a(int statusBarColor);

    // Content extends under the status bar.
    a_2 b();
}
