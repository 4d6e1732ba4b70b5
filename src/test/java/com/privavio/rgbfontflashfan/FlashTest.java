/*
 * Exercises the flash screen's picture grid, its cycling image views, drag-and-drop and its menu.
 * setUp builds the screen through its lifecycle and keeps the grid, whose last cell is the add
 * tile. add() taps that tile and picks from the image dialog, image() reads a cell's item_image
 * resource id from the adapter's HashMap items, and drag() sends a long press and a move through
 * touch(). The screen runs a timer thread, so tearDown takes the controller down to destroy after
 * each test.
 */
package com.privavio.rgbfontflashfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** The flash screen, started directly as Android starts a declared activity. */
@RunWith(RobolectricTestRunner.class)
public class FlashTest {

    private ActivityController<FlashActivity> controller;
    private FlashActivity flash;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        controller = Robolectric.buildActivity(FlashActivity.class).setup();
        flash = controller.get();
        grid = (GridView) flash.findViewById(R.id.flash_dragGridView);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // stops the screen's timer thread
    }

    /** Taps the add tile and picks the image dialog's cell at position. */
    private void add(int position) {
        // Clicking the last position, the add tile, opens the image dialog; no view is passed to
        // the click.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Dialog images = ShadowDialog.getLatestDialog();
        ((GridView) images.findViewById(R.id.grid_image_view)).performItemClick(null, position, position);
        images.dismiss();
        // Runs what the pick posted, so the grid holds the new item before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int image(int position) {
        // Adapter items are HashMaps whose item_image value is a resource id.
        return (Integer) ((HashMap<?, ?>) grid.getAdapter().getItem(position)).get("item_image");
    }

    private void touch(int action, View cell, float dy) {
        // Touches the cell's centre, shifted dy pixels down, in the grid's coordinates, with the
        // current uptime as the event time.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f + dy, 0));
    }

    /** Long-presses the cell at from, drags it onto the cell at to (dy off its centre) and lets go. */
    private void drag(int from, int to, float dy) {
        touch(MotionEvent.ACTION_DOWN, grid.getChildAt(from), 0);
        // Holding for a second lets the long press fire and start the drag before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, grid.getChildAt(to), dy);
        touch(MotionEvent.ACTION_UP, grid.getChildAt(to), dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedImageJoinsTheGridBeforeTheAddTile() {
        // Dialog position 1 is sendbtn1; the grid grows from the add tile alone to two cells.
        add(1);
        assertEquals(2, grid.getCount());
        assertEquals(R.mipmap.sendbtn1, image(0));
        assertEquals(R.mipmap.addbtn, image(1));
    }

    @Test
    public void atMostFourImagesAreHeld() {
        // Picks 1, 2, 3 and 5 fill the four slots, and each new image goes to the front. Position
        // 0 therefore holds the last accepted pick, delete, while pick 6 is dropped; the grid
        // shows four images plus the add tile.
        for (int position : new int[] {1, 2, 3, 5, 6}) {
            add(position);
        }
        assertEquals(5, grid.getCount());
        assertEquals(R.mipmap.delete, image(0)); // the fourth; the fifth pick was ignored
        assertEquals(R.mipmap.addbtn, image(4));
    }

    @Test
    public void imageSlotsCycleEveryHalfSecond() {
        add(1); // 96 px
        add(5); // 48 px
        Set<Integer> shown = new HashSet<>();
        // Each round sleeps 550 ms of real time for the timer thread, then runs 500 ms of looper
        // time for what it posted. Widths 96 and 48 tell which pick flash_imag1 shows; 0 means no
        // drawable.
        for (int i = 0; i < 6; i++) {
            try {
                Thread.sleep(550); // the timer runs on its own thread in real time
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            BitmapDrawable first = (BitmapDrawable) ((ImageView) flash.findViewById(R.id.flash_imag1)).getDrawable();
            shown.add(first == null ? 0 : first.getBitmap().getWidth());
        }
        assertTrue(shown.contains(96) && shown.contains(48));
        // With two images held, slots 1 and 3 are shown and 2 and 4 are hidden.
        assertEquals(View.VISIBLE, flash.findViewById(R.id.flash_imag1).getVisibility());
        assertEquals(View.VISIBLE, flash.findViewById(R.id.flash_imag3).getVisibility());
        assertEquals(View.GONE, flash.findViewById(R.id.flash_imag2).getVisibility());
        assertEquals(View.GONE, flash.findViewById(R.id.flash_imag4).getVisibility());
    }

    @Test
    public void longPressDragReordersAndDropOutsideRemoves() {
        add(1);
        add(3); // [back, sendbtn1, add]
        // Dropping cell 0 on cell 1 swaps the two images.
        drag(0, 1, 0);
        assertEquals(R.mipmap.sendbtn1, image(0));
        assertEquals(R.mipmap.back, image(1));

        drag(0, 2, 0); // onto the add tile: refused
        assertEquals(R.mipmap.sendbtn1, image(0));
        assertEquals(R.mipmap.addbtn, image(2));

        // Released a grid-height above cell 0's centre, outside the grid, the dragged image is
        // removed and the add tile moves up.
        drag(0, 0, -grid.getHeight()); // let go above the grid
        assertEquals(2, grid.getCount());
        assertEquals(R.mipmap.back, image(0));
        assertEquals(R.mipmap.addbtn, image(1));
    }

    @Test
    public void closeButtonExplodesAndMenuOpensTheOtherScreens() {
        View close = flash.findViewById(R.id.flash_delete_btn);
        // The close button hides itself as INVISIBLE, keeping its space; the screen stays open.
        close.performClick();
        assertEquals(View.INVISIBLE, close.getVisibility());

        int[] rows = {R.id.add_word_modle, R.id.select_time_modle, R.id.select_musice_modle,
                R.id.pic_display_modle, R.id.flash_modle};
        Class<?>[] screens = {MainActivity.class, TimerActivity.class, VoiceActivity.class,
                PictrueActivity.class, PhonePicActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // The menu is reopened each round because every row tap closes it; each row starts its
            // screen while the flash screen stays open.
            flash.findViewById(R.id.flash_fan_time_btn).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(rows[i]).performClick();
            assertFalse(menu.isShowing());
            assertEquals(screens[i].getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(flash.isFinishing());
    }
}
