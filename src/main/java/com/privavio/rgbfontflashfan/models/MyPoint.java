/*
 * Mutable pair of integer coordinates exposed as public fields.
 */
package com.privavio.rgbfontflashfan.models;

public class MyPoint {
    public int x;
    public int y;
}
