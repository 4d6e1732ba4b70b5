package com.privavio.rgbfontflashfan.DragGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A long press picks a cell up. A copy of it, drawn by the grid, follows the finger while the
 * original cell is hidden. Passing over another cell moves the item there, and letting go outside
 * the grid removes it. The adapter must implement DragGridListener.
 */
public class DragGridView extends GridView {
    private boolean mNeedShake;
    // The floating copy; null while nothing is dragged.
    private Bitmap mDragBitmap;
    private int mDragPosition = INVALID_POSITION;
    private int mMoveX;
    private int mMoveY;
    // Where the finger is inside the picked-up cell, so the copy keeps that offset.
    private int mOffsetX;
    private int mOffsetY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setNeedShake(boolean needShake) {
        mNeedShake = needShake;
    }

    private void startDrag(View view, int position) {
        mDragPosition = position;
        mOffsetX = mMoveX - view.getLeft();
        mOffsetY = mMoveY - view.getTop();
        mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mDragBitmap));
        getParent().requestDisallowInterceptTouchEvent(true);
        ((DragGridListener) getAdapter()).setHideItem(position);
        shake();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mMoveX = (int) ev.getX();
        mMoveY = (int) ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        DragGridListener listener = (DragGridListener) getAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition(mMoveX, mMoveY);
                if (position != INVALID_POSITION && position != mDragPosition) {
                    Object item = getAdapter().getItem(mDragPosition);
                    listener.reorderItems(mDragPosition, position);
                    // The adapter may refuse a move (its add tile); the dragged item then stays
                    // where it was.
                    if (getAdapter().getItem(position) == item) {
                        listener.setHideItem(position);
                        mDragPosition = position;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean outside = mMoveX < 0 || mMoveY < 0 || mMoveX > getWidth() || mMoveY > getHeight();
                listener.setHideItem(-1);
                if (ev.getAction() == MotionEvent.ACTION_UP && outside) {
                    listener.removeItem(mDragPosition);
                }
                mDragBitmap = null;
                mDragPosition = INVALID_POSITION;
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).clearAnimation();
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Cells bound anew while dragging shake as well.
        shake();
    }

    private void shake() {
        if (mDragBitmap == null || !mNeedShake) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getAnimation() == null) {
                RotateAnimation rotate = new RotateAnimation(-2f, 2f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(100);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setRepeatMode(Animation.REVERSE);
                child.startAnimation(rotate);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, null);
        }
    }
}
