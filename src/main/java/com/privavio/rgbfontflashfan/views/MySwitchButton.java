/*
 * On/off switch drawn from three drawables: a track, a thumb that slides across it, and a smaller
 * thumb background inset inside the thumb. onMeasure derives all bounds from intrinsic sizes. The
 * thumb's place is a float from 0 (unchecked) to 1 (checked), scaled over the scroll range.
 * setChecked moves that float, animating it through the THUMB_POS property when the view is
 * attached and laid out. onDraw requests a redraw on every frame, so each animated value shows.
 * Releasing a touch toggles the state.
 */
package com.privavio.rgbfontflashfan.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.privavio.rgbfontflashfan.R;

public class MySwitchButton extends CompoundButton {
    private Drawable mTrackDrawable;
    private Drawable mThumbDrawable;
    private Drawable mThumbBgDrawable;
    private boolean mType;

    private String mOnstr;
    private String mOffstr;
    // parent width
    private int mSwitchWidth;
    // parent height
    private int mSwitchHeight;
    // parent rect
    private int mSwitchLeft;
    private int mSwitchTop;
    private int mSwitchRight;
    private int mSwitchBottom;
    private int mThumbWidth;
    private int mThumbHeight;
    private int mTrackLeft;
    private int mTrackTop;
    private int mTrackRight;
    private int mTrackBottom;
    private int mThumbBgLeft;
    private int mThumbBgTop;
    private int mThumbBgRight;
    private int mThumbBgBottom;
    private ObjectAnimator mPositionAnimator;
    /**
     * 0 at the left (unchecked), 1 at the right (checked), and in between while animating.
     */
    private float mThumbPosition;

    /**
     * The Thumb's position property.
     */
    private static final FloatProperty<MySwitchButton> THUMB_POS = new FloatProperty<MySwitchButton>("thumbPos") {
        @Override
        public Float get(MySwitchButton object) {
            return object.mThumbPosition;
        }

        @Override
        public void setValue(MySwitchButton object, float value) {
            // Only stores the value; the repaint comes from onDraw's continual invalidate.
            object.setThumbPosition(value);
        }
    };

    public MySwitchButton(Context context) {
        this(context, null);
    }

    public MySwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setSoundEffectsEnabled(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySwitchButton);
        mThumbDrawable = a.getDrawable(R.styleable.MySwitchButton_thumb);
        mTrackDrawable = a.getDrawable(R.styleable.MySwitchButton_swtichbtn);
        mThumbBgDrawable = a.getDrawable(R.styleable.MySwitchButton_thumb_bg);
        mType = a.getBoolean(R.styleable.MySwitchButton_switch_type, false);
        // Keep track of our parent.
        if (mThumbDrawable != null) {
            mThumbDrawable.setCallback(this);
        }

        if (mTrackDrawable != null) {
            mTrackDrawable.setCallback(this);
        }

        if (mThumbBgDrawable != null) {
            mThumbBgDrawable.setCallback(this);
        }

        // Starts an already checked switch at the right end without animating.
        if (isChecked()) {
            mThumbPosition = 1;
        }

