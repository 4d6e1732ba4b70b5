/*
 * Draws a crop frame of the size given to setSize, centred in the view, with a translucent black
 * shade over the rest and a 2-pixel white outline. getClipRect works the frame out from the
 * current view size on each call, so it stays centred after a resize, and onDraw uses that same
 * rectangle.
 */
package com.privavio.rgbfontflashfan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crop frame centred in this view. What lies outside the frame is dimmed.
 */
public class ClipView extends View {
    /**
     * Both stay 0 until setSize is called, which shrinks the frame to the view's centre and shades
     * the whole view.
     */
    private int mClipWidth;
    private int mClipHeight;
    private Paint mShadePaint = new Paint();
    private Paint mFramePaint = new Paint();

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadePaint.setColor(0xAA000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2);
    }

    public void setSize(int w, int h) {
        mClipWidth = w;
        mClipHeight = h;
        invalidate();
    }

    /**
     * The frame in this view's coordinates, centred on both axes.
     */
    public RectF getClipRect() {
        // A 1080-wide view with a 600-wide frame gives left 240 and right 840.
        float left = (getWidth() - mClipWidth) / 2f;
        float top = (getHeight() - mClipHeight) / 2f;
        return new RectF(left, top, left + mClipWidth, top + mClipHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getClipRect();
        int width = getWidth();
        int height = getHeight();
        // Above, below, then left and right of the frame.
        canvas.drawRect(0, 0, width, rect.top, mShadePaint);
        canvas.drawRect(0, rect.bottom, width, height, mShadePaint);
        // The side bands span only the frame's height, so the corners already shaded above and
        // below are not shaded twice and darkened.
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, mShadePaint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, mShadePaint);
        canvas.drawRect(rect, mFramePaint);
    }
}
