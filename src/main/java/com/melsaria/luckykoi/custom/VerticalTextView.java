package com.melsaria.luckykoi.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line vertical ticker over a list of texts: each text stays for the still time, then
 * scrolls up out of view while the next scrolls in from below, between startAutoScroll and
 * stopAutoScroll.
 */
public class VerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> texts = new ArrayList<>();
    private int index;
    private long stillTime = 3000L;
    private float textSize = 14f;
    private int padding;
    private int textColor = Color.BLACK;

    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            if (texts.size() > 1) {
                index = (index + 1) % texts.size();
                setText(texts.get(index));
            }
            handler.postDelayed(this, stillTime);
        }
    };

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        setAnimTime(500L);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        applyStyle(textView);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    // Text size in sp, padding in px on every side, text colour as a colour resource id.
    public void setTextStyle(float textSize, int padding, int colorResId) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = getResources().getColor(colorResId);
        for (int i = 0; i < getChildCount(); i++) {
            applyStyle((TextView) getChildAt(i));
        }
    }

    private void applyStyle(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(textColor);
    }

    // How long each text stays before the next scrolls in.
    public void setTextStillTime(long stillTime) {
        this.stillTime = stillTime;
    }

    // How long one scroll takes.
    public void setAnimTime(long animTime) {
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animTime);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animTime);
        setInAnimation(in);
        setOutAnimation(out);
    }

    // Shows the first text at once; the list is copied.
    public void setTextList(List<String> list) {
        texts.clear();
        texts.addAll(list);
        index = 0;
        setCurrentText(texts.isEmpty() ? "" : texts.get(0));
    }

    public void startAutoScroll() {
        handler.removeCallbacks(nextTask);
        handler.postDelayed(nextTask, stillTime);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(nextTask);
    }
}
