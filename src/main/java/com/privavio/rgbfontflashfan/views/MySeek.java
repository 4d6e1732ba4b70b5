/*
 * Custom horizontal slider that draws a track drawable and a thumb drawable, sized from their
 * intrinsic dimensions in onMeasure. Dragging sets the thumb's pixel offset mOffsetx, clamped to
 * 14/15 of the track width, and onDraw shifts the thumb by that offset. onDraw also requests the
 * next redraw, so the thumb follows without any other invalidation. Callers read the offset back
 * as a level from 1 to 8, as seconds of a day, or as a colour sampled from the rgb_line image.
 */
package com.privavio.rgbfontflashfan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privavio.rgbfontflashfan.R;

public class MySeek extends View {
    static final int MAXVALUE = 63;
    // seekbar对象
    private Drawable mSeekbarDrawable;
    // seekbar滑动滑块对象
    private Drawable mThumbDrawable;
    private Drawable mThumbOtherDrawable;
    private boolean mtype;
    // seekbar滑动位置
    private int mOffsetx = 1;
    /**
     * A second offset that only SetStopmOffsetx1 and getStopmOffsetx1 use; it is neither drawn nor
     * changed by touch.
     */
    private int mOffsetx1 = 0;
    private int mThumbWidth;
    private int mThumbHeight;
    private int mSeekbarWidth;
    private int mSeekbarHeight;
    private int mThumbLeft;
    private int mThumbTop;
    private int mThumbBottom;
    private int mThumbRight;
    private int mSeekbarBottom;
    private int mSeekbarTop;
    private int mSeekbarLeft;
    private int mSeekbarRight;
    private boolean misvertical;
    int currentNum = 1;
    /**
     * Held for callers through Settype and Gettype; drawing and touch ignore it.
     */
    private int mseektype = 0;

    public MySeek(Context context) {
        this(context, null);
    }

