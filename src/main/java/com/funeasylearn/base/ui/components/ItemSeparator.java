/*
 * Draws a line along the bottom edge of the view and, for ST_TRIANGLE, adds a filled triangle
 * whose base runs along the top edge and whose tip touches the bottom at the centre.
 * setSeparatorType redraws only when the type actually changes. A single paint serves both shapes.
 */
package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Separator drawn along the bottom of a list row: a plain line, or a line with a triangle in its middle
 * pointing down at it (the row above it is expanded).
 */
public class ItemSeparator extends View {

    public enum SeparatorType {
        ST_LINE,
        ST_TRIANGLE
    }

    private static final int LINE_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private SeparatorType separatorType = SeparatorType.ST_LINE;

    public ItemSeparator(Context context) {
        super(context);
        init();
    }

    public ItemSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemSeparator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(LINE_COLOR);
        paint.setStyle(Paint.Style.FILL);
        // One dp, but never thinner than one pixel; drawLine uses this width even though the paint
        // style is FILL.
        paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setSeparatorType(SeparatorType separatorType) {
        if (this.separatorType != separatorType) {
            this.separatorType = separatorType;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float line = paint.getStrokeWidth();
        // The line is centred half its width above the bottom, so its full thickness stays inside
        // the view.
        float y = getHeight() - line / 2;
        canvas.drawLine(0, y, getWidth(), y, paint);
        if (separatorType == SeparatorType.ST_TRIANGLE) {
            // The base's half-width equals the view's height, limited to half the width. Example:
            // with width 100 and height 20, the base runs from 30 to 70 and the tip sits at (50,
            // 20).
            float half = Math.min(getHeight(), getWidth() / 2f);
            float cx = getWidth() / 2f;
            // The path is reused between draws, so it is cleared before it is rebuilt.
            triangle.reset();
            triangle.moveTo(cx - half, 0);
            triangle.lineTo(cx + half, 0);
            triangle.lineTo(cx, getHeight());
            triangle.close();
            canvas.drawPath(triangle, paint);
        }
    }
}
