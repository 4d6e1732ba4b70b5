/*
 * Draws an analog clock face from three drawables (dial background, hour hand, minute hand) taken
 * from the view's XML attributes. onMeasure sizes the view to the background's intrinsic size and
 * caches bounds for each drawable centred on the origin. onDraw relies on those cached bounds, so
 * it needs a measure pass first. It moves the origin to the view centre, draws the dial, rotates
 * the canvas separately for each hand, then requests another draw.
 */
package com.privavio.rgbfontflashfan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.privavio.rgbfontflashfan.R;

public class TimerView extends View {

	private int mTimerViewBottom;
	private int mTimerViewHeight;
	private int mTimerViewLeft;
	private int mTimerViewRight;
	private int mTimerViewTop;
	private int mTimerViewWidth;

	private Drawable mTimerbg;
	private int mHourBottom;
	private int mHourHeight;
	private int mHourLeft;

	private int mHourRight;
	private int mHourTop;
	private int mHourWidth;

	private Drawable mHourline; //小时针图片

	private int mMinBottom;
	private int mMinHeight;
	private int mMinLeft;
	private int mMinRight;
	private int mMinTop;
	private int mMinWidth;

	private Drawable mMinline; //分针图片

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	public TimerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public TimerView(Context context) {
		this(context, null);
	}

	public TimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without this flag a plain View may skip onDraw entirely.
		this.setWillNotDraw(false);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TimerView);
		// Styleable indices: 0 = hour hand, 1 = minute hand, 2 = dial background
		this.mTimerbg = a.getDrawable(2);
		this.mHourline = a.getDrawable(0);
		this.mMinline = a.getDrawable(1);

		if (this.mTimerbg != null) {
			// Lets the drawable's own invalidation requests reach this view.
			this.mTimerbg.setCallback(this);
		}
		if (this.mHourline != null) {
			this.mHourline.setCallback(this);
		}
		if (this.mMinline != null) {
			this.mMinline.setCallback(this);
		}
		this.invalidate();
		a.recycle();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		this.mTimerViewWidth = this.mTimerbg.getIntrinsicWidth();
		this.mTimerViewHeight = this.mTimerbg.getIntrinsicHeight();
		this.mHourWidth = this.mHourline.getIntrinsicWidth();
		this.mHourHeight = this.mHourline.getIntrinsicHeight();
		this.mMinWidth = this.mMinline.getIntrinsicWidth();
		this.mMinHeight = this.mMinline.getIntrinsicHeight();

		// Centres a box on the origin with Java's truncating division: width 201 gives left -100
		// and right 101.
		this.mTimerViewLeft = -this.mTimerViewWidth / 2;
		this.mTimerViewRight = this.mTimerViewLeft + this.mTimerViewWidth;
		this.mTimerViewTop = -this.mTimerViewHeight / 2;
		this.mTimerViewBottom = this.mTimerViewTop + this.mTimerViewHeight;

		this.mHourLeft = -this.mHourWidth / 2;
		this.mHourRight = this.mHourLeft + this.mHourWidth;
		this.mHourTop = -this.mHourHeight / 2;
		this.mHourBottom = this.mHourTop + this.mHourHeight;

		this.mMinLeft = -this.mMinWidth / 2;
		this.mMinRight = this.mMinLeft + this.mMinWidth;
		this.mMinTop = -this.mMinHeight / 2;
		this.mMinBottom = this.mMinTop + this.mMinHeight;

		// The incoming measure specs are ignored; the view is always exactly the dial's intrinsic
		// size.
		this.setMeasuredDimension(this.mTimerViewWidth, this.mTimerViewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Time time = new Time();
		time.setToNow();

		canvas.save();
		// Moves the origin to the view centre so the origin-centred bounds land there and every
		// rotation pivots on the centre.
		canvas.translate(getWidth() / 2, getHeight() / 2);

		this.mTimerbg.setBounds(this.mTimerViewLeft, this.mTimerViewTop,
				this.mTimerViewRight, this.mTimerViewBottom);
		this.mTimerbg.draw(canvas);

		// Save and restore keep the hour rotation from compounding with the minute rotation below.
		canvas.save();
		// At 15:30 the angle is 15*30 + 180 + 30/2 = 645 degrees, the same as 285. Only the hour
		// hand gets the 180-degree offset.
		canvas.rotate(time.hour * 30 + 180 + time.minute / 2);
		this.mHourline.setBounds(this.mHourLeft, this.mHourTop,
				this.mHourRight, this.mHourBottom);
		this.mHourline.draw(canvas);
		canvas.restore();

		canvas.save();
		this.mMinline.setBounds(this.mMinLeft, this.mMinTop, this.mMinRight,
				this.mMinBottom);
		// Each minute adds 6 degrees, so 30 minutes gives 180.
		canvas.rotate(time.minute * 6);
		this.mMinline.draw(canvas);
		canvas.restore();

		// Schedules the next frame immediately, so the hands keep redrawing with the current time.
		this.invalidate();

	}

}
