/*
 * Wraps an activity's content in a RelativeLayout that also holds a status view and a navigation
 * view, which stand where the system bars are drawn. The constructor inflates the three children,
 * moves the activity's existing content view into the content frame, installs itself in
 * android.R.id.content, where Sofia.with finds it again, and makes both bars transparent over the
 * laid-out window. The Bar calls set the icon style, the status view's colour or the overlap bits.
 * Each overlap change and each configuration change re-runs applyContentRules to give the content
 * frame new rules. Window insets become bottom padding of the frame and are then consumed.
 */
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

class HostLayout extends RelativeLayout implements Bar {

    private Activity activity;

    /**
     * Bit set read by applyContentRules; in this class only contentUnderStatusBar sets a bit (bit
     * 1), and nothing clears one.
     */
    private int overlapFlags = 0;

    private StatusView statusView;
    private NavigationView navigationView;
    private FrameLayout contentFrame;

    HostLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        // inflateViews() must run before takeContentView(), because takeContentView() moves the old
        // content into the frame that inflateViews() looks up.
        this.inflateViews();
        this.takeContentView();

        SystemBarUtils.layoutUnderStatusBar(this.activity);
        SystemBarUtils.layoutUnderNavigationBar(this.activity);

        // Default color.
        SystemBarUtils.setStatusBarColor(this.activity, Color.TRANSPARENT);
        SystemBarUtils.setNavigationBarColor(this.activity, Color.TRANSPARENT);
    }

    private void inflateViews() {
        // Inflates into this layout itself, so the status, navigation and content ids looked up
        // next must all come from sofia_host_layout.
        inflate(activity, R.layout.sofia_host_layout, this);
        statusView = findViewById(R.id.status_view);
        navigationView = findViewById(R.id.navigation_view);
        contentFrame = findViewById(R.id.content);
    }

    // Moves the activity's content view into this layout and puts this layout in its place.
    private void takeContentView() {
        Window window = activity.getWindow();
        ViewGroup decorContent = window.getDecorView().findViewById(android.R.id.content);
        // With no content view set yet, nothing is moved and the frame stays empty.
        if (decorContent.getChildCount() > 0) {
            View rootView = decorContent.getChildAt(0);
            decorContent.removeView(rootView);

            ViewGroup.LayoutParams oldLayoutParams = rootView.getLayoutParams();
            // Only the old width and height carry over; other layout params, such as margins, are
            // not passed to the frame.
            contentFrame.addView(rootView, oldLayoutParams.width, oldLayoutParams.height);
        }
        decorContent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // When navigationView.isAtSide() is true, the navigation view goes on the right and the
        // status view to its left. Otherwise the status view is on top and the navigation view at
        // the bottom.
        if (navigationView.isAtSide()) {
            // addRule adds to the view's existing params rather than replacing them.
            LayoutParams layoutParams = (LayoutParams) navigationView.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_RIGHT);

            layoutParams = (LayoutParams) statusView.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.addRule(LEFT_OF, R.id.navigation_view);
        } else {
            LayoutParams layoutParams = (LayoutParams) statusView.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_TOP);

            layoutParams = (LayoutParams) navigationView.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        }
        applyContentRules();
    }

    /**
     * overlapFlags is a bit set. Bit 1 lets the content extend under the status view and bit 2
     * under the navigation view; the overlapped view is brought to the front. 0 keeps the content
     * between both, and any value above 3 leaves the frame without rules.
     */
    private void applyContentRules() {
        // New params on each call, so rules from an earlier flag value don't stay on the frame.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (navigationView.isAtSide()) {
            switch (overlapFlags) {
                case 0: {
                    // At the side, every case that sets rules keeps the frame left of the
                    // navigation view; bit 2 there changes only the drawing order.
                    layoutParams.addRule(BELOW, R.id.status_view);
                    layoutParams.addRule(LEFT_OF, R.id.navigation_view);
                    contentFrame.setLayoutParams(layoutParams);
                    return;
                }
                case 1: {
                    layoutParams.addRule(LEFT_OF, R.id.navigation_view);
                    bringChildToFront(statusView);
                    break;
                }
                case 2: {
                    layoutParams.addRule(BELOW, R.id.status_view);
                    layoutParams.addRule(LEFT_OF, R.id.navigation_view);
                    bringChildToFront(navigationView);
                    break;
                }
                case 3: {
                    layoutParams.addRule(LEFT_OF, R.id.navigation_view);
                    bringChildToFront(statusView);
                    bringChildToFront(navigationView);
                    break;
                }
                default: {
                    contentFrame.setLayoutParams(layoutParams);
                    return;
                }
            }
        } else {
            switch (overlapFlags) {
                case 0: {
                    layoutParams.addRule(BELOW, R.id.status_view);
                    layoutParams.addRule(ABOVE, R.id.navigation_view);
                    contentFrame.setLayoutParams(layoutParams);
                    return;
                }
                case 1: {
                    layoutParams.addRule(ABOVE, R.id.navigation_view);
                    bringChildToFront(statusView);
                    break;
                }
                case 2: {
                    layoutParams.addRule(BELOW, R.id.status_view);
                    bringChildToFront(navigationView);
                    break;
                }
                case 3: {
                    bringChildToFront(statusView);
                    bringChildToFront(navigationView);
                    break;
                }
                default: {
                    contentFrame.setLayoutParams(layoutParams);
                    return;
                }
            }
        }
        // Cases 1 to 3 reach here after changing the drawing order; 0 and the default set the
        // params themselves and return.
        contentFrame.setLayoutParams(layoutParams);
    }

    @Override
    public Bar statusBarDarkIcons() {
        SystemBarUtils.setStatusBarDarkIcons(activity, true);
        return this;
    }

    @Override
    public Bar statusBarColor(int statusBarColor) {
        // Colours only the view standing in for the status bar; the constructor left the system
        // bar itself transparent.
        statusView.setBackgroundColor(statusBarColor);
        return this;
    }

    @Override
    public Bar contentUnderStatusBar() {
        // Adds bit 1 to whatever bits are set and lays the frame out again at once.
        overlapFlags |= 1;
        applyContentRules();
        return this;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Before Lollipop the insets pass through unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return insets;
        }

        int bottomInset = insets.getSystemWindowInsetBottom();
        // With a 126 px navigation bar, an inset of 126 gives padding 0. An inset of 900 gives
        // padding 900 and, with the bar at the bottom, a bottom margin of -126, so the frame
        // reaches over the navigation view while its padding keeps content above the whole inset.
        bottomInset = bottomInset == navigationView.getDefaultBarSize() ? 0 : bottomInset;
        contentFrame.setPaddingRelative(0, 0, 0, bottomInset);

        LayoutParams layoutParams = (LayoutParams) contentFrame.getLayoutParams();
        if (bottomInset > 0 && !navigationView.isAtSide()) {
            layoutParams.bottomMargin = -navigationView.getDefaultBarSize();
        } else {
            layoutParams.bottomMargin = 0;
        }

        // The children get zero insets, so the moved content does not apply the same insets a
        // second time.
        return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, 0));
    }
}
