/*
 * Draws divider lines between the rows of a RecyclerView. getItemOffsets reserves size pixels
 * under each row except the last, and onDraw paints a rectangle in the paint's colour into that
 * gap for each visible row. DividerBuilder reads the sizes from dimension resources through its
 * context, and build copies them into the final fields.
 */
package com.melsaria.luckykoi.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line below every item of a vertical list but the last, inset by the left and right margins.
 * Made through DividerBuilder.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private final int marginLeft;
    private final int marginRight;

    private DividerDecoration(DividerBuilder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter position gets no space, so the list ends without a line. With 5 items,
        // position 4 gets bottom 0 and positions 0..3 get size.
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // This is the same last-item test as in getItemOffsets, so no line is drawn where no
            // space was reserved.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            // The line starts under the child's bottom margin and adds its translationY, so it
            // moves with rows that are animating.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class DividerBuilder {
        private final Context context;
        private int color;
        private int size;
        private int marginLeft;
        private int marginRight;

        public DividerBuilder(Context context) {
            this.context = context;
        }

        // The line's colour (a colour value, not a resource id).
        public DividerBuilder color(int color) {
            this.color = color;
            return this;
        }

        // The line's thickness, a dimension resource.
        public DividerBuilder sizeResId(int sizeResId) {
            // The resource is converted to whole pixels. Values that are never set stay 0, which
            // gives a line of no height or no inset.
            size = context.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        // Left and right insets, dimension resources.
        public DividerBuilder marginResId(int leftResId, int rightResId) {
            marginLeft = context.getResources().getDimensionPixelSize(leftResId);
            marginRight = context.getResources().getDimensionPixelSize(rightResId);
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(this);
        }
    }
}
