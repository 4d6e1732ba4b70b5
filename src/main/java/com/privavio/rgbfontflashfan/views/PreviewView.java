/*
 * Animates a line of text laid around a circle, showing, hiding, resizing or spinning it through a
 * list of effects played in order. The text is painted once into a square bitmap, and each frame
 * draws a pie wedge or ring of that bitmap through a BitmapShader, so only the angles inside the
 * wedge show. Progress lives in the degree, radius and timer fields: prepareEffect sets them when
 * an effect starts, and update advances them one step and posts a message. MSG_UPDATE invalidates,
 * onDraw draws and calls update again, and MSG_NEXT moves to the next effect until the list ends.
 */
package com.privavio.rgbfontflashfan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.privavio.rgbfontflashfan.R;
import com.privavio.rgbfontflashfan.models.Effect;

import java.util.List;

public class PreviewView extends ImageView {
    private static final String TAG = PreviewView.class.getSimpleName();

    /**
     * Static, so every instance shares them; onDraw resets both from the view width each time the
     * text bitmap is rebuilt. FONT_SIZE is also added to arc angles as degrees, widening some
     * wedges on each side.
     */
    private static int RADIUS = 48;
    private static int FONT_SIZE = 50;

    /**
     * Compared with mCurrentEffect, so an effect's place in the list, not its id, decides whether
     * it plays its opening form at index 0 or a later form; some branches need index 2 exactly.
     */
    private static final int EFFECT_OPEN = 0;
    private static final int EFFECT_MIDDLE = 1;
    private static final int EFFECT_CLOSE = 2;

    /**
     * In handleMessage, MSG_UPDATE asks for a redraw and MSG_NEXT advances to the next effect.
     */
    private static final int MSG_UPDATE = 0;
    private static final int MSG_END = 1;
    private static final int MSG_NEXT = 2;

    /**
     * Index into mEffectList of the running effect; -1 means none is running and onDraw draws
     * nothing. It is 0 until setEffectList sets -1.
     */
    private int mCurrentEffect;

    /**
     * Text rendered around the circle; null means it must be rebuilt, which the next onDraw does
     * before drawing anything.
     */
    private Bitmap mTextBitmap;
    /**
     * Only its width and height are read, to place the centre of the text circle in drawText.
     */
    private Bitmap mTopBitmap;

    private String mText;
    private int mColor = Color.RED;
    private int mStart;

    /**
     * Tick counter for the timed effects, reset by prepareEffect.
     */
    private float timer;

    /**
     * Degrees of text currently revealed by the wedge effects, or the hidden middle gap in the
     * split effects.
     */
    private float mCurrentDegree;
    /**
     * Angle where the text starts and how many degrees it spans, both set by drawText.
     */
    private float mStartDegree;
    private float mSweepDegree;
    private float mRotateDegree;
    private boolean mRainbow;


    /**
     * Current radius of the ring used by UP2DOWN and DOWN2UP.
     */
    private float mRadius;

