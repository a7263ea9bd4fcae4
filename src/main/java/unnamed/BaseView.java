/*
 * Paints one flat colour over the view's full area: setFillColor stores the colour in the shared
 * Paint, and onDraw uses it at the next draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Plain view that paints its whole area in one fill colour.
 */
public class BaseView extends View
{
    private final Paint fillPaint;

    public BaseView(Context context)
    {
        super(context);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // Colour 0 is fully transparent ARGB, so the view shows nothing until setFillColor is
        // called.
        fillPaint.setColor(0);
    }

    public void setFillColor(int color)
    {
        fillPaint.setColor(color);
        // Schedules onDraw; without it the old colour would stay until something else redraws the
        // view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Uses the view's own coordinates from 0 to its width and height, so padding is painted
        // over too.
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
    }
}
