/*
 * Test helper: Robolectric's MediaPlayer knows no media by itself, so MediaPlayer.create(context,
 * R.raw.x) returns null and the app's play(...) fails on start(). install() gives every data
 * source a short clip. Call it in @Before (Robolectric resets it after each test).
 */
package com.privavio.rgbfontflashfan.fan;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class FakeSounds {

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
    }
}
