/*
 * Breaks a pattern's text into lines no wider than 132 pixels and returns one pattern per line.
 * Width is measured with a static paint that uses the simsun font and is built on first use. The
 * text is split on line breaks, and each piece is cut down by trailing characters until it fits.
 * The pieces are then rejoined with spaces, greedily, while the joined line still fits. Each
 * output pattern keeps the original open, middle and close effects.
 */
package com.privavio.rgbfontflashfan.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.privavio.rgbfontflashfan.models.MatrixString;
import com.privavio.rgbfontflashfan.models.Pattern;

import java.util.ArrayList;
import java.util.List;

public class Stringsqlite {

    private static final String TAG = Stringsqlite.class.getSimpleName();
    private static final int MAX_TEXT_WIDTH = 132;

    private static Paint mPaint;
    private static int mEditId;

    /**
     * Appends string to list as pieces that each fit MAX_TEXT_WIDTH, then recurses on the
     * remainder after each cut; the list passed in is the one filled and returned.
     */
    private static List<String> splitString(List<String> list, String string, Activity activity) {
        if (getTextWidth(string, activity) <= MAX_TEXT_WIDTH) {
            list.add(string);
            return list;
        }

        // Starts with all but the last character and moves one character at a time from the left
        // part to the right, so each cut keeps the longest prefix that fits.
        int index = string.length() - 1;

        String left = string.substring(0, index);
        String right = string.substring(index);

        while (getTextWidth(left, activity) > MAX_TEXT_WIDTH) {
            index -= 1;

            Log.e(TAG, "N " + index);
            left = string.substring(0, index);
            right = string.substring(index);

        }

        list.add(left);
        return splitString(list, right, activity);
    }

    public static List<Pattern> splitString(Activity activity, Pattern pattern) {

        List<Pattern> result = new ArrayList<>();

        String[] patternItems = pattern.getText().split("\n");

        List<String> first = new ArrayList<>();

        for (int i = 0; i < patternItems.length; i ++) {
            first.add(patternItems[i]);
        }
        // Text of line breaks alone splits into nothing, and is one empty line, as empty text is.
        if (first.isEmpty()) first.add("");

        // Walks the lines from last to first, so pieces inserted after index i never shift lines
        // that are still to be split.
        for (int i = first.size() - 1; i >= 0; i--) {
            List<String> strings = splitString(new ArrayList<String>(), first.get(i), activity);
            first.set(i, strings.get(0));

            for (int j = 1; j < strings.size(); j++) {
                first.add(i + j, strings.get(j));
            }
        }

        for (int i = 0; i < first.size(); i++) {
            Log.d(TAG, "" + first.get(i));
        }

        // The first piece seeds the output and concat appends the rest, so the input's line breaks
        // are not kept and short lines can end up joined.
        List<String> second = new ArrayList<String>();

        second.add(first.get(0));
        first.remove(0);

        List<String> concat = concat(second, first, 0, 0, activity);

        for (int i = 0; i < concat.size(); i++) {
            Log.d(TAG, "result " + concat.get(i));

            Pattern p = new Pattern();
            p.setText(concat.get(i));
            p.setOpenEffect(pattern.getOpenEffect());
            p.setMiddleEffect(pattern.getMiddleEffect());
            p.setCloseEffect(pattern.getCloseEffect());

            result.add(p);
        }

        return result;
    }

    /**
     * The paint is built once and then reused. Its text size (13 for CJK text, 15 otherwise) is
     * chosen for each string measured.
     */
    private static int getTextWidth(String string, Activity activity) {
        if (mPaint == null) {
            Typeface font = FontCache.get("fonts/simsun.ttf", activity);
            Paint paint = new Paint();
            paint.setTypeface(font);
            paint.setColor(Color.BLUE);

            paint.setTextAlign(Paint.Align.CENTER);

            mPaint = paint;
        }

        if (MatrixString.containsCJKCharacters(string))
            mPaint.setTextSize(13);
        else
            mPaint.setTextSize(15);

        Rect bounds = new Rect();
        mPaint.getTextBounds(string, 0, string.length(), bounds);

        return bounds.width();
    }

    /**
     * Greedy merge: fid is the output line being filled and index is the next piece. For pieces
     * "ab", "cd" and "ef", where "ab cd" fits but "ab cd ef" does not, the result is "ab cd" and
     * "ef".
     */
    private static List<String> concat(List<String> result, List<String> oldPart, int fid, int index, Activity activity) {
        if (index >= oldPart.size()) return result;
        List<String> list = new ArrayList<String>();
        list.add(result.get(fid));
        list.add(oldPart.get(index));

        String join = TextUtils.join(" ", list.toArray());

        if (getTextWidth(join, activity) <= MAX_TEXT_WIDTH) {
            result.set(fid, join);
            return concat(result, oldPart, fid, index + 1, activity);
        }

        result.add(oldPart.get(index));
        return concat(result, oldPart, fid + 1, index + 1, activity);
    }
}
