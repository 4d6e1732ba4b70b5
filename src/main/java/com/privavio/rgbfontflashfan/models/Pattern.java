/*
 * Groups display text with opening, middle and closing Effect references plus a numeric id, all
 * mutable through setters.
 */
package com.privavio.rgbfontflashfan.models;

public class Pattern {

    private int mId;

    private String mText;

    private Effect mOpenEffect;

    private Effect mMiddleEffect;

    private Effect mCloseEffect;

    public Pattern() {
    }

    /**
     * Leaves the id at 0 and the middle effect null, so getMiddleEffect returns null until
     * setMiddleEffect is called. Effects are stored by reference, so a change made through one
     * Effect's setters shows in every pattern that holds it.
     */
    public Pattern(String text, Effect openEffect, Effect closeEffect) {
        mText = text;
        mOpenEffect = openEffect;
        mCloseEffect = closeEffect;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public Effect getOpenEffect() {
        return mOpenEffect;
    }

    public void setOpenEffect(Effect openEffect) {
        this.mOpenEffect = openEffect;
    }

    public Effect getMiddleEffect() {
        return mMiddleEffect;
    }

    public void setMiddleEffect(Effect effect) {
        this.mMiddleEffect = effect;
    }

    public Effect getCloseEffect() {
        return mCloseEffect;
    }

    public void setCloseEffect(Effect closeEffect) {
        this.mCloseEffect = closeEffect;
    }
}
