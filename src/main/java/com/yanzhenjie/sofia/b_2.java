package com.yanzhenjie.sofia;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Root layout that takes the activity's content into its frame, with a status view and a
 * navigation view placed around it.
 */
class b_2 extends RelativeLayout implements a_2 {

    private Activity a;

    private int b = 0;

    private StatusView c;
    private NavigationView d;
    private FrameLayout e_3;

    b_2(Activity activity) {
        super(activity);
        this.a = activity;
        // c() must run before d(), because d() moves the old content into the frame that c() looks
        // up.
        this.c();
        this.d();

        e.a(this.a);
        e.b(this.a);

        // Default color.
        e.a(this.a, Color.TRANSPARENT);
        e.b(this.a, Color.TRANSPARENT);
    }

    private void c() {
        inflate(a, c_2.b_2.sofia_host_layout, this);
        c = (StatusView) findViewById(c_2.a_2.status_view);
        d = (NavigationView) findViewById(c_2.a_2.navigation_view);
        e_3 = (FrameLayout) findViewById(c_2.a_2.content);
    }

    // Moves the activity's content view into this layout and puts this layout in its place.
    private void d() {
        Window window = a.getWindow();
        ViewGroup decorContent = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        // Only the first child is moved; if there is none, this layout is added empty.
        if (decorContent.getChildCount() > 0) {
            View rootView = decorContent.getChildAt(0);
            decorContent.removeView(rootView);

            ViewGroup.LayoutParams oldLayoutParams = rootView.getLayoutParams();
            // Only the width and height of the old layout params carry over; margins and other
            // fields are dropped.
            e_3.addView(rootView, oldLayoutParams.width, oldLayoutParams.height);
        }
        decorContent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // When d.a() is true, the navigation view goes on the right and the status view to its
        // left. Otherwise the status view is on top and the navigation view at the bottom.
        if (d.a()) {
            LayoutParams layoutParams = (LayoutParams) d.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_RIGHT);

            layoutParams = (LayoutParams) c.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.addRule(LEFT_OF, c_2.a_2.navigation_view);
        } else {
            LayoutParams layoutParams = (LayoutParams) c.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_TOP);

            layoutParams = (LayoutParams) d.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        }
        e();
    }

    /**
     * b is a bit set. Bit 1 lets the content extend under the status view and bit 2 under the
     * navigation view; the overlapped view is brought to the front. 0 keeps the content between
     * both, and any value above 3 leaves the frame without rules.
     */
    private void e() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (d.a()) {
            switch (b) {
                case 0: {
                    layoutParams.addRule(BELOW, c_2.a_2.status_view);
                    layoutParams.addRule(LEFT_OF, c_2.a_2.navigation_view);
                    e_3.setLayoutParams(layoutParams);
                    return;
                }
                case 1: {
                    layoutParams.addRule(LEFT_OF, c_2.a_2.navigation_view);
                    bringChildToFront(c);
                    break;
                }
                case 2: {
                    layoutParams.addRule(BELOW, c_2.a_2.status_view);
                    layoutParams.addRule(LEFT_OF, c_2.a_2.navigation_view);
                    bringChildToFront(d);
                    break;
                }
                case 3: {
                    layoutParams.addRule(LEFT_OF, c_2.a_2.navigation_view);
                    bringChildToFront(c);
                    bringChildToFront(d);
                    break;
                }
                default: {
                    e_3.setLayoutParams(layoutParams);
                    return;
                }
            }
        } else {
            switch (b) {
                case 0: {
                    layoutParams.addRule(BELOW, c_2.a_2.status_view);
                    layoutParams.addRule(ABOVE, c_2.a_2.navigation_view);
                    e_3.setLayoutParams(layoutParams);
                    return;
                }
                case 1: {
                    layoutParams.addRule(ABOVE, c_2.a_2.navigation_view);
                    bringChildToFront(c);
                    break;
                }
                case 2: {
                    layoutParams.addRule(BELOW, c_2.a_2.status_view);
                    bringChildToFront(d);
                    break;
                }
                case 3: {
                    bringChildToFront(c);
                    bringChildToFront(d);
                    break;
                }
                default: {
                    e_3.setLayoutParams(layoutParams);
                    return;
                }
            }
        }
        e_3.setLayoutParams(layoutParams);
    }

    @Override
    public a_2 a() {
        e.a(a, true);
        return this;
    }

    @Override
    public a_2 a(int statusBarColor) {
        c.setBackgroundColor(statusBarColor);
        return this;
    }

    @Override
    public a_2 b() {
        // Sets bit 1 and re-applies the content layout at once.
        b |= 1;
        e();
        return this;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return insets;
        }

        int bottomInset = insets.getSystemWindowInsetBottom();
        // An inset equal to the navigation view's default bar size counts as 0. With a bar size of
        // 126, an inset of 126 gives no padding and an inset of 200 gives 200.
        bottomInset = bottomInset == d.getDefaultBarSize() ? 0 : bottomInset;
        e_3.setPaddingRelative(0, 0, 0, bottomInset);

        LayoutParams layoutParams = (LayoutParams) e_3.getLayoutParams();
        if (bottomInset > 0 && !d.a()) {
            layoutParams.bottomMargin = -d.getDefaultBarSize();
        } else {
            layoutParams.bottomMargin = 0;
        }

        // Children get zeroed insets, so the bottom inset handled here is not applied again.
        return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, 0));
    }
}
