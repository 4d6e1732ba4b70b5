/*
 * Shows a bitmap in an ImageView under a square crop frame drawn by ClipView, and lets the user
 * pan it with one finger or zoom and twist it with two, all held in one image Matrix. Touch events
 * rebuild `matrix` from the `savedMatrix` snapshot taken at finger-down and apply it to the image
 * view at once. On a lift the image may be animated back toward an earlier matrix: a Handler shows
 * intermediate matrices 15 ms apart, and the final message commits its matrix into both `matrix`
 * and `savedMatrix`. A new source image, a size change and the first focus change after a new
 * image each fit or center the bitmap. getBitmap draws the bitmap through the current matrix into
 * a new bitmap the size of the clip view.
 */
package com.privavio.rgbfontflashfan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privavio.rgbfontflashfan.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClipLayout extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {

    /**
     * Crop frame size in pixels; init replaces the default with two thirds of the screen width for
     * both sides, so the frame is always square, e.g. 720x720 on a 1080-pixel-wide screen.
     */
    private int mClipViewHeight = DEFAULT_SIZE;
    private int mClipViewWidth = DEFAULT_SIZE;
    
    /**
     * Every constructor ends in init, so inflation and touch wiring happen however the view is
     * created.
     */
    public ClipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipLayout(Context context) {
        super(context);
        init(context);
    }

    private ClipView mClipView;
    private ImageView mSourceImageView;
    private Bitmap mBitmap;
    /**
     * Current image transform, shared by touch handling, rotate, centering, the rollback animation
     * and getBitmap; setSourceImage replaces the object outright.
     */
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a gesture starts; each move event rebuilds from it instead of adding to
     * the last result, and it is also a rollback target.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Last zoom result whose image bounds still contained the crop frame; a lift animates back to
     * it when mIsBeginTracking is set.
     */
    private Matrix mLastCurrentMatrix = new Matrix();
    /**
     * Copy of the transform taken after each rotate call.
     */
    private Matrix mBeforeTrackMatrix = new Matrix();

    private DisplayMetrics dm;

    private static final int DEFAULT_SIZE = 256;
    private static final int MSG_ANIM_ON = 0;//启动动画消息
    private static final int MSG_ANIM_END = 1;//动画结束消息
    // 触摸状态
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int ROTA = 3;
    // 等比例缩放的最大缩放被
    private static final float MAX_SCALE = 10f;
    /**
     * Gesture state: NONE, DRAG or ZOOM, where ZOOM also covers two-finger rotation; it returns to
     * NONE on a finger lift and when a rollback animation commits.
     */
    private int mode = NONE;

    /**
     * `start` is the first finger's down position, `mid` the two-finger midpoint used as pivot for
     * scaling, rotation and the scale animation, and `end` the last drag position.
     */
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private PointF end = new PointF();
    float myscale=1f;
    float myrotation=0;
    /**
     * Finger angle and spacing recorded at the second finger's down event; move events measure
     * rotation and scale against them.
     */
    private float oldRotation = 1f;
    private float oldDist = 1f;

    private boolean mIsBeginTracking = false;

    /**
     * The inflated layout must contain a ClipView with id clipview and an ImageView with id
     * src_pic; only the image view receives touches, and it forwards them to onTouch.
     */
    private void init(Context context) {
        dm = context.getResources().getDisplayMetrics();
        LayoutInflater.from(getContext()).inflate(R.layout.clip_picture_layout, this);
        mClipView = (ClipView) findViewById(R.id.clipview);
        mSourceImageView = (ImageView) findViewById(R.id.src_pic);
        mSourceImageView.setOnTouchListener(this);
        mClipViewWidth = dm.widthPixels * 2 / 3;
        mClipViewHeight = dm.widthPixels * 2 / 3;
        mClipView.setSize(mClipViewWidth, mClipViewHeight);
    }
    /**
     * Turns the image about the centre of the crop rect and applies it at once, e.g. for a rect
     * (180,300,900,1020) the pivot is (540,660); a positive angle turns clockwise on screen
     * because the y axis points down.
     */
    public void rotate(float angle) {

        RectF rect = mClipView.getClipRect();
        matrix.postRotate(angle, (rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2);
        mSourceImageView.setImageMatrix(matrix);

        mBeforeTrackMatrix.set(matrix);
    }
    int statusBarHeight = 0;
    int titleBarHeight = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero height means no real layout yet; otherwise the image is re-centred for the new
        // size, and centerClip does nothing when no bitmap is set.
        if (h != 0) {
            centerClip(mBitmap);
            mSourceImageView.setImageMatrix(matrix);
        }
    }

    private Window mWindow;
    private boolean isChange = true;

    public void setSourceImage(Bitmap bitmap, Window window) {
        // A null bitmap is ignored and the current image stays.
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix offsetMatrix = new Matrix();

        // Integer division: a 720-pixel frame gives a 36-pixel shift on both axes, which then
        // becomes the starting display matrix before centerClip moves it.
        offsetMatrix.postTranslate(mClipViewWidth / 20, mClipViewWidth / 20);
        mBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, offsetMatrix, true);
        mSourceImageView.setImageBitmap(mBitmap);

        // Kept so centerClip can measure the status and title bars.
        mWindow = window;
        matrix = offsetMatrix;
        centerClip(mBitmap);
        mSourceImageView.setImageMatrix(matrix);
        // Each new photo is fitted and centred on the next focus change: the window gets its
        // focus back when the photo picker closes.
        isChange = true;
    }

    /**
     * Releases the bitmap held here; afterwards getClipRect sees no bitmap, so getBitmap returns
     * null.
     */
    public void onDestroy() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so second-finger down and up events match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Both snapshots start from the current transform, so a later rollback has a valid
                // target even if no zoom happens.
                savedMatrix.set(matrix);
                mLastCurrentMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Angle and spacing are always recorded, but two fingers 10 px or closer keep the
                // DRAG mode.
                oldDist = spacing(event);
                oldRotation = rotation(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    // Degrees of twist since the second finger went down.
                    myrotation=rotation(event) - oldRotation;
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);

                        // Ratio of current to initial finger spacing, e.g. fingers 200 px apart
                        // moving to 300 px give 1.5.
                        myscale = newDist / oldDist;
                        matrix.postScale(myscale, myscale, mid.x, mid.y);// 縮放

                        // Only transforms that still cover the whole crop frame are remembered as
                        // the rollback point.
                        if(!isMatrixOutFrame(matrix)) {
                            mLastCurrentMatrix.set(matrix);
                        }
                    }


                    // When the fingers are 10 px or closer the matrix is not rebuilt first, so
                    // this rotation is added on top of the one already in `matrix`.
                    matrix.postRotate(myrotation, mid.x, mid.y);// 旋轉
                }else if (mode == DRAG) {
                    end.x = event.getX();
                    end.y = event.getY();
                    matrix.set(savedMatrix);
                    // Offset from the down point, e.g. down at (100,200) and now at (130,180)
                    // translates the snapshot by (30,-20).
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);// 平移
                }
                break;
        }

        // Compared without the mask, so only the unmasked up codes skip this branch; on those the
        // image may instead be animated back to a remembered matrix.
        if (event.getAction() != MotionEvent.ACTION_UP
                && event.getAction() != MotionEvent.ACTION_POINTER_UP) {
            mSourceImageView.setImageMatrix(matrix);
        } else {
            if (mIsBeginTracking) {
                mIsBeginTracking = false;
                animate(matrix, mLastCurrentMatrix);
            } else if (isOutScale(matrix)) {
                animate(matrix, savedMatrix);
            }
        }
        // Consuming every event keeps the following moves and lifts coming to this listener.
        return true;
    }

    //两点的距离
    private float spacing(MotionEvent event) {
        // Needs two pointers; e.g. fingers at (0,0) and (30,40) are 50 px apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //两点的中点
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        Log.e(""+event.getX(0),""+event.getY(0));
        point.set(x / 2, y / 2);
    }

    //计算两点的旋转角度
    private float rotation(MotionEvent event) {
        // atan2 gives the angle of the line from pointer 1 to pointer 0 in (-180,180] degrees, so
        // a twist across that boundary makes the difference jump by 360.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);

        return (float) Math.toDegrees(radians);
    }
    private boolean isMatrixOutFrame(Matrix matrix) {
        // True when the image's axis-aligned bounds do not fully contain the crop rect.
        return !getVisibleRect(matrix).contains(mClipView.getClipRect());
    }

    @Override
    public void onClick(View v) {

    }

    public Bitmap getBitmap() {
        Rect keepRect = getClipRect();
        // keepRect serves only as a check that a bitmap is set.
        if (keepRect == null) return null;
        // The canvas origin stands for the image view's origin: the bitmap is drawn with the
        // on-screen matrix into an output the size of the whole clip view.
        Bitmap output = Bitmap.createBitmap(mClipView.getWidth(), mClipView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(mBitmap, matrix, null);
        return output;
    }


    /**
     * values[2] and values[5] are the translation, where the bitmap origin lands; values[0] and
     * values[1] are the x scale and x skew, values[8] the last perspective entry. Right and bottom
     * can come out smaller than left and top under rotation, which getDegrees relies on. Example:
     * a 100x50 image scaled by 2 at (10,20) gives (10,20,210,120).
     */
    private Rect getScaleRect() {


        Drawable drawable = mSourceImageView.getDrawable();


        Rect frame = drawable.getBounds();
        int imageWidth = frame.width();
        int imageHeight = frame.height();


        Matrix matrix = mSourceImageView.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        Rect rect = new Rect();
        int scaleW = (int) (imageWidth * values[8]);//横向总缩放大小
        int scaleH = (int) (imageHeight * values[8]);//竖向总缩放大小


        rect.left = (int) values[2];
        rect.top = (int) values[5];
        rect.right = (int) (rect.left + scaleW * values[0] + scaleH * values[1]);
        rect.bottom = (int) (rect.top + scaleH * values[0] - scaleW * values[1]);
        return rect;//图像在屏幕座标系可移动，旋转，放大到的范围

    }

    /**
     * Maps the overlap of image and crop frame back into bitmap pixels. The overlap corners
     * nearest to and farthest from the corner where the bitmap origin lands give the start and end
     * fractions along each side. Example: a 360x360 bitmap scaled by 2 at (0,0) spans
     * (0,0,720,720); an overlap of (180,180,540,540) gives fractions 0.25 and 0.75 and keepRect
     * (90,90,270,270).
     */
    private Rect getClipRect() {
        if (null == mBitmap) {
            return null;
        }
        Rect scaleRect = getScaleRect();

        RectF insertRect = getInsertRect(mSourceImageView.getImageMatrix());
        int bWidth = mBitmap.getWidth();
        int bHeight = mBitmap.getHeight();

        Point vertex = getClosest(new Point(scaleRect.left, scaleRect.top), new Point((int) insertRect.left, (int) insertRect.top),
                new Point((int) insertRect.left, (int) insertRect.bottom),
                new Point((int) insertRect.right, (int) insertRect.top),
                new Point((int) insertRect.right, (int) insertRect.bottom));//最近点

        Point saddlePoint = getFarthest(new Point(scaleRect.left, scaleRect.top),
                new Point((int) insertRect.left, (int) insertRect.top),
                new Point((int) insertRect.left, (int) insertRect.bottom),
                new Point((int) insertRect.right, (int) insertRect.top),
                new Point((int) insertRect.right, (int) insertRect.bottom));//最远点


        int limitW = Math.abs(scaleRect.right - scaleRect.left);
        int limitH = Math.abs(scaleRect.bottom - scaleRect.top);

        float distanceLeft = Math.abs(vertex.x - scaleRect.left) / (float) limitW;
        float distanceRight = Math.abs(saddlePoint.x - scaleRect.left) / (float) limitW;
        float distanceTop = Math.abs(vertex.y - scaleRect.top) / (float) limitH;
        float distanceBottom = Math.abs(saddlePoint.y - scaleRect.top) / (float) limitH;



        int deg = getDegrees();

        // At a quarter or three-quarter turn the bitmap's width runs along the screen's y axis, so
        // the axes are swapped.
        if(deg==90 || deg==270){
            limitW = Math.abs(scaleRect.bottom - scaleRect.top);
            limitH = Math.abs(scaleRect.right - scaleRect.left);
            distanceLeft = Math.abs(vertex.y - scaleRect.top) / (float) limitW;
            distanceRight = Math.abs(saddlePoint.y - scaleRect.top) / (float) limitW;
            distanceTop = Math.abs(vertex.x - scaleRect.left) / (float) limitH;
            distanceBottom = Math.abs(saddlePoint.x - scaleRect.left) / (float) limitH;
        }


        Rect keepRect = new Rect((int) (bWidth * distanceLeft), (int) (bHeight * distanceTop),
                (int) (bWidth * distanceRight), (int) (bHeight * distanceBottom));
        return keepRect;
    }

    /**
     * Sorts the varargs array in place, farthest first; Collections.sort is stable, so on ties the
     * earliest listed point wins.
     */
    private Point getFarthest(final Point origin, Point... testP) {
        // descending order by distance
        Comparator<Point> c = new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                double l = Math.pow(lhs.x - origin.x, 2) + Math.pow(lhs.y - origin.y, 2);
                double r = Math.pow(rhs.x - origin.x, 2) + Math.pow(rhs.y - origin.y, 2);
                return l < r ? 1 : (l == r ? 0 : -1);
            }
        };
        List<Point> list = Arrays.asList(testP);
        Collections.sort(list, c);
        return list.get(0);
    }

    /**
     * Same as getFarthest with the order reversed, nearest first.
     */
    private Point getClosest(final Point origin, Point... testP) {
        // ascending order
        Comparator<Point> c = new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                double l = Math.pow(lhs.x - origin.x, 2) + Math.pow(lhs.y - origin.y, 2);
                double r = Math.pow(rhs.x - origin.x, 2) + Math.pow(rhs.y - origin.y, 2);
                return l < r ? -1 : (l == r ? 0 : 1);
            }
        };
        List<Point> list = Arrays.asList(testP);
        Collections.sort(list, c);
        return list.get(0);
    }

    /**
     * Any angle lands in one of four values by the signs of the mapped extents, e.g. a 45-degree
     * turn still gives 0; 0 is also returned when none of the three patterns match.
     */
    private int getDegrees() { // 根据图片矩形顶点的方向推断旋转角度
        Rect rect = getScaleRect();
        int degrees = 0;
        if(rect.left>rect.right && rect.top < rect.bottom) degrees = 90;
        else if(rect.left>rect.right && rect.top > rect.bottom) degrees = 180;
        else if(rect.left<rect.right && rect.top>rect.bottom) degrees = 270;
        return degrees;
    }

    private void getBarHeight(Window window) {
        // With no window or decor view both heights keep their previous values.
        if (window == null) return;
        Rect rect = new Rect();
        View view = window.getDecorView();
        if (view == null) return;
        view.getWindowVisibleDisplayFrame(rect);
        // The visible frame's top edge is the height taken by the status bar.
        statusBarHeight = rect.top;

        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        //状态栏高度＋标题栏(ActionBar)高度 = contentViewTop,
        titleBarHeight = contentViewTop - statusBarHeight;
    }


    private boolean isOutScale(Matrix currentMatrix) {//缩放不要超出MAX_SCALE倍
        // True when the smaller side of the image bounds exceeds ten times the layout width, e.g.
        // 10800 px for a 1080-pixel-wide layout.
        return Math.min(getVisibleRect(currentMatrix).width(), getVisibleRect(currentMatrix).height()) > getWidth() * MAX_SCALE;
    }

    /**
     * 按比例缩小图片
     *
     * @param target
     * @param newHeight
     * @param newWidth
     */
    private void scaleFit(Bitmap target, float newHeight, float newWidth) {
        // Replaces the whole matrix with a pure scale, dropping translation and rotation, only
        // when both sides are larger or both smaller than the target. Larger: the side with the
        // bigger excess sets the factor, so 1440x1080 into 720x720 scales by 0.5 to 720x540.
        // Smaller: the side with the bigger shortfall, so 360x480 scales by 2 to 720x960. Mixed
        // sizes leave the matrix unchanged.
        if (null == target) return;
        float width = target.getWidth();//得到图片的宽，高
        float height = target.getHeight();

        float scale1 = width - newWidth;//得到宽、高与目标尺寸的差值
        float scale2 = height - newHeight;
        if (width > newWidth && height > newHeight)//如果需要缩放时
        {
            if (scale1 > scale2)//如果宽的差值大的话，按照宽来进行缩放
            {
                matrix.setScale(newWidth / width, newWidth / width);
            } else {
                matrix.setScale(newHeight / height, newHeight / height);//按照高来缩放
            }
        }

        if (width < newWidth && height < newHeight) {
            if (scale1 < scale2) {
                // Pivot at the layout's horizontal centre and top edge.
                matrix.setScale(newWidth / width, newWidth / width, getWidth() / 2, 0);//确保图片水平居中
            } else {
                matrix.setScale(newHeight / height, newHeight / height, getWidth() / 2, 0);
            }
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus change and on the first one after each new photo. It fits the
        // bitmap to the clip size and then centers it.
        if (isChange) {
            // Cleared first so later focus changes leave the user's transform alone.
            isChange = false;

            // Fitting replaces the matrix, so centering must come after it.
            scaleFit(mBitmap, mClipViewWidth, mClipViewHeight);
            mSourceImageView.setImageMatrix(matrix);
            centerClip(mBitmap);
            mSourceImageView.setImageMatrix(matrix);
        }
    }

    private void centerClip(Bitmap target) {
        if (null == target) return;
        // Refreshes the bar height fields from the stored window before measuring.
        getBarHeight(mWindow);
        Matrix tm = new Matrix();
        tm.set(matrix);
        float transY = 0;
        float transX = 0;

        // Bounds of the transformed bitmap in view coordinates decide the shift.
        RectF rect = new RectF(0, 0, target.getWidth(), target.getHeight());
        tm.mapRect(rect);
        float height = rect.height();
        float width = rect.width();

        int deviceHeight = getHeight();
        // Shorter than the layout: centre it, e.g. 540 px tall at top 0 in a 1600 px layout moves
        // down 530; taller: close any gap at the top, then at the bottom.
        if (height < deviceHeight) {//小于_SCREEN_HEIGHT，让图片居中
            transY = (deviceHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            transY = -rect.top;
        } else if (rect.bottom < deviceHeight) {
            transY = getHeight() - rect.bottom;
        }


        // Horizontal placement uses the screen width rather than this view's width.
        int deviceWidth = dm.widthPixels;//得到屏幕宽度

        if (width < deviceWidth) {
            transX = (deviceWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            transX = -rect.left;
        } else if (rect.right < deviceWidth) {
            transX = deviceWidth - rect.right;
        }
        matrix.postTranslate(transX, transY);
    }

    //取得两个矩阵的交集的rect
    private RectF getInsertRect(Matrix currentMatrix) {
        // RectF.intersect leaves the rect unchanged when there is no overlap, so callers then get
        // the full image bounds.
        RectF rect = getVisibleRect(currentMatrix);
        rect.intersect(mClipView.getClipRect());
        return rect;
    }

    //矫正图像位置使最低限度的在可视区域显示
    private void fixMatrix(Matrix currentMatrix, Matrix matrix) {
        // Rewrites only the translation entries of `matrix`, the end state, keeping its scale and
        // rotation. When a corner of the overlap lies strictly inside the frame, the start
        // translation is shifted to pull that corner onto the frame corner, e.g. an overlap
        // top-left at (200,200) with the frame at (180,180) shifts by (-20,-20). Then single edges
        // are tried; otherwise the end's own translation is kept.
        RectF insertRect = getInsertRect(currentMatrix);
        RectF clipRect = mClipView.getClipRect();

        // True only when the image and the frame overlap with positive area.
        boolean insert = insertRect.width() * insertRect.height() > 0;
        float[] values = new float[9];
        currentMatrix.getValues(values);

        float[] values1 = new float[9];
        matrix.getValues(values1);

        int x = (int) values[2];
        int y = (int) values[5];
        if (isInside(clipRect, new PointF(insertRect.left, insertRect.top))) {
            x = (int) (x + (clipRect.left - insertRect.left));
            y = (int) (y + (clipRect.top - insertRect.top));
        } else if (isInside(clipRect, new PointF(insertRect.right, insertRect.top))) {
            x = (int) (x + (clipRect.right - insertRect.right));
            y = (int) (y + (clipRect.top - insertRect.top));
        } else if (isInside(clipRect, new PointF(insertRect.left, insertRect.bottom))) {
            x = (int) (x + (clipRect.left - insertRect.left));
            y = (int) (y + (clipRect.bottom - insertRect.bottom));
        } else if (isInside(clipRect, new PointF(insertRect.right, insertRect.bottom))) {
            x = (int) (x + (clipRect.right - insertRect.right));
            y = (int) (y + (clipRect.bottom - insertRect.bottom));
        } else if (insertRect.left > clipRect.left && insertRect.left <= clipRect.right && insertRect.top <= clipRect.top && insertRect.bottom >= clipRect.bottom) {
            x = (int) (x + (clipRect.left - insertRect.left));
        } else if (insert && insertRect.right < clipRect.right && insertRect.right >= clipRect.left && insertRect.top <= clipRect.top && insertRect.bottom >= clipRect.bottom) {
            x = (int) (x + (clipRect.right - insertRect.right));
        } else if (insert && insertRect.top > clipRect.top && insertRect.top <= clipRect.bottom && insertRect.left <= clipRect.left && insertRect.right >= clipRect.right) {
            y = (int) (y + (clipRect.top - insertRect.top));
        } else if (insert && insertRect.bottom < clipRect.bottom && insertRect.bottom >= clipRect.top && insertRect.left <= clipRect.left && insertRect.right >= clipRect.right) {
            y = (int) (y + (clipRect.bottom - insertRect.bottom));
        } else {
            x = (int) values1[2];
            y = (int) values1[5];
        }

        values1[2] = x;
        values1[5] = y;
        matrix.setValues(values1);
    }

    private boolean isInside(RectF clipRect, PointF pointF) {
        // Strict comparisons, so a point on the frame's edge counts as outside.
        return pointF.x < clipRect.right && pointF.x > clipRect.left && pointF.y < clipRect.bottom && pointF.y > clipRect.top;
    }

    private RectF getVisibleRect(Matrix currentMatrix) {
        // Without a drawable an empty rect is returned, which contains no clip rect.
        Drawable drawable = mSourceImageView.getDrawable();
        if (drawable == null) {
            return new RectF();
        }
        Rect frame = drawable.getBounds();
        RectF rect = new RectF();
        int imageWidth = frame.width();
        int imageHeight = frame.height();

        float[] values = new float[9];
        currentMatrix.getValues(values);

        Rect rec = new Rect();
        int scaleW = (int) (imageWidth * values[8]);
        int scaleH = (int) (imageHeight * values[8]);

        rec.left = (int) values[2];
        rec.top = (int) values[5];
        rec.right = (int) (rec.left + scaleW * values[0] + scaleH * values[1]);
        rec.bottom = (int) (rec.top + scaleH * values[0] - scaleW * values[1]);

        // Same mapping as getScaleRect, then normalised so left and top are the minimum, e.g. x
        // ends at 10 and -40 become left -40, right 10.
        rect.left = Math.min(rec.left, rec.right);
        rect.top = Math.min(rec.top, rec.bottom);
        rect.right = Math.max(rec.left, rec.right);
        rect.bottom = Math.max(rec.top, rec.bottom);
        return rect;
    }

    private void animate(Matrix start, Matrix end) {
        RectF startRect = getVisibleRect(start);
        RectF endRect = getVisibleRect(end);
        // Equal widths mean no scale change, so only a move is animated, after fixMatrix adjusts
        // the end's translation.
        boolean moveOnly = startRect.width() == endRect.width();
        if (moveOnly) {
            fixMatrix(start, end);
        }
        float[] value = new float[9];
        start.getValues(value);
        int xStart = (int) value[2];
        int yStart = (int) value[5];

        float[] value1 = new float[9];
        end.getValues(value1);
        int xEnd = (int) value1[2];
        int yEnd = (int) value1[5];
        if (moveOnly) {
            // Ten linear steps 15 ms apart; integer division may leave each step a pixel short, so
            // the last message at 150 ms carries the exact end matrix with arg1 = 1 to commit it.
            int count = 10;
            for (int i = 0; i < count; i++) {
                int xDistance = (xEnd - xStart) * (i + 1) / count;
                int yDistance = (yEnd - yStart) * (i + 1) / count;
                Matrix matrix = new Matrix(start);
                matrix.postTranslate(xDistance, yDistance);
                Message message = mRollbackHandler.obtainMessage();
                message.what = MSG_ANIM_ON;
                message.obj = matrix;
                message.arg1 = 0;
                mRollbackHandler.sendMessageDelayed(message, (i) * 15);
            }
            Message message = new Message();
            message.what = MSG_ANIM_ON;
            message.obj = new Matrix(end);
            message.arg1 = 1;
            mRollbackHandler.sendMessageDelayed(message, 10 * 15);
        } else {//scale only
            // Per-step factor is the tenth root of the width ratio, e.g. 2000 px down to 1000 px
            // gives about 0.933 per step, pivoting at the last two-finger midpoint.
            float scale = (float) Math.pow(endRect.width() / startRect.width(), 1f / 10);

            Matrix matrix = new Matrix(start);
            for (int i = 0; i < 10; i++) {
                matrix.postScale(scale, scale, mid.x, mid.y);
                Matrix matrix1 = new Matrix(matrix);
                Message message = mRollbackHandler.obtainMessage();
                message.what = MSG_ANIM_ON;
                message.obj = matrix1;
                message.arg1 = 0;
                mRollbackHandler.sendMessageDelayed(message, (i) * 15);

            }
            {
                // The exact end is sent last since the scaled steps may differ from it in
                // translation.
                Message message = mRollbackHandler.obtainMessage();
                message.what = MSG_ANIM_ON;
                message.obj = new Matrix(end);
                message.arg1 = 1;
                mRollbackHandler.sendMessageDelayed(message, 10 * 15);
            }
        }
    }

    /**
     * Intermediate messages only change what is shown; the message with arg1 = 1 copies its matrix
     * into `matrix` and `savedMatrix` so the next gesture starts from it.
     */
    private Handler mRollbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            Matrix matrix = (Matrix) msg.obj;
            mSourceImageView.setImageMatrix(matrix);
            if (msg.arg1 == 1) {
                ClipLayout.this.matrix.set(matrix);
                savedMatrix.set(matrix);
                mode = NONE;
            }

            return true;
        }
    });
}
