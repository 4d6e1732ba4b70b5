/*
 * Sends the show list from the main screen's menu to a FakeFan and checks the bytes, the packet
 * flow, the progress dialog and how a send ends: by success, silence, cancel or a lost link. setUp
 * resets state and keeps a FakeFan and the service FakeFan.holdService returns. entry() stores a
 * white picture entry, open() optionally connects first, send() taps the menu's send button, and
 * await() and echo() step the exchange. Entries are read on a worker thread, so await() alternates
 * real sleeps with looper runs. A silent fan answers only when echo() makes it notify, which lets
 * a test pace every packet.
 */
package com.privavio.rgbfontflashfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.eleven.app.bluetoothlehelper.BluetoothLEService;
import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.fan.FakeFan;
import com.privavio.rgbfontflashfan.models.ShowModle;
import com.privavio.rgbfontflashfan.utils.ImageManger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The menu's send button sends the show list to the fan, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

    // 6-byte header and 2880 bytes, 14 a packet: 207 packets an entry
    private static final int PACKETS = 207;

    private Application app;
    private FakeFan fan;
    private BluetoothLEService service;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        fan = new FakeFan();
        service = FakeFan.holdService(app);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    // A show entry as the app stores it, its pictures white PNGs in the app's files.
    private void entry(int state, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The file name depends only on the state, so two entries of one state would share a file.
        String path = new File(app.getFilesDir(), "e" + state + ".png").getPath();
        ImageManger.savePic(path, bitmap);
        ShowModle modle = new ShowModle();
        modle.setState(state);
        // Entries of state 1 also carry the picture path as their text; other states have empty
        // text.
        modle.setStr(state == 1 ? path : "");
        modle.setBmp(path);
        DBHelper.getInstance(app).insertShowModle(modle);
    }

    private MainActivity open(boolean connected) {
        if (connected) {
            // Connects before the screen is built, so the main screen starts with the link up.
            service.connect(FakeFan.ADDRESS);
            idle(0);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return main;
    }

    // The send button of the menu the title bar's menu button opens.
    private static void send(MainActivity main) {
        main.findViewById(R.id.title_menu_btn).performClick();
        // The send button sits in the menu dialog, not on the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.list_send_btn).performClick();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    // An entry is sampled on a worker thread: runs the main looper until the fan has n packets.
    private void await(int packets) throws InterruptedException {
        // Up to 2000 rounds of 5 ms, about ten seconds, for the worker. The count must then match
        // exactly, so overshooting fails too.
        for (int i = 0; i < 2000 && fan.getPackets().size() < packets; i++) {
            Thread.sleep(5);
            idle(0);
        }
        assertEquals(packets, fan.getPackets().size());
    }

    // A notification from the fan with this flag byte.
    private void echo(int flag) {
        // The fan notifies with this flag, then the looper runs the handlers it posted.
        fan.notify(flag);
        idle(0);
    }

    @Test
    public void sendsEveryEntryToTheFan() throws Exception {
        // A 240 x 32 entry of state 1 and a 100 x 100 entry of state 2; each still becomes 2880
        // data bytes on the fan.
        entry(1, 240, 32);
        entry(2, 100, 100);
        MainActivity main = open(true);

        send(main);
        MaterialDialog progress = dialog();
        assertTrue(progress.isShowing());
        await(PACKETS);
        // The dialog names the entry being sent with a circled digit and gives the total.
        assertEquals(main.getString(R.string.sending) + "\u2460 of 2", progress.getContentView().getText().toString());
        // The next entry starts 150 ms after an entry's last packet: none at 149 ms, the first one
        // at 150.
        idle(149);
        assertEquals(PACKETS, fan.getPackets().size());
        idle(1);
        await(2 * PACKETS);

        byte[] data = fan.getData();
        for (int e = 0; e < 2; e++) {
            // Each entry takes 207 * 14 = 2898 bytes: the 6-byte header, 2880 bytes of 0xFF for
            // the white picture, then 12 zero bytes filling the last packet.
            int start = e * PACKETS * 14;
            // Only the sixth header byte differs: 0xAA for the first entry, 0x0A for the next.
            byte[] header = {6, (byte) 0xFF, 6, 2, 0, (byte) (e == 0 ? 0xAA : 0x0A)};
            for (int i = 0; i < PACKETS * 14; i++) {
                byte expected = i < 6 ? header[i] : i < 6 + 2880 ? (byte) 0xFF : 0;
                assertEquals("entry " + e + " byte " + i, expected, data[start + i]);
            }
            for (int i = 0; i < PACKETS; i++) {
                // Each packet begins with its 1-based number within the entry, 1 to 207 stored as
                // a byte.
                assertEquals((byte) (i + 1), fan.getPackets().get(e * PACKETS + i)[0]);
            }
        }
        assertFalse(progress.isShowing());
        assertEquals(main.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendNeedsAConnectedFanAndAnEntry() throws Exception {
        MainActivity main = open(false);
        send(main);
        MaterialDialog ask = dialog();
        // Without a link the send asks to connect first, and confirming opens the Bluetooth
        // screen.
        assertEquals(main.getString(R.string.connect_fisrt), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(BuletoothActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        service.connect(FakeFan.ADDRESS);
        idle(0);
        send(main);
        idle(0);
        // Connected but with nothing saved, a toast refuses the send and no packet reaches the
        // fan.
        assertEquals("Please save at least one picture", ShadowToast.getTextOfLatestToast());
        assertEquals(0, fan.getPackets().size());
    }

    @Test
    public void staleEchoIsIgnoredAndSilenceEndsTheSend() throws Exception {
        entry(1, 240, 32);
        entry(2, 100, 100);
        MainActivity main = open(true);
        // A silent fan does not answer packets by itself, so each echo below lets exactly one more
        // packet out.
        fan.setSilent(true);
        send(main);
        await(1);
        // Echoes 1 to 206 release packets 2 to 207, and echo 207 completes the first entry.
        for (int flag = 1; flag <= PACKETS; flag++) echo(flag);
        idle(150);
        await(PACKETS + 1);
        MaterialDialog progress = dialog();
        // Echo 1 now answers the second entry's first packet and releases its second.
        echo(1);
        assertEquals(PACKETS + 2, fan.getPackets().size());

        idle(2000);
        // A repeated flag 1 is stale: nothing is sent, and the silence timer keeps running from
        // the last fresh echo.
        echo(1);
        assertEquals(PACKETS + 2, fan.getPackets().size());
        idle(900);
        assertTrue(progress.isShowing());
        // About three seconds without a fresh echo fails the send: the dialog is still open at
        // 2900 ms and closed at 3100 ms, with the failure toast.
        idle(200);
        assertFalse(progress.isShowing());
        assertEquals(main.getString(R.string.transmissionfail), ShadowToast.getTextOfLatestToast());

        // sent again, it numbers its entries from the first
        send(main);
        // The new send's first packet; echo 1 is fresh for it, and the dialog again shows entry
        // one of two.
        await(PACKETS + 3);
        echo(1);
        assertEquals(main.getString(R.string.sending) + "\u2460 of 2", dialog().getContentView().getText().toString());

        // a failure ends the send: a lost link later reports nothing more
        idle(3100);
        // This send also times out after 3100 ms of silence, and since it has ended, the later
        // link loss shows no failure dialog.
        assertFalse(dialog().isShowing());
        fan.dropLink();
        idle(0);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void cancelEndsTheWholeSend() throws Exception {
        // The order is reversed here, so the picture entry is sent first.
        entry(2, 100, 100);
        entry(1, 240, 32);
        MainActivity main = open(true);
        fan.setSilent(true);
        send(main);
        await(1);
        // Echoes 1 to 206 bring the first entry to all 207 packets and leave its last one
        // unanswered.
        for (int flag = 1; flag < PACKETS; flag++) echo(flag);
        assertEquals(PACKETS, fan.getPackets().size());
        MaterialDialog progress = dialog();
        // Clears earlier toasts, so the count below sees only what follows the cancel.
        ShadowToast.reset();

        progress.getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancel closes the dialog, and the fan's last command is the single byte 0xE8.
        assertFalse(progress.isShowing());
        List<byte[]> commands = fan.getCommands();
        assertArrayEquals(new byte[]{(byte) 0xE8}, commands.get(commands.size() - 1));
        // the fan's echo of the entry's last packet starts no further entry, and nothing is reported
        echo(PACKETS);
        idle(150);
        // The real sleep between looper runs gives the worker thread time; still no packet and no
        // toast follow.
        Thread.sleep(300);
        idle(3500);
        assertEquals(PACKETS, fan.getPackets().size());
        assertEquals(0, ShadowToast.shownToastCount());

        // the next send starts again from the first entry; cancelled in the pause after it, it sends no more
        send(main);
        await(PACKETS + 1);
        // Byte 5 of the new send's first packet, its sixth header byte, is 0xAA, the value a first
        // entry carries.
        assertEquals((byte) 0xAA, fan.getData()[PACKETS * 14 + 5]);
        for (int flag = 1; flag <= PACKETS; flag++) echo(flag);
        // 100 ms falls inside the 150 ms pause before the next entry, and cancelling there stops
        // it.
        idle(100);
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        idle(50);
        Thread.sleep(300);
        idle(3500);
        assertEquals(2 * PACKETS, fan.getPackets().size());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void lostLinkShowsFailureDialog() throws Exception {
        entry(2, 100, 100);
        MainActivity main = open(true);
        fan.setSilent(true);
        send(main);
        await(1);
        MaterialDialog progress = dialog();

        // Losing the link mid-send closes the progress dialog and opens a failure dialog.
        fan.dropLink();
        idle(0);
        assertFalse(progress.isShowing());
        MaterialDialog failure = dialog();
        assertTrue(failure.isShowing());
        assertEquals(main.getString(R.string.transmissionfail), failure.getContentView().getText().toString());
    }
}
