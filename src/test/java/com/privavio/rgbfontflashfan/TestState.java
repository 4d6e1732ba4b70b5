package com.privavio.rgbfontflashfan;

import com.privavio.rgbfontflashfan.adapters.LoopHAdapter;
import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.fan.FakeSounds;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The app keeps state in statics, which outlive one test in a Robolectric sandbox: each test
 * starts from a fresh database, an empty show list and the word screen. Also gives the app's
 * sounds to MediaPlayer.
 */
public class TestState {

    public static void reset() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoopHAdapter.mmoldelsit = new ArrayList<>();
        MainActivity.ACTIVITYTYPE = 0;
        BuletoothActivity.mCurrentAddress = "";
        BuletoothActivity.mnowpoint = 0;
        BuletoothActivity.mNowconnect = -1;
        FakeSounds.install();
    }
}
