package com.privavio.rgbfontflashfan;

import com.privavio.rgbfontflashfan.adapters.LoopHAdapter;
import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.fan.FakeSounds;
import com.privavio.rgbfontflashfan.utils.Stringsqlite;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The app keeps state in statics, which outlive one test in a Robolectric sandbox: each test
 * starts from a fresh database, an empty show list, the word screen and Stringsqlite's first
 * measure. Also gives the app's sounds to MediaPlayer.
 */
public class TestState {

    public static void reset() throws Exception {
        clear(DBHelper.class, "instance");
        // Stringsqlite keeps the paint of the first text it measured.
        clear(Stringsqlite.class, "mPaint");
        LoopHAdapter.mmoldelsit = new ArrayList<>();
        MainActivity.ACTIVITYTYPE = 0;
        BuletoothActivity.mCurrentAddress = "";
        BuletoothActivity.mnowpoint = 0;
        BuletoothActivity.mNowconnect = -1;
        FakeSounds.install();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