    private List<Effect> mEffectList;
    private OnFinishedListener mOnFinishedListener;

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that created the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE) {
                invalidate();
            } else if (msg.what == MSG_NEXT) {
                // From -1 this gives 0, so setEffectList starts at the first entry; reaching the
                // size means the list is done.
                mCurrentEffect++;
                if (mCurrentEffect == mEffectList.size()) {
                    if (mOnFinishedListener != null) {
                        mOnFinishedListener.onFinished();
                    }
                    // With -1, onDraw returns before drawing or stepping, so no further frames run
                    // until a new list is set.
                    mCurrentEffect = -1;
                } else {
                    prepareEffect();
                    // update posts the first step of the new effect, which restarts the redraw
                    // loop.
                    update();
                }
            }
        }
    };

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTopBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.centericon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurrentEffect == -1) return;
        // A rebuild frame draws nothing: it sizes the circle from the width, renders the text,
        // restarts the current effect from its starting state and schedules the first step. For a
        // 600 px wide view RADIUS becomes 200 and FONT_SIZE 100.
        if (mTextBitmap == null) {
            RADIUS = getWidth() / 3;
            FONT_SIZE = getWidth() / 6;
            mTextBitmap = drawText();
            // No text yet, so nothing is scheduled; drawing resumes only when something else
            // invalidates the view.
            if (mTextBitmap == null) return;
            prepareEffect();
            update();
        } else {
            // The shader maps the text bitmap from the canvas origin, so a wedge or ring only
            // picks which pixels of the already placed text appear; the shader, not the blue
            // colour, supplies them.
            BitmapShader bitmapShader = new BitmapShader(mTextBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setAntiAlias(true);
            // The stroke width only matters where a ring case switches the style to STROKE.
            paint.setStrokeWidth(FONT_SIZE);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(bitmapShader);

            // Covers the whole square bitmap, so the default wedge is centred on the bitmap
            // centre.
            RectF rectF = new RectF();
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = mTextBitmap.getWidth();
            rectF.bottom = mTextBitmap.getHeight();
            // Saved and restored around the switch because the rotation cases turn the canvas.
            canvas.save();
            switch (mEffectList.get(mCurrentEffect).getId()) {
                case Effect.LEFT2RIGHT:
                    // Opening grows a wedge from the text start; any later position anchors it at
                    // the text end and shrinks it, so the text leaves from the start side. With
                    // start 225, sweep 90 and current 30 it draws 225 to 255 when opening and 285
                    // to 315 otherwise.
                    if (mCurrentEffect == EFFECT_OPEN) {
                        canvas.drawArc(rectF, mStartDegree, mCurrentDegree, true, paint);
                    } else {
                        canvas.drawArc(rectF, mStartDegree + mSweepDegree - mCurrentDegree, mCurrentDegree, true, paint);
                    }
                    break;
                case Effect.RIGHT2LEFT:
                    // Mirror of LEFT2RIGHT: opening grows from the text end, later positions
                    // shrink toward the start.
                    if (mCurrentEffect == EFFECT_OPEN) {
                        canvas.drawArc(rectF, mStartDegree + mSweepDegree - mCurrentDegree, mCurrentDegree, true, paint);
                    } else {
                        canvas.drawArc(rectF, mStartDegree, mCurrentDegree, true, paint);
                    }
                    break;
                case Effect.UP2DOWN:
                    // The ring cases replace the rect with a square of side 2*mRadius around the
                    // bitmap centre, so changing mRadius moves the edge of the visible area in or
                    // out. The angle is padded by FONT_SIZE degrees on both sides.
                    float Center = mTextBitmap.getWidth() / 2;
                    rectF.left = Center - mRadius;
                    rectF.top = Center - mRadius;
                    rectF.right = Center + mRadius;
                    rectF.bottom = Center + mRadius;
                    if (mCurrentEffect == EFFECT_OPEN) {
                        // Draws the wedge outline with a FONT_SIZE wide stroke instead of filling
                        // it.
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawArc(rectF, mStartDegree - FONT_SIZE, (FONT_SIZE * 2) + mCurrentDegree, true, paint);
                    } else {
                        canvas.drawArc(rectF, mStartDegree - FONT_SIZE, (FONT_SIZE * 2) + mCurrentDegree, true, paint);
                    }
                    break;
                case Effect.DOWN2UP:
                    float center = mTextBitmap.getWidth() / 2;
                    rectF.left = center - mRadius;
                    rectF.top = center - mRadius;
                    rectF.right = center + mRadius;
                    rectF.bottom = center + mRadius;
                    if (mCurrentEffect == EFFECT_OPEN) {
                        canvas.drawArc(rectF, mStartDegree - FONT_SIZE, (FONT_SIZE * 2) + mCurrentDegree, true, paint);
                    } else {
                        // Here only the later positions use the stroked outline.
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawArc(rectF, mStartDegree - FONT_SIZE, (FONT_SIZE * 2) + mCurrentDegree, true, paint);
                    }
                    break;
                case Effect.MIDDLE2NEARBY:
                    if (mCurrentEffect == EFFECT_OPEN) {
                        // A wedge of width mCurrentDegree centred on the middle of the text; with
                        // start 225, sweep 90 and current 20 it covers 260 to 280.
                        canvas.drawArc(rectF, mStartDegree + mSweepDegree / 2 - mCurrentDegree / 2, mCurrentDegree, true, paint);
                    } else {
                        // Two edge wedges of width v leave a gap of mCurrentDegree in the middle;
                        // with sweep 90 and current 20, v is 35, giving 225 to 260 and 280 to 315.
                        float v = (mSweepDegree - mCurrentDegree) / 2;
                        canvas.drawArc(rectF, mStartDegree, v, true, paint);
                        canvas.drawArc(rectF, mStartDegree + v + mCurrentDegree, v, true, paint);
                    }
                    break;
                case Effect.NEARBY2MIDDLE:
                    if (mCurrentEffect == EFFECT_OPEN) {
                        float v = (mSweepDegree - mCurrentDegree) / 2;
                        canvas.drawArc(rectF, mStartDegree, v, true, paint);
                        canvas.drawArc(rectF, mStartDegree + v + mCurrentDegree, v, true, paint);
                    } else {
                        canvas.drawArc(rectF, mStartDegree + mSweepDegree / 2 - mCurrentDegree / 2, mCurrentDegree, true, paint);
                    }
                    break;
                case Effect.ANTICLOCKWISE:
                case Effect.CLOCKWISE:
                    // Rotates the whole padded text wedge about the bitmap centre; positive
                    // degrees turn clockwise.
                    canvas.rotate(mRotateDegree, mTextBitmap.getWidth() / 2, mTextBitmap.getHeight() / 2);
                    canvas.drawArc(rectF, mStartDegree - FONT_SIZE, mSweepDegree + FONT_SIZE * 2, true, paint);
                    break;
                case Effect.FLASH2:
                    canvas.drawArc(rectF, mStartDegree, mCurrentDegree, true, paint);
                    break;
                // Ids without a case draw a wedge of mCurrentDegree from the text start: the full
                // text when it equals mSweepDegree and nothing when it is 0.
                default:
                    canvas.drawArc(rectF, mStartDegree, mCurrentDegree, true, paint);
                    break;
            }
            canvas.restore();
            // Each drawn frame advances the effect by one step, so the animation speed follows the
            // redraw rate.
            update();
        }
    }

    private Bitmap drawText() {
        // Square bitmap of the view's width, matching the rect used in onDraw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(FONT_SIZE);

        String string = mText;
        // With no text, onDraw gets null and stops without scheduling anything.
        if (string == null) {
            Log.d(TAG, "string is null");
            return null;
        }
        float textWidth = paint.measureText(string);
        Path path = new Path();

        // The text is centred at three quarters of the circle, 270 degrees, which is straight up
        // for the drawArc angles in onDraw. With RADIUS 200 the perimeter is about 1256.6; text
        // 314.2 px wide gives a sweep of 90 and a start of 225, spanning 225 to 315.
        float perimeter = (float) (2 * RADIUS * Math.PI);

        float dis = perimeter / 4 * 3;

        mStartDegree = ((dis - textWidth / 2) / perimeter) * 360;
        mSweepDegree = (textWidth / perimeter) * 360;


        canvas.save();
        // Turns the canvas by mStartDegree about its centre, shifting text laid from the start of
        // the circle path by that angle.
        canvas.rotate(mStartDegree, canvas.getWidth() / 2, canvas.getHeight() / 2);

        path.addCircle(mTopBitmap.getWidth() / 2, (float) (mTopBitmap.getHeight() * 0.5), RADIUS, Path.Direction.CW);
        // The paint is still transparent here, so the circle itself leaves no mark.
        canvas.drawPath(path, paint);
        if (mRainbow) {
            for (int i = 0; i < string.length(); i++) {
                // Colours repeat every 8 characters from offset mStart; with mStart 3 the first
                // characters are green, blue and cyan. A negative index matches no case and keeps
                // the previous colour.
                int colorIndex = (i + mStart) % 8;
                switch (colorIndex) {
                    case 0:
                        paint.setColor(Color.RED);
                        break;
                    case 1:
                        paint.setColor(Color.rgb(255, 165, 0));
                        break;
                    case 2:
                        paint.setColor(Color.YELLOW);
                        break;
                    case 3:
                        paint.setColor(Color.GREEN);
                        break;
                    case 4:
                        paint.setColor(Color.BLUE);
                        break;
                    case 5:
                        paint.setColor(Color.CYAN);//青色
                        break;
                    case 6:
                        paint.setColor(Color.rgb(128, 0, 128));//紫色
                        break;
                    case 7:
                        paint.setColor(Color.WHITE);//白色
                        break;
                }

                // Every character is drawn at the start of the path; the canvas is instead turned
                // by the previous character's width as an angle, so the rotations add up along the
                // string.
                if (i == 0) canvas.drawTextOnPath(string.substring(i, i + 1), path, 0, 0, paint);
                if(i>0) {
                    float advance = paint.measureText(string.substring(i - 1, i));
                    // A 50 px character on a 1256.6 px perimeter turns the canvas about 14.3
                    // degrees.
                    canvas.rotate((advance / perimeter) * 360, canvas.getWidth() / 2, canvas.getHeight() / 2);
                    canvas.drawTextOnPath(string.substring(i, i + 1), path, 0, 0, paint);//绘制文字
                }
            }
        } else {
            // One colour, so the whole string goes in one call and the path handles spacing.
            paint.setColor(mColor);
            canvas.drawTextOnPath(string, path, 0, 0, paint);
        }
        canvas.restore();

        return bitmap;
    }

    /**
     * Sets the starting state for the current effect. It copies mSweepDegree, so it reflects the
     * text last built. Ids without a case keep their previous values.
     */
    public void prepareEffect() {
        switch (mEffectList.get(mCurrentEffect).getId()) {
            case Effect.LEFT2RIGHT:
                if (mCurrentEffect == EFFECT_OPEN) {
                    mCurrentDegree = 0;
                } else if (mCurrentEffect == EFFECT_CLOSE) {
                    mCurrentDegree = mSweepDegree;
                }
                break;
            case Effect.RIGHT2LEFT:
                if (mCurrentEffect == EFFECT_OPEN) {
                    mCurrentDegree = 0;
                } else if (mCurrentEffect == EFFECT_CLOSE) {
                    mCurrentDegree = mSweepDegree;
                }
                break;
            case Effect.UP2DOWN:
                if (mCurrentEffect == EFFECT_OPEN) {
                    // mCurrentDegree is only set for index 0 here, so later positions reuse
                    // whatever value is left.
                    mRadius = RADIUS + FONT_SIZE;
                    mCurrentDegree = mSweepDegree;
                } else {
                    mRadius = RADIUS + FONT_SIZE;
                }
                break;
            case Effect.DOWN2UP:
                if (mCurrentEffect == EFFECT_OPEN) {
                    mRadius = RADIUS;
                    mCurrentDegree = mSweepDegree;
                } else {
                    mRadius = RADIUS + 10;
                    mCurrentDegree = mSweepDegree;
                }
                break;
            case Effect.MIDDLE2NEARBY:
                if (mCurrentEffect == EFFECT_OPEN) {
                    mCurrentDegree = 0;
                } else {
                    mCurrentDegree = 0;
                }
                break;
            case Effect.NEARBY2MIDDLE:
                if (mCurrentEffect == EFFECT_OPEN) {
                    mCurrentDegree = mSweepDegree;
                } else {
                    mCurrentDegree = mSweepDegree;
                }
                break;
            case Effect.ALL_DISPLAY:
                mCurrentDegree = mSweepDegree;
                timer = 0;
                break;
            case Effect.ANTICLOCKWISE:
                mRotateDegree = 0;
                break;
            case Effect.CLOCKWISE:
                mRotateDegree = 0;
                break;
            case Effect.FLASH2:
                timer = 0;
                break;
            case Effect.REMAIN:
                mCurrentDegree = mSweepDegree;
                break;
            case Effect.ALL_EXTINGUISHES:
                timer = 0;
                mCurrentDegree = 0;
                break;
        }
    }

    /**
     * Advances the running effect by one step and posts either MSG_UPDATE, which redraws and so
     * brings onDraw back here, or MSG_NEXT when the effect has finished. Each branch posts exactly
     * one message.
     */
    public void update() {
        switch (mEffectList.get(mCurrentEffect).getId()) {
            case Effect.LEFT2RIGHT:
            case Effect.RIGHT2LEFT:
                // These ids only step at list positions 0 and 2. At any other position the list
                // moves on to the next effect.
                if (mCurrentEffect == EFFECT_OPEN) {
                    // 2 degrees per step: a 90 degree sweep takes 46 steps to pass the end.
                    mCurrentDegree = mCurrentDegree + 2;
                    if (mCurrentDegree > mSweepDegree) {
                        sendMsgDelay(MSG_NEXT, 0);
                    } else {
                        sendMsgDelay(MSG_UPDATE, 0);
                    }
                } else if (mCurrentEffect == EFFECT_CLOSE) {
                    mCurrentDegree = mCurrentDegree - 2;
                    if (mCurrentDegree < 0) {
                        sendMsgDelay(MSG_NEXT, 0);
                    } else {
                        sendMsgDelay(MSG_UPDATE, 0);
                    }
                } else {
                    sendMsgDelay(MSG_NEXT, 0);
                }
                break;
            case Effect.UP2DOWN:
                // Shrinks one pixel per step. Opening runs from RADIUS+FONT_SIZE until below
                // RADIUS+10; with RADIUS 200 and FONT_SIZE 100 that is 300 down to 209, 91 steps.
                mRadius = mRadius - 1;
                if (mCurrentEffect == EFFECT_OPEN) {
                    if (mRadius < RADIUS + 10) {
                        sendMsgDelay(MSG_NEXT, 0);
                    } else {
                        sendMsgDelay(MSG_UPDATE, 0);
                    }
                } else {
                    if (mRadius < RADIUS - 10) {
                        sendMsgDelay(MSG_NEXT, 0);
                    } else {
                        sendMsgDelay(MSG_UPDATE, 0);
                    }
                }
                break;
            case Effect.DOWN2UP:
                mRadius = mRadius + 1;
                // Grows one pixel per step until past RADIUS+2*FONT_SIZE; from 200 to 401 takes
                // 201 steps.
                if (mRadius > RADIUS + FONT_SIZE * 2) {
                    sendMsgDelay(MSG_NEXT, 0);
                } else {
                    sendMsgDelay(MSG_UPDATE, 0);
                }
                break;
            case Effect.MIDDLE2NEARBY:
                mCurrentDegree = mCurrentDegree + 2;
                if (mCurrentDegree > mSweepDegree) {
                    sendMsgDelay(MSG_NEXT, 0);
                } else {
                    sendMsgDelay(MSG_UPDATE, 0);
                }
                break;
            case Effect.NEARBY2MIDDLE:
                mCurrentDegree = mCurrentDegree - 2;
                if (mCurrentDegree < 0) {
                    sendMsgDelay(MSG_NEXT, 0);
                } else {
                    sendMsgDelay(MSG_UPDATE, 0);
                }
                break;
            case Effect.ALL_DISPLAY:
                // Holds the full text for 2001 steps, counted in redraws rather than time.
                timer = timer + 1;
                if (timer > 2000) {
                    sendMsgDelay(MSG_NEXT, 0);
                } else {
                    sendMsgDelay(MSG_UPDATE, 0);
                }
                break;
            case Effect.ANTICLOCKWISE:
                // 2 degrees per step from 0 to below -360: 181 steps, just over a full turn.
                mRotateDegree = mRotateDegree - 2;
                if (mRotateDegree < -360) {
                    sendMsgDelay(MSG_NEXT, 0);
                } else {
                    sendMsgDelay(MSG_UPDATE, 0);
                }
                break;
            case Effect.CLOCKWISE:
                mRotateDegree = mRotateDegree + 2;
                if (mRotateDegree > 360) {
                    sendMsgDelay(MSG_NEXT, 0);
                } else {
                    sendMsgDelay(MSG_UPDATE, 0);
                }
                break;
            case Effect.FLASH2:
                timer = timer + 1;
                // Ticks 1, 3 and 5 show the full text and 2 and 4 hide it, 500 ms apart; tick 6
                // moves on.
                if (timer > 5) {
                    sendMsgDelay(MSG_NEXT, 0);
                } else {
                    if (timer % 2 == 0) {
                        mCurrentDegree = 0;
                    } else {
                        mCurrentDegree = mSweepDegree;
                    }
                    sendMsgDelay(MSG_UPDATE, 500);
                }
                break;
            case Effect.REMAIN:
                // Waits 1000 ms with no redraw request of its own, then moves on.
                sendMsgDelay(MSG_NEXT, 1000);
                break;
            case Effect.ALL_EXTINGUISHES:
                timer = timer + 1;
                // Keeps the text hidden, since prepareEffect set mCurrentDegree to 0, for 501
                // steps.
                if (timer > 500) {
                    sendMsgDelay(MSG_NEXT, 0);
                } else {
                    sendMsgDelay(MSG_UPDATE, 0);
                }
                break;
            case Effect.NO_EFFECT:
            // Ids without a case are skipped straight away.
            default:
                sendMsgDelay(MSG_NEXT, 0);
                break;
        }
    }

    /**
     * The message goes through a delayed runnable, so even a 0 ms step runs on a later pass of the
     * message loop. Each call adds to the queue; only setEffectList clears it.
     */
    private void sendMsgDelay(final int msg, int delay) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(msg);
            }
        }, delay);

    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
        // Forces a rebuild on the next onDraw; this method does not invalidate the view itself.
        mTextBitmap = null;
    }

    public List<Effect> getEffectList() {
        return mEffectList;
    }

    /**
     * Restarts from the first entry, because MSG_NEXT raises -1 to 0. Steps still queued for the
     * previous list are dropped.
     */
    public void setEffectList(List<Effect> list) {
        mHandler.removeCallbacksAndMessages(null);
        mEffectList = list;
        mCurrentEffect = -1;
        sendMsgDelay(MSG_NEXT, 0);
    }

    public OnFinishedListener getOnFinishedListener() {
        return mOnFinishedListener;
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        mOnFinishedListener = listener;
    }

    public void setTextColor(int color) {
        mColor = color;
        // Colours are baked into the bitmap, so the change shows only after the next rebuild.
        mTextBitmap = null;

    }

    /**
     * start is the colour offset for the first character, and rainbow switches between
     * per-character colours and the single mColor.
     */
    public void setstartcolor(int start, boolean rainbow) {
        mStart = start;
        mRainbow = rainbow;
        // The colours are baked into the bitmap, so it must be rebuilt.
        mTextBitmap = null;

    }

    /**
     * The rendered text bitmap, null before the first build or after any text or colour setter.
     */
    public Bitmap Getcolorforword() {
        return mTextBitmap;
    }

    /**
     * Called from the handler when the index passes the last effect, at once for an empty list.
     */
    public interface OnFinishedListener {
        void onFinished();
    }
}
