package com.privavio.rgbfontflashfan;

import android.os.SystemClock;

import com.privavio.rgbfontflashfan.adapters.LoopHAdapter;
import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.fan.FakeSounds;
import com.privavio.rgbfontflashfan.utils.Stringsqlite;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The app keeps state in statics, which outlive one test in a Robolectric sandbox: each test
 * starts from a fresh database, an empty show list, the word screen and Stringsqlite's first
 * measure. Also gives the app's sounds to MediaPlayer.
 */
public class TestState {

    public static void reset() throws Exception {
        clear(DBHelper.class, "instance");
        // Stringsqlite keeps the paint it built for the first text it measured.
        clear(Stringsqlite.class, "mPaint");
        LoopHAdapter.mShowList = new ArrayList<>();
        MainActivity.ACTIVITYTYPE = 0;
        BuletoothActivity.mCurrentAddress = "";
        BuletoothActivity.mnowpoint = 0;
        BuletoothActivity.mNowconnect = -1;
        FakeSounds.install();
    }

    /** The app reads the clock through android.text.format.Time: this local time of day. */
    public static void setClock(int hour, int minute, int second) {
        Calendar now = Calendar.getInstance();
        now.clear();
        now.set(1970, Calendar.JANUARY, 2, hour, minute, second);
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
