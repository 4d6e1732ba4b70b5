/*
 * Launches the app's main screen under Robolectric and checks what starting it sets up: stored
 * show entries loaded into the shared adapter list, one bound service, the wake lock and sound
 * player lifecycle, and a connect icon that follows a fake fan's link. Each test first resets the
 * app's static state through TestState, then either goes through the launcher intent with start()
 * or builds the activity directly. The main looper is idled after launch so that work the activity
 * posted has run before anything is asserted.
 */
package com.privavio.rgbfontflashfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;

import com.privavio.rgbfontflashfan.adapters.LoopHAdapter;
import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.fan.FakeFan;
import com.privavio.rgbfontflashfan.models.ShowModle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

/** The launcher opens the word screen with the show list, the service and the connect icon. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private FakeFan fan;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        fan = new FakeFan();
    }

    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving the launcher intent checks that the manifest routes MAIN/LAUNCHER in this
        // package to MainActivity, not just that the class can be built.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs any work the activity posted to the main looper while starting, so the assertions
        // see its finished state.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static int icon(MainActivity main) {
        ImageView img = (ImageView) main.findViewById(R.id.title_connect_img);
        // Compares resource ids rather than drawables, since Robolectric records which resource
        // each drawable was created from.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherOpensMainWithShowListServiceAndIcon() throws Exception {
        // The entry is written before launch, so a list size of one after start shows MainActivity
        // loaded it from the database.
        ShowModle entry = new ShowModle();
        entry.setState(2);
        entry.setStr("");
        entry.setBmp("/x/pic.png");
        DBHelper.getInstance(app).insertShowModle(entry);

        MainActivity main = start();

        assertEquals(1, LoopHAdapter.mShowList.size());
        assertEquals("/x/pic.png", LoopHAdapter.mShowList.get(0).getBmp());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(R.mipmap.connect1, icon(main));
    }

    @Test
    public void screenIsKeptOnOnlyWhileShownAndSoundsGiveBackTheirPlayers() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock is held only between resume and pause; after resume the latest lock is fetched
        // again because the activity may hold a new one.
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        MainActivity main = controller.get();
        main.play(BaseActivity.TYPE.SAVE, false);
        MediaPlayer player = main.mediaPlayer;
        // One second of looper time lets the sound finish, after which its player must have
        // reached END rather than staying prepared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void connectIconFollowsTheFan() throws Exception {
        // Linking through the held service before launch means MainActivity must pick up an
        // existing link at start, not only a later connect event.
        FakeFan.holdService(app).connect(FakeFan.ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity main = start();
        assertEquals(R.mipmap.connect2, icon(main));

        // Dropping the link after start must switch the icon back without restarting the screen.
        fan.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.connect1, icon(main));
    }
}
