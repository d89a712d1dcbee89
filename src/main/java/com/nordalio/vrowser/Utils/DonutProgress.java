/*
 * Draws a progress ring that callers drive through setMax and setProgress, each of which calls
 * invalidate so onDraw repaints. The ring is fitted inside the view's bounds, drawn in full in the
 * thin colour, and overlaid by the thick arc for the finished fraction.
 */
package com.nordalio.vrowser.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nordalio.vrowser.R;

/**
 * Ring showing a download's progress: an unfinished ring with the finished arc of progress/max
 * drawn over it clockwise from the top. Stroke widths are in pixels.
 */
public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    /**
     * Not clamped, so values outside 0..max sweep less than nothing or more than the full ring.
     */
    private int progress = 0;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(ContextCompat.getColor(context, R.color.vr1));
        // The default widths are raw pixels, not dp, so the ring looks thinner on denser screens.
        finishedPaint.setStrokeWidth(5.25f);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(ContextCompat.getColor(context, R.color.vr4_50));
        unfinishedPaint.setStrokeWidth(2.625f);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setFinishedStrokeWidth(float width) {
        finishedPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        unfinishedPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the wider stroke so the whole ring stays inside the view.
        final float inset = Math.max(finishedPaint.getStrokeWidth(), unfinishedPaint.getStrokeWidth()) / 2f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(rect, unfinishedPaint);
        // The sweep is float maths, so it is not truncated: progress 25 with max 100 gives 90
        // degrees, from the top around to the right side.
        canvas.drawArc(rect, -90f, 360f * progress / max, false, finishedPaint);
    }
}
