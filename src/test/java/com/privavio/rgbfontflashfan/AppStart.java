/*
 * Starts the launcher activity under Robolectric with fake sounds and a fake fan, then prints the
 * activity's class name.
 */
package com.privavio.rgbfontflashfan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.privavio.rgbfontflashfan.fan.FakeFan;
import com.privavio.rgbfontflashfan.fan.FakeSounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app as the launcher does, from the manifest's
 * MAIN/LAUNCHER intent, with the fan stand-in advertising, and prints the screen that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        FakeSounds.install();
        FakeFan fan = new FakeFan();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager finds whichever activity the manifest marks as
        // launcher instead of naming a class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // The fan advertises only after setup, so the screen is already running when it appears.
        fan.advertise();
        // Idling the main looper runs the work that setup and the advertisement queued before the
        // print.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + activity.getClass().getName());
    }
}
