/*
 * Checks the bytes that the clock screen and the fan service write to a connected FakeFan. setUp
 * resets TestState, fixes the clock, makes the fan and connects the held service to it, all before
 * any screen opens, so the screen starts on a live link. commands is the fan's own live record of
 * what it was sent, which last() reads from the end.
 */
package com.privavio.rgbfontflashfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.privavio.rgbfontflashfan.fan.FakeFan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The clock screen's commands to the fan, and the fan's clock set on bind and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    private FakeFan fan;
    private List<byte[]> commands;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        TestState.setClock(15, 4, 9);
        fan = new FakeFan();
        commands = fan.getCommands();
        // Connects the fan through the service FakeFan.holdService returns for the application,
        // then runs the looper so the connection settles.
        FakeFan.holdService(RuntimeEnvironment.getApplication()).connect(FakeFan.ADDRESS);
        idle(0);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static TimerActivity open() {
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(0);
        return timer;
    }

    private static void touch(View view) {
        // The switches are driven by raw touch events: a press and a release at (5, 5) inside the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private byte[] last() {
        return commands.get(commands.size() - 1);
    }

    @Test
    public void switchesAndIntervalsSendTheirCommands() {
        TimerActivity timer = open();
        // Drops what was sent while the screen opened, so the count of eight below covers only the
        // taps made here.
        commands.clear();

        View clock = timer.findViewById(R.id.timer_clock_switch);
        // Each switch alternates: its first touch sends 0x0F after its command byte, the second
        // sends 0xF0.
        touch(clock);
        assertArrayEquals(new byte[]{(byte) 0xD0, 0x0F}, last());
        touch(clock);
        assertArrayEquals(new byte[]{(byte) 0xD0, (byte) 0xF0}, last());

        View unit = timer.findViewById(R.id.timer_unit_switch);
        touch(unit);
        assertArrayEquals(new byte[]{(byte) 0xB0, 0x0F}, last());
        touch(unit);
        assertArrayEquals(new byte[]{(byte) 0xB0, (byte) 0xF0}, last());

        int[] buttons = {R.id.timer_one_btn, R.id.timer_three_btn, R.id.timer_five_btn, R.id.timer_seven_btn};
        for (int i = 0; i < buttons.length; i++) {
            timer.findViewById(buttons[i]).performClick();
            // The four interval buttons send 0xE0 followed by 1, 3, 5 and 7, that is 2 * i + 1 for
            // i from 0 to 3.
            assertArrayEquals(new byte[]{(byte) 0xE0, (byte) (2 * i + 1)}, last());
        }
        assertEquals(8, commands.size());
    }

    @Test
    public void fanClockIsSetOneSecondAfterBindAndOnReconnect() {
        open();
        // Nothing is sent until a full second after binding: none after 800 ms, the clock command
        // after 200 ms more, its last byte 10 against the 9 set in setUp.
        idle(800);
        assertEquals(0, commands.size());
        idle(200);
        assertArrayEquals(new byte[]{(byte) 0xA0, 3, 4, 10}, last());

        fan.dropLink();
        // While the link is down no clock command goes out; the reconnect sends one at once, its
        // last byte now 12 after three seconds idled in all.
        idle(2000);
        assertEquals(1, commands.size());
        shadowOf(fan.getGatt()).notifyConnection(FakeFan.ADDRESS);
        idle(0);
        assertEquals(2, commands.size());
        assertArrayEquals(new byte[]{(byte) 0xA0, 3, 4, 12}, last());
    }
}
