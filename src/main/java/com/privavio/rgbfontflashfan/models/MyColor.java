package com.privavio.rgbfontflashfan.models;

/**
 * Plain RGB holder. No range is enforced on the channels.
 */
public class MyColor {
    public int r;//红色值。
    public int g;//绿色值。
    public int b;//蓝色值。
}
