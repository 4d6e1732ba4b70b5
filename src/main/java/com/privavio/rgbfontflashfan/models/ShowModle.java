package com.privavio.rgbfontflashfan.models;

/**
 * One entry of the show list. state 1 is a word: str is the path of its 240x32 font bitmap and
 * bmp its thumbnail. state 2 is a picture: str is "" and bmp the picture's path.
 */
public class ShowModle {
    private int mId;
    private String mStr;
    private String mBmp;
    private int mState;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getStr() {
        return mStr;
    }

    public void setStr(String str) {
        this.mStr = str;
    }

    public String getBmp() {
        return mBmp;
    }

    public void setBmp(String bmp) {
        this.mBmp = bmp;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }
}
