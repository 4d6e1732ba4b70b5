/*
 * Renders text onto bitmaps from BitmapCache with one shared Canvas and Paint, so size, colour and
 * typeface set by one method carry into the next. buildAndGetDataWithHeight draws blue text on red
 * and reads the pixels back, treating a pixel as lit when its blue byte is 255. It logs rows as
 * dot art and packs each column into two bytes. buildbmpAndGetDataWithHeight lays characters out
 * in fixed-width cells on a 240×32 bitmap, and setcolor fills a bitmap with one colour. setString
 * must run before either text method because mString starts null.
 */
package com.privavio.rgbfontflashfan.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.privavio.rgbfontflashfan.utils.BitmapCache;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MatrixString {
    private static final String TAG = MatrixString.class.getSimpleName();

    /**
     * Static, so one flag serves all instances, and each constructor call resets it to false.
     */
    private static boolean mDebug;

    private Context mContext;

    private int mWidth;

    private String mString;

    private int mHeight;

    private int mTextSpace;

    private int mFontSize;

    private String mFontName;

    private int mYPositionToStart;

    private Canvas mCanvas;

    private Paint mPaint;

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    public MatrixString(Context context) {
        this.mContext = context;
        mDebug = false;
        mWidth = 132;
        mHeight = 12;
        mTextSpace = 1;
        mFontSize = 12;
        mFontName = null;
        // The baseline is drawn at mHeight plus this offset, so the defaults put it at row 12 - 2
        // = 10 of a 12-row bitmap.
        mYPositionToStart = -2;

        mPaint = new Paint();
        // Without anti-aliasing, glyph edges are not blended toward the background, and the exact
        // blue == 255 test depends on that.
        mPaint.setAntiAlias(false);
        mPaint.setColor(Color.BLUE);
        // Centre alignment makes the x passed to drawText the middle of the text, and both text
        // methods rely on this.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @SuppressWarnings("UnusedReturnValue")
    public List<Byte> buildAndGetDataWithHeight(int heightPixel) {
        List<Byte> listData = null;

        Bitmap bmp = BitmapCache.get(mWidth, mHeight);

        if (mCanvas == null) {
            mCanvas = new Canvas();
        }

        mCanvas.setBitmap(bmp);
        // Red has a blue byte of 0 and blue has 255, so after this fill only pixels covered by
        // text read as lit.
        mCanvas.drawColor(Color.RED);

        Rect rect = new Rect();
        mPaint.getTextBounds(mString, 0, mString.length(), rect);
        Log.d(TAG, "width: " + rect.width());
        Log.d(TAG, "exactCenterY: " + rect.exactCenterY());
        mCanvas.drawText(mString, mWidth / 2, mHeight + mYPositionToStart, mPaint);

        int pixels[] = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        // Only rows 0 to 10 are read, whatever mHeight is, so the bitmap must be at least 11 rows
        // tall. The dump goes to the error log.
        for (int y = 0; y < 11; y++) {
            StringBuffer distString = new StringBuffer();

            for (int x = 0; x < bmp.getWidth(); x++) {
                int B = (pixels[y * bmp.getWidth() + x]) & 0xff;

                if (B == 255) {//show color blue
                    distString.append("\u25cf ");
                } else {//not show color red
                    distString.append("\u25cb ");
                }
            }

            Log.e(TAG, distString.toString());
        }

        listData = new ArrayList<>();

        for (int i = 0; i < bmp.getWidth(); i++) {//loop over columns
            //deal with one column data
            byte[] bytes = new byte[heightPixel];

            for (int y = 0; y < 11; y++) {
                int B = (pixels[y * bmp.getWidth() + i]) & 0xff;

                if (B == 255) {//show color blue
                    bytes[y] = (byte) 1;
                } else {//not show color red
                    bytes[y] = (byte) 0;
                }
            }

            byte first = 0;//low bit in byte
            byte second = 0;//high bit in byte

            int bit = 0;
            // Row j lands in bit j, so a column lit at rows 0 and 3 gives first = 0b00001001 = 9.
            // The guard only stops bit from advancing past 7.
            for (int j = 0; j < 8; j++) {
                first |= ((bytes[j] & 0xff) << bit);
                if (j < 7) {
                    bit++;
                }
            }

            bit = 0;
            // Row 8 goes to bit 0 of second, so a lit row 9 gives 2. Bits shifted past 7 are lost
            // when the compound assignment narrows to byte.
            for (int j = 8; j < heightPixel; j++) {
                second |= ((bytes[j] & 0xff) << bit);
                bit++;
            }

            // Each column adds its low byte and then its high byte, so the default 132-pixel width
            // yields 264 entries.
            listData.add(first);
            listData.add(second);
        }

        for (int i = 0; i < listData.size(); i += 2) {
            byte b0 = listData.get(i);
            byte b1 = listData.get(i + 1);

            StringBuffer distString = new StringBuffer();

            int mask = 0x01;
            for (int j = 0; j < 8; j++) {
                if (((b0 & 0xff) & (mask)) == mask) {
                    distString.append("\u25cf ");
                } else {
                    distString.append("\u25cb ");
                }
                mask = mask << 1;
            }

            mask = 0x01;
            for (int j = 0; j < 8; j++) {
                if (((b1 & 0xff) & (mask)) == mask) {
                    distString.append("\u25cf ");
                } else {
                    distString.append("\u25cb ");
                }
                mask = mask << 1;
            }
        }

        return listData;
    }

    public static boolean containsCJKCharacters(String text) {
        // Matches any character from U+2E80 to U+9FFF. find returns true on the first hit, so an
        // empty string gives false. The pattern is recompiled on every call.
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("[\\u2E80-\\u9FFF]"); // CJK range in Unicode
        java.util.regex.Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    public String getString() {
        return mString;
    }

    public void setString(String string) {
        this.mString = string;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getTextSpace() {
        return mTextSpace;
    }

    public void setTextSpace(int textSpace) {
        this.mTextSpace = textSpace;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int fontSize) {
        this.mFontSize = fontSize;
        mPaint.setTextSize(this.mFontSize);
    }

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String fontName) {
        this.mFontName = fontName;
        // The name is treated as a path inside the app's assets, and a new Typeface is loaded on
        // every call.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), this.mFontName);
        mPaint.setTypeface(typeface);
    }

    public int getYPositionToStart() {
        return mYPositionToStart;
    }

    public void setYPositionToStart(int yPositionToStart) {
        this.mYPositionToStart = yPositionToStart;
    }

    public Bitmap buildbmpAndGetDataWithHeight(boolean rainbow, int selectedColor, int color) {
        // Uses a fixed 240×32 size rather than mWidth and mHeight, which is why the layout below
        // centres on x = 120.
        Bitmap bmp = BitmapCache.get(240, 32);

        if (mCanvas == null) {
            mCanvas = new Canvas();
        }

        mCanvas.setBitmap(bmp);

        Rect rect = new Rect();
        mPaint.getTextBounds(mString, 0, mString.length(), rect);
        mPaint.setColor(Color.WHITE);
        // These settings stay on the shared Paint after this method returns, so a later
        // buildAndGetDataWithHeight draws at size 16 in the last colour used here.
        mPaint.setTextSize(16);

        // 计算总宽度
        char[] chars = mString.toCharArray();
        int totalTextWidth = 0;
        for (char ch : chars) {
            // CJK characters take 17 px and others 11. For example, "AB中" gives 11+11+17=39, so
            // xpos starts at 120-19=101. The paint is centre-aligned, so each character is drawn
            // at the middle of its cell.
            totalTextWidth += containsCJKCharacters(String.valueOf(ch)) ? 17 : 11;
        }

        // 计算起始位置
        int xpos = 120 - totalTextWidth / 2;

        for (int i = 0; i < chars.length; i++) {
            // Cycles through eight colours starting at selectedColor, so with selectedColor 3 the
            // third character (i = 2) gets index 5, which is cyan. A negative selectedColor can
            // give a negative remainder that matches no case, and the previous colour is kept.
            int colorIndex = (i + selectedColor) % 8;
            String text = String.valueOf(chars[i]);
            int textWidth = containsCJKCharacters(text) ? 17 : 11;

            switch (colorIndex) {
                case 0:
                    mPaint.setColor(Color.RED);
                    break;
                case 1:
                    mPaint.setColor(Color.rgb(255, 165, 0));
                    break;
                case 2:
                    mPaint.setColor(Color.YELLOW);
                    break;
                case 3:
                    mPaint.setColor(Color.GREEN);
                    break;
                case 4:
                    mPaint.setColor(Color.BLUE);
                    break;
                case 5:
                    mPaint.setColor(Color.CYAN);
                    break;
                case 6:
                    mPaint.setColor(Color.rgb(128, 0, 128));
                    break;
                case 7:
                    mPaint.setColor(Color.WHITE);
                    break;
            }

            // 根据需要绘制文本
            if (rainbow) {
                // The rainbow colour applies only when rainbow is true. Otherwise the single
                // colour overrides it.
                mCanvas.drawText(text, xpos + textWidth / 2, 14, mPaint);
            } else {
                mPaint.setColor(color);
                mCanvas.drawText(text, xpos + textWidth / 2, 14, mPaint);
            }

            // 更新 xpos
            xpos += textWidth;
        }

        return bmp; // 返回生成的位图
    }

    public Bitmap setcolor(int colorIndex) {
        Bitmap bmp = BitmapCache.get(200, 32);
        if (mCanvas == null) {
            mCanvas = new Canvas();
        }
        mCanvas.setBitmap(bmp);
        // Only indices 0, 1 and 2 paint a fill (red, blue, green). Any other index returns the
        // bitmap as BitmapCache supplied it.
        if (colorIndex == 0) {
            mCanvas.drawColor(Color.RED);
        }
        if (colorIndex == 1) {
            mCanvas.drawColor(Color.BLUE);
        }
        if (colorIndex == 2) {
            mCanvas.drawColor(Color.GREEN);
        }
        return bmp;
    }
}
