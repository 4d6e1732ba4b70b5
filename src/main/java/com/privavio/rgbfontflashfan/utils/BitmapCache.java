/*
 * Returns an ARGB_8888 bitmap of the given size, taken from a static map when it holds one,
 * otherwise newly created.
 */
package com.privavio.rgbfontflashfan.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class BitmapCache {

    private static HashMap<String, Bitmap> caches = new HashMap<String, Bitmap>();

    public static Bitmap get(int width, int height){
        // The key is width's digits followed by height's digits, so 12 by 3 gives "123".
        String key = "" + width + height;
        Log.d("BitmapCache", "key = "+key);
        Bitmap bitmap = caches.get(key);

        if (bitmap == null){
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

}
