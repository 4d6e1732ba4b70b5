/*
 * Drives the Bluetooth screen under Robolectric against FakeFan devices that advertise on demand.
 * Each test resets shared state with TestState and fixes the clock before a FakeFan is made. It
 * then opens the screen with open() and lets the main looper run with idle() so a scan can finish.
 * Finally it reads the list rows, the visibility of the list and the retry panel, the commands the
 * fan received and the GATT link state.
 */
package com.privavio.rgbfontflashfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.privavio.rgbfontflashfan.fan.FakeFan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The Bluetooth screen's LE scan, its retry panel, connecting and disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScreenTest {

    /**
     * The fan most tests use, made with no arguments; its row's name reads RGBFan01.
     */
    private FakeFan fan;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        TestState.setClock(15, 4, 9);
        fan = new FakeFan();
    }

    private static BuletoothActivity open() {
        BuletoothActivity screen = Robolectric.buildActivity(BuletoothActivity.class).setup().get();
        // Runs the tasks the screen posted to the main looper while it was set up, so they come
        // before any advertising.
        idle(0);
        return screen;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock ms forward and runs every task that falls due; idle(0)
        // runs only what is already due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static ListView list(BuletoothActivity screen) {
        return (ListView) screen.findViewById(R.id.bule_tooth_listview);
    }

    // The fan rows as the list shows them: name and address of each.
    private static String rows(BuletoothActivity screen) {
        ListView list = list(screen);
        StringBuilder rows = new StringBuilder();
        // getView with a null convertView builds a fresh row for each position, so the text is
        // read straight from the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.device_item_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.device_item_address)).getText()).append(';');
        }
        return rows.toString();
    }

    private static int visibility(BuletoothActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void scanListsOnlyFansOnceEach() {
        FakeFan shortName = new FakeFan("RGBFan", "00:11:22:33:44:01");
        FakeFan picture = new FakeFan("Pictur01", "00:11:22:33:44:02");
        FakeFan other = new FakeFan("Other123", "00:11:22:33:44:03");
        BuletoothActivity screen = open();

        // The default fan advertises twice and three others once each. Only RGBFan01 and Pictur01
        // are expected, each once and in the order they first advertised, so RGBFan and Other123
        // are left out and the repeat is dropped.
        fan.advertise();
        shortName.advertise();
        picture.advertise();
        other.advertise();
        fan.advertise();
        idle(3000);

        assertEquals("RGBFan01 00:11:22:33:44:55;Pictur01 00:11:22:33:44:02;", rows(screen));
        // With a fan found, the list shows and the retry panel is gone.
        assertEquals(View.VISIBLE, visibility(screen, R.id.bule_tooth_listview));
        assertEquals(View.GONE, visibility(screen, R.id.bule_tooth_midlayout2));
    }

    @Test
    public void noFanShowsRetryPanelWhoseButtonScansAgain() {
        BuletoothActivity screen = open();
        idle(3000);
        assertEquals(View.VISIBLE, visibility(screen, R.id.bule_tooth_midlayout2));
        assertEquals(View.GONE, visibility(screen, R.id.bule_tooth_listview));

        // The retry button hides the panel at once, before anything is found; the new scan then
        // picks up the fan.
        screen.findViewById(R.id.try_ageain).performClick();
        assertEquals(View.GONE, visibility(screen, R.id.bule_tooth_midlayout2));
        fan.advertise();
        idle(3000);
        assertEquals("RGBFan01 00:11:22:33:44:55;", rows(screen));
        assertEquals(View.VISIBLE, visibility(screen, R.id.bule_tooth_listview));
    }

    @Test
    public void tappingAFanConnectsSendsClockAndCloses() {
        BuletoothActivity screen = open();
        fan.advertise();
        idle(3000);

        ListView list = list(screen);
        // Tapping the first row connects, sends the fan a single three-byte command and closes the
        // screen, leaving the address in the static mCurrentAddress.
        list.getChildAt(0).performClick();
        idle(0);

        assertEquals(1, fan.getCommands().size());
        assertArrayEquals(new byte[]{3, 4, 12}, fan.getCommands().get(0));
        assertTrue(screen.isFinishing());
        assertEquals(FakeFan.ADDRESS, BuletoothActivity.mCurrentAddress);
    }

    // The screen closes once connected, and opening it again drops the link (see the report):
    // the connected fan is tapped on the closing screen.
    @Test
    public void tappingTheConnectedFanAsksThenDisconnects() {
        BuletoothActivity screen = open();
        fan.advertise();
        idle(3000);
        // Calls the screen's selection handler directly rather than tapping a row; this first call
        // connects.
        screen.onSelected(0);
        idle(0);

        // A second selection of the connected fan only asks; the link stays up until the dialog is
        // confirmed.
        screen.onSelected(0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("disconnect", dialog.getContentView().getText().toString());
        assertTrue(shadowOf(fan.getGatt()).isConnected());

        // Confirming drops the link and brings back the retry panel, as when no fan is found.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(fan.getGatt()).isConnected());
        assertEquals(View.VISIBLE, visibility(screen, R.id.bule_tooth_midlayout2));
    }
}