    public MySeek(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySeek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);
        setSoundEffectsEnabled(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySeekbar);
        mThumbDrawable = a.getDrawable(R.styleable.MySeekbar_thumb); // 获取自定义属性中的资源
        mSeekbarDrawable = a.getDrawable(R.styleable.MySeekbar_seekbg); // 获取自定义属性中的资源
        mThumbOtherDrawable = a.getDrawable(R.styleable.MySeekbar_thumb_other); // 获取自定义属性中的资源
        mtype = a.getBoolean(R.styleable.MySeekbar_seek_type, false);// 获取自定义属性中的资源
        // Keep track of our parent.
        if (mThumbDrawable != null) {
            mThumbDrawable.setCallback(this);
        }
        if (mSeekbarDrawable != null) {
            mSeekbarDrawable.setCallback(this);
        }
        if (mThumbOtherDrawable != null) {
            mThumbOtherDrawable.setCallback(this);
        }
        invalidate();
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) { // 绘制seehbar
        super.onDraw(canvas);
        // The track is placed 4/5 of a thumb width down, and the thumb half a thumb width down and
        // mOffsetx to the right. For a 40-pixel thumb that is 32 and 20 pixels.
        if (mSeekbarDrawable != null && mThumbDrawable != null) {
            // 普通seekbar绘制
            canvas.save();
            // 绘制seehbar背景
            mSeekbarDrawable.setBounds(mSeekbarLeft, mSeekbarTop + mThumbWidth * 4 / 5, mSeekbarRight,
                    mSeekbarBottom
                            + mThumbWidth * 4 / 5);
            mSeekbarDrawable.draw(canvas);
            // 绘制Seekbar滑块
            mThumbDrawable.setBounds(mThumbLeft + mOffsetx, mThumbTop + mThumbWidth / 2, mThumbRight + mOffsetx,
                    mThumbBottom + mThumbWidth / 2);
            mThumbDrawable.draw(canvas);
            // Schedules another draw every frame, which is how touch changes to mOffsetx become
            // visible.
            invalidate();
        }
    }

    /**
     * All sizes come from the drawables' intrinsic dimensions. Without the seekbg or thumb
     * attribute the view takes the plain View size, and draws nothing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSeekbarDrawable == null || mThumbDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 获得普通seekbar的大小
        int seekbarH = mSeekbarDrawable.getIntrinsicHeight();
        int seekbarW = mSeekbarDrawable.getIntrinsicWidth();
        // 获得滑块的大小
        int thumbH = mThumbDrawable.getIntrinsicHeight();
        int thumbW = mThumbDrawable.getIntrinsicWidth();

        mSeekbarWidth = seekbarW;
        mSeekbarHeight = seekbarH;
        mSeekbarLeft = 0;
        mSeekbarRight = mSeekbarLeft + mSeekbarWidth;
        mSeekbarTop = 0;
        mSeekbarBottom = mSeekbarTop + mSeekbarHeight;

        mThumbWidth = thumbW;
        mThumbHeight = thumbH;
        mThumbLeft = 0;
        mThumbRight = mThumbLeft + mThumbWidth;
        mThumbTop = 0;
        mThumbBottom = mThumbTop + mThumbHeight;
        currentNum = 8;
        if (mOffsetx <= 0) {
            mOffsetx = 0;
        }
        // 普通的seekbar尺寸
        int width = seekbarW + 50;
        int height = thumbH * 2;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // x is clamped to the range 0 to width*14/15; with a 300-pixel track the thumb stops at
        // 280.
        float x = event.getX();
        if (x > mSeekbarWidth * 14 / 15) {
            x = mSeekbarWidth * 14 / 15;
        }
        if (x < 0) {
            x = 0;
        }
        // Only a move updates the offset, so a tap without a drag leaves the thumb in place; every
        // event is consumed while the view is enabled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                mOffsetx = (int) x;
                break;
        }
        return true;
    }

    public int getmOffsetx() {
        // Maps 0..width*14/15 onto 0..8, truncated, and reports 0 as 1. With a 300-pixel track,
        // offset 140 gives 4, offset 280 gives 8, and offset 20 gives 0.57, which is reported as
        // 1.
        int num = (int) ((float) mOffsetx / (float) (mSeekbarWidth * 14 / 15) * 8.0f);
        return num == 0 ? 1 : num;
    }

    public int getStopmOffsetx1() {
        // Maps the offset onto 0..86400 seconds over width*31/30 and reports 0 as 1. A 300-pixel
        // track gives a span of 310, so offset 155 yields 43200.
        int num = (int) ((float) mOffsetx1 / (float) (mSeekbarWidth * 31 / 30) * (24 * 3600));
        return num == 0 ? 1 : num;
    }

    public int getStartmOffsetx1() {
        int num = (int) ((float) mOffsetx / (float) (mSeekbarWidth * 31 / 30) * (24 * 3600));
        return num == 0 ? 1 : num;
    }

    /**
     * Stores the fraction of width*31/30 that the seconds getters read, so 0.5 on a 300-pixel
     * track gives 155; SetStartmOffsetx does the same for mOffsetx.
     */
    public void SetStopmOffsetx1(float fraction) {
        this.mOffsetx1 = (int) (fraction * mSeekbarWidth * 31 / 30);
    }

    public void SetStartmOffsetx(float fraction) {
        this.mOffsetx = (int) (fraction * mSeekbarWidth * 31 / 30);
    }

    /**
     * Decodes rgb_line on every call and samples its middle row at the thumb's proportional x, so
     * a 600-wide image, a 300-pixel track and offset 150 give x = 300. Before onMeasure,
     * mSeekbarWidth is 0 and the integer division throws ArithmeticException.
     */
    public int getColor() {
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.rgb_line);
        int h = bmp.getHeight();
        int dstX = bmp.getWidth() * mOffsetx / mSeekbarWidth;
        return bmp.getPixel(dstX, h / 2);
    }

    public void setSeekbg(Drawable drawable) {
        // Only the track drawable changes; its callback is not set, and the stored sizes stay
        // until the next measure.
        mSeekbarDrawable = drawable;
    }

    public void Settype(int type) {
        mseektype = type;
    }

    public int Gettype() {
        return mseektype;
    }

}
