/*
 * Draws a row of eight page indicator dots with a thumb drawable over them, the thumb shifted
 * sideways by a page number passed to sendoffx. onMeasure fills the layout fields from the
 * drawables' intrinsic sizes and onDraw places everything from those fields. onDraw invalidates
 * itself each time, so a new offset appears without any other call asking for a redraw. Touches
 * are consumed but change nothing.
 */
package com.privavio.rgbfontflashfan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.privavio.rgbfontflashfan.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollingPage extends View {

    private Drawable mThumbDrawable;
    private Drawable mThumbOtherDrawable;

    private List<Drawable> mPoint;
    private int mPageRight;
    private int mPageLeft;
    private int mPageTop;
    private int mPageBottom;
    private int mPageWidth;
    private int mPageHeight;

    private int mPointRight;
    private int mPointLeft;
    private int mPointTop;
    private int mPointBottom;
    private int mPointWidth;
    private int mPointHeight;
    private boolean misvertical;
    private boolean mtype;
    private int mOffsetx=0;
    static final int MAXVALUE = 63;

    int currentNum = -1;

    public ScrollingPage(Context context) {
        this(context, null);
    }

    public ScrollingPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setSoundEffectsEnabled(true);
        mPoint = new ArrayList<Drawable>();
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.ScrollingPager);
        // The same attribute index is read for all eight dots, so every dot has the same look.
        for (int i = 0; i < 8; i++) {
            Drawable drawable = a.getDrawable(0);
            mPoint.add(drawable);
            if (drawable != null) drawable.setCallback(this);
        }
            Log.d("TAG", "ScrollingPage...............");
            // mThumbDrawable is only checked for null in onDraw; the thumb actually drawn comes
            // from index 1.
            mThumbDrawable = a.getDrawable(0);
            mThumbOtherDrawable = a.getDrawable(1);
            if (mThumbOtherDrawable != null) mThumbOtherDrawable.setCallback(this);
            this.invalidate();

        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mThumbDrawable != null) {
            if (mThumbOtherDrawable != null) {
                canvas.save();

                    // Dots step by 2*width-1 pixels and span from half their height down to one
                    // and a half heights.
                    for (int i = 0; i < mPoint.size(); i++) {
                        Drawable drawable = mPoint.get(i);
                        drawable.setBounds(mPageLeft + (mPageWidth * 2 - 1) * i, mPageBottom / 2, mPageRight + (mPageWidth * 2 - 1) * i, mPageBottom * 3 / 2);
                        mPoint.get(i).draw(canvas);
                    }
                // Only mOffsetx moves the thumb; its vertical bounds stay at the top.
                mThumbOtherDrawable.setBounds(mPointLeft + mOffsetx, mPointTop, mPointRight + mOffsetx, mPointBottom);
                mThumbOtherDrawable.draw(canvas);
                // Requests another frame on every draw, keeping the view redrawing continuously.
                this.invalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Sizes come from the first dot and the thumb's intrinsic pixel sizes.
        int height = mPoint.get(0).getIntrinsicHeight();
        int width = mPoint.get(0).getIntrinsicWidth();
        int thumbHeight = mThumbOtherDrawable.getIntrinsicHeight();
        int thumbWidth = mThumbOtherDrawable.getIntrinsicWidth();

        mPageWidth = width;
        mPageHeight = height;
        mPageLeft = 0;
        mPageRight = mPageLeft + mPageWidth;
        mPageTop = 0;
        mPageBottom = mPageTop + mPageHeight;
        mPointWidth = thumbWidth;
        mPointHeight = thumbHeight;
        mPointTop = 0;
        mPointRight = mPointLeft + mPointWidth;
        mPointTop = 0;
        mPointBottom = mPointTop + mPointHeight;
        currentNum = 8;
        if (mOffsetx <= 0)
            mOffsetx = 0;

        // Ignores the measure specs: width is eight thumb heights plus 22 and height one thumb
        // height, so a 30 px thumb gives 262 by 30.
        setMeasuredDimension(mPointHeight * 8 + 22, mPointHeight);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                break;
            }
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returns true whenever enabled, so the view keeps the gesture although no action changes
        // state.
        return true;
    }
    public void sendoffx(int num){

        // Page 7 gives offset 0 and each lower page moves the thumb mPointWidth+3 to the right;
        // with a 20 px thumb, page 5 is 46 px.
        mOffsetx = (7-num)*(mPointWidth+3);
        Log.d("hahahaha",""+num);
    }
}
