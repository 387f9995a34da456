/*
 * Draws a horizontal bar with its percentage label at the end of the filled part. setProgress
 * clamps the value and asks for a redraw, and onMeasure sets a 20dp height unless the parent
 * decides it. onDraw splits the width into the reached line, the text and the unreached line, with
 * a 4dp gap on each side of the text.
 */
package com.melsaria.luckykoi.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar with its percent: the reached part, the text "n%", then the rest of the bar.
 */
public class NumberProgressView extends View {

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int progress;

    public NumberProgressView(Context context) {
        this(context, null);
    }

    public NumberProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.parseColor("#FF5A5F"));
        reachedPaint.setStrokeWidth(3 * density);
        unreachedPaint.setColor(Color.parseColor("#DDDDDD"));
        unreachedPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.parseColor("#FF5A5F"));
        textPaint.setTextSize(12 * density);
    }

    // 0 to 100; values outside are clamped. May be called from any thread.
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses 20dp unless the parent asks for an exact height or caps it lower.
        int height = resolveSize((int) (20 * density), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float gap = 4 * density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // This leaves room for the text and both gaps, so the label stays inside the bar even at
        // 100%. Width 300, text 30 and gap 8 give 254; at 50% the reached line ends at 127.
        float barWidth = right - left - textWidth - 2 * gap;
        float reachedEnd = left + barWidth * progress / 100f;
        float centerY = getHeight() / 2f;
        if (progress > 0) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
        }
        // At 0% no reached line is drawn, and the text starts at the left edge.
        float textX = progress > 0 ? reachedEnd + gap : left;
        // Shifting the baseline by half of descent plus ascent centres the glyphs on centerY.
        canvas.drawText(text, textX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textX + textWidth + gap;
        if (unreachedStart < right) {
            canvas.drawLine(unreachedStart, centerY, right, centerY, unreachedPaint);
        }
    }
}
