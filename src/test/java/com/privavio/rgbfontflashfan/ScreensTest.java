/*
 * Checks how screens hand over to each other through the title bar's menu and connect icon, the
 * voice screen's menu, and the main screen's back key. menu() opens the menu dialog and taps a
 * row, and next() reads the class of the activity a screen last started. A menu row for another
 * screen starts it and finishes the current one, while the connect icon leaves the main screen
 * open.
 */
package com.privavio.rgbfontflashfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Switching screens, the voice screen and the back key. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    /** Opens the title bar's menu and taps one of its rows; returns the menu. */
    static Dialog menu(Activity screen, int row) {
        screen.findViewById(R.id.title_menu_btn).performClick();
        // The latest dialog is the menu just opened by the button.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(row).performClick();
        return menu;
    }

    static String next(Activity screen) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // the next one.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuOpensTheClockAndConnectIconTheBluetoothScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The connect icon opens the Bluetooth screen and leaves the main screen running.
        main.findViewById(R.id.title_connect_img).performClick();
        assertEquals(BuletoothActivity.class.getName(), next(main));
        assertFalse(main.isFinishing());

        menu(main, R.id.select_time_modle);
        assertEquals(TimerActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachScreensOwnRowOnlyClosesTheMenu() {
        // Each screen is paired with its own menu row: tapping it closes the menu, starts nothing
        // and keeps the screen.
        Class<?>[] screens = {MainActivity.class, TimerActivity.class, PictrueActivity.class, PhonePicActivity.class};
        int[] rows = {R.id.add_word_modle, R.id.select_time_modle, R.id.pic_display_modle, R.id.flash_modle};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.setupActivity(screens[i].asSubclass(Activity.class));
            Dialog menu = menu(screen, rows[i]);
            assertFalse(screens[i].getSimpleName(), menu.isShowing());
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void voiceScreenOpensAndItsMenuOpensTheOthers() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        menu(main, R.id.select_musice_modle);
        String voiceName = next(main);
        assertEquals(VoiceActivity.class.getName(), voiceName);
        assertTrue(main.isFinishing());

        int[] rows = {R.id.add_word_modle, R.id.select_time_modle, R.id.pic_display_modle, R.id.flash_modle};
        Class<?>[] targets = {MainActivity.class, TimerActivity.class, PictrueActivity.class, PhonePicActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // A fresh voice screen each round, since every row tap finishes the one it is made on.
            VoiceActivity voice = Robolectric.setupActivity(VoiceActivity.class);
            // Once the voice screen is set up, MainActivity's static ACTIVITYTYPE reads 4.
            assertEquals(4, MainActivity.ACTIVITYTYPE);
            menu(voice, rows[i]);
            assertEquals(targets[i].getName(), next(voice));
            assertTrue(voice.isFinishing());
        }
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // onKeyDown returns true, so the back key is consumed and answered with a dialog showing
        // the tishi string rather than closing the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(main.getString(R.string.tishi), ask.getContentView().getText().toString());
        assertFalse(main.isFinishing());

        // The negative button closes the dialog and keeps the screen.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
    }
}
