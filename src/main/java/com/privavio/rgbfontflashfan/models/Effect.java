/*
 * Pairs a display string resource id with a numeric effect code, with one constant per known code:
 * 0x00 through 0x0B, plus 0xFF for no effect. effectWithId turns a code back into a new pair by
 * comparing it with each constant in turn. Both fields stay mutable through the setters.
 */
package com.privavio.rgbfontflashfan.models;

import com.privavio.rgbfontflashfan.R;

public class Effect {
    private int mResId;

    private int mId;

    /**
     * Defaults to the left-to-right pair, the same one effectWithId(LEFT2RIGHT) returns.
     */
    public Effect() {
        mResId = R.string.effect_left2right;
        mId = 0x00;
    }

    public Effect(int resId, int id) {
        mResId = resId;
        mId = id;
    }

    /**
     * Sits apart from the contiguous 0x00–0x0B run that the other codes use.
     */
    public static final int NO_EFFECT = 0xFF;

    public static final int LEFT2RIGHT = 0x00;

    public static final int RIGHT2LEFT = 0x01;

    public static final int UP2DOWN = 0x02;

    public static final int DOWN2UP = 0x03;

    public static final int MIDDLE2NEARBY = 0x04;

    public static final int NEARBY2MIDDLE = 0x05;

    public static final int ALL_DISPLAY = 0x06;

    public static final int ANTICLOCKWISE = 0x07;

    public static final int CLOCKWISE = 0x08;

    public static final int FLASH2 = 0x09;

    public static final int REMAIN = 0x0A;

    public static final int ALL_EXTINGUISHES = 0xB;

    //FIXME: 硬编码,但又不好优化
    public static Effect effectWithId(int id) {
        // Each match builds a fresh instance, so changing one result through its setters never
        // affects another. For example, id 0x0A returns the stay string paired with REMAIN.
        if (id == NO_EFFECT) {
            return new Effect(R.string.effect_no, Effect.NO_EFFECT);
        }
        if (id == LEFT2RIGHT) {
            return new Effect(R.string.effect_left2right, Effect.LEFT2RIGHT);
        }
        if (id == RIGHT2LEFT) {
            return new Effect(R.string.effect_right2left, Effect.RIGHT2LEFT);
        }
        if (id == UP2DOWN) {
            return new Effect(R.string.effect_up2down, Effect.UP2DOWN);
        }
        if (id == DOWN2UP) {
            return new Effect(R.string.effect_down2up, Effect.DOWN2UP);
        }
        if (id == MIDDLE2NEARBY) {
            return new Effect(R.string.effect_middle2nearby, Effect.MIDDLE2NEARBY);
        }
        if (id == NEARBY2MIDDLE) {
            return new Effect(R.string.effect_nearby2middle, Effect.NEARBY2MIDDLE);
        }
        if (id == ALL_DISPLAY) {
            return new Effect(R.string.effect_all_show, Effect.ALL_DISPLAY);
        }
        if (id == ANTICLOCKWISE) {
            return new Effect(R.string.effect_anticlockwise, Effect.ANTICLOCKWISE);
        }
        if (id == CLOCKWISE) {
            return new Effect(R.string.effect_clockwise, Effect.CLOCKWISE);
        }
        if (id == FLASH2) {
            return new Effect(R.string.effect_flash2, Effect.FLASH2);
        }
        if (id == REMAIN) {
            return new Effect(R.string.effect_stay, Effect.REMAIN);
        }
        if (id == ALL_EXTINGUISHES) {
            return new Effect(R.string.effect_all_extinguish, Effect.ALL_EXTINGUISHES);
        }
        // Any code that matches no constant, such as 0x0C or a negative value, yields null, so
        // callers must check the result before use.
        return null;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int resId) {
        this.mResId = resId;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }
}