        invalidate();
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onMeasure sizes the view without the thumb background, so if that drawable is missing
        // the switch keeps its size but draws nothing.
        if (mTrackDrawable != null && mThumbDrawable != null && mThumbBgDrawable != null) {
            mTrackDrawable.setBounds(mTrackLeft, mTrackTop, mTrackRight, mTrackBottom);
            mTrackDrawable.draw(canvas);

            //slider
            int dw = getThumbOffset();
            // The thumb spans the full view height starting at dw, and its background is inset a
            // quarter of the thumb on each side. For example, dw 80 with a 40 by 40 thumb puts the
            // background at x 90..110, y 10..30.
            mThumbDrawable.setBounds(dw, 0, dw + mThumbWidth, mSwitchBottom);
            mThumbDrawable.draw(canvas);

            //thumb
            mThumbBgDrawable.setBounds(dw + mThumbWidth / 4, mSwitchBottom / 4, dw + mThumbWidth * 3 / 4, mSwitchBottom * 3 / 4);
            mThumbBgDrawable.draw(canvas);

            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without the track or thumb drawable the switch takes the plain button size, and draws
        // no switch.
        if (mTrackDrawable == null || mThumbDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int trackHeight = mTrackDrawable.getIntrinsicHeight();
        int trackWidth = mTrackDrawable.getIntrinsicWidth();
        int thumbHeight = mThumbDrawable.getIntrinsicHeight();
        int thumbWidth = mThumbDrawable.getIntrinsicWidth();

        // Adds a quarter thumb on each side of the track, so the thumb overhangs both ends. A 100
        // by 30 track and a 40 by 40 thumb give a 120 by 40 view, a track at x 10..110 and y
        // 5..35, and a scroll range of 80.
        mSwitchWidth = thumbWidth / 2 + trackWidth;
        mSwitchHeight = thumbHeight;

        mTrackLeft = thumbWidth / 4;
        mTrackRight = mTrackLeft + trackWidth;
        mTrackTop = (thumbHeight - trackHeight) / 2;
        mTrackBottom = mTrackTop + trackHeight;

        mSwitchLeft = 0;
        mSwitchRight = mSwitchLeft + mSwitchWidth;
        mSwitchTop = 0;
        mSwitchBottom = mSwitchTop + mSwitchHeight;

        mThumbWidth = thumbWidth;
        mThumbHeight = thumbHeight;

        setMeasuredDimension(mSwitchWidth, thumbHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Only a release toggles, after which the base class also gets the event; every event is
        // consumed while the view is enabled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                setChecked(!isChecked());
                super.onTouchEvent(event);
                break;
        }

        return true;
    }

    private int getThumbOffset() {
        // Rounds to the nearest pixel: position 0.5 over a range of 80 gives 40.
        return (int) (mThumbPosition * getThumbScrollRange() + 0.5f);
    }

    private int getThumbScrollRange() {
        if (mTrackDrawable != null) {
            // The thumb travels from the left edge until its right edge meets the view's right
            // edge; the range is zero without a track.
            return mSwitchWidth - mThumbWidth;
        } else {
            return 0;
        }
    }

    private void animateThumbToCheckedState(boolean newCheckedState) {
        float targetPosition = newCheckedState ? 1 : 0;

        // Animates from the current position to the target; auto-cancel stops a running animator
        // on the same property, so quick toggles don't compete.
        mPositionAnimator = ObjectAnimator.ofFloat(this, THUMB_POS, targetPosition);
        mPositionAnimator.setDuration(250);
        mPositionAnimator.setAutoCancel(true);
        mPositionAnimator.start();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Reads back the state the base class now holds, and that state decides where the thumb
        // goes.
        checked = isChecked();

        // isAttachedToWindow and isLaidOut need API 19, hence the guard; older versions always
        // animate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (isAttachedToWindow() && isLaidOut()) {
                animateThumbToCheckedState(checked);
            } else {
                // Immediately move the thumb to the new position.
                setThumbPosition(checked ? 1 : 0);
            }
        } else {
            animateThumbToCheckedState(checked);
        }

        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // The thumb and track follow the view's drawable state; the thumb background does not
        // receive it.
        int[] state = getDrawableState();

        if (mThumbDrawable != null) {
            mThumbDrawable.setState(state);
        }

        if (mTrackDrawable != null) {
            mTrackDrawable.setState(state);
        }

        invalidate();
    }

    private void setThumbPosition(float position) {
        mThumbPosition = position;
    }

    public void setSwtichbtn(Drawable drawable) {
        // Replaces the track without setting its callback or remeasuring, so the bounds from the
        // last onMeasure stay.
        mTrackDrawable = drawable;
        invalidate();
    }

    /**
     * A {@link android.util.Property} for <code>float</code> values that forwards
     * {@link #set(Object, Float)} to {@link #setValue(Object, float)}.
     *
     * @param <T> The class on which the Property is declared.
     */
    public static abstract class FloatProperty<T> extends Property<T, Float> {

        public FloatProperty(String name) {
            super(Float.class, name);
        }

        public abstract void setValue(T object, float value);

        @Override
        final public void set(T object, Float value) {
            // The Float is unboxed here, so a null value throws NullPointerException.
            setValue(object, value);
        }

    }
}
