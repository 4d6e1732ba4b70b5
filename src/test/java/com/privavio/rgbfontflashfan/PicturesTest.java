/*
 * Saves pictures through the two picture screens and checks what ends up in the show list's
 * database, in its files and on the main screen. pick() chooses a built-in image on
 * PictrueActivity, entries() reads every saved ShowModle through DBHelper, and touch() feeds raw
 * motion events to a view. Saved entries point at bitmap files by path, so the tests decode those
 * files to check width and transparency, and the deletion test checks that the file goes with its
 * row.
 */
package com.privavio.rgbfontflashfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.models.ShowModle;
import com.privavio.rgbfontflashfan.views.ClipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/** A built-in picture, a phone photo and the show list. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    /** Picks the grid cell at position in the picture screen's image dialog. */
    private static void pick(PictrueActivity screen, int position) {
        screen.findViewById(R.id.pictrue_choose_btn).performClick();
        Dialog images = ShadowDialog.getLatestDialog();
        ((GridView) images.findViewById(R.id.grid_image_view)).performItemClick(null, position, position);
        // Picking a cell closes the dialog by itself.
        assertFalse(images.isShowing());
        // Moves the clock one millisecond, so consecutive picks happen at different clock times.
        SystemClock.sleep(1);
    }

    private static List<ShowModle> entries(Activity screen) {
        return DBHelper.getInstance(screen).queryAllShowModle();
    }

    private static void touch(View v, int action, float x, float y) {
        // Coordinates are in the view's own space, with the current uptime as the event time.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void pickedPictureIsSavedAndShownAsTheFanDrawsIt() {
        PictrueActivity screen = Robolectric.setupActivity(PictrueActivity.class);
        pick(screen, 1);

        ShowModle entry = entries(screen).get(0);
        // A built-in picture is stored with state 2 and empty text, and its file holds the
        // 96-pixel-wide image.
        assertEquals(2, entry.getState());
        assertEquals("", entry.getStr());
        assertEquals(96, BitmapFactory.decodeFile(entry.getBmp()).getWidth());
        // The fan preview shows the same width, with a transparent top-left pixel.
        Bitmap fan = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.pictrue_fan_view)).getDrawable()).getBitmap();
        assertEquals(96, fan.getWidth());
        assertEquals(0, Color.alpha(fan.getPixel(0, 0)));
    }

    @Test
    public void pickedPhotoMovedInTheFrameIsSavedRound() throws Exception {
        ActivityController<PhonePicActivity> controller = Robolectric.buildActivity(PhonePicActivity.class).setup();
        // The screen starts with window focus, since below it loses focus and regains it around
        // the picker.
        PhonePicActivity screen = controller.windowFocusChanged(true).get();
        screen.findViewById(R.id.phone_pick_btn).performClick();
        // The pick button asks the system for any image via ACTION_GET_CONTENT.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // While the picker is on top the screen loses its focus; it gets it back with the photo.
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/photo/1");
        // A 400 x 400 green PNG is served for the content URI that the result points at.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // With the picker on top, the screen loses focus and pauses before the result arrives.
        controller.windowFocusChanged(false).pause();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // At once, larger than the view, it leaves no gap at the top or left.
        ImageView picture = (ImageView) screen.findViewById(R.id.src_pic);
        RectF shown = new RectF(0, 0, 400, 400);
        // mapRect gives where the photo's full bounds land under the view's current matrix.
        picture.getImageMatrix().mapRect(shown);
        RectF frame = ((ClipView) screen.findViewById(R.id.clipview)).getClipRect();
        assertEquals(0, shown.left, 1);
        assertEquals(0, shown.top, 1);
        // Resuming and regaining focus refits the photo to the frame.
        controller.resume().windowFocusChanged(true);

        // Fitted to the frame and centred on it.
        shown = new RectF(0, 0, 400, 400);
        picture.getImageMatrix().mapRect(shown);
        // Matched within one pixel: the square photo's width equals the frame's width, and its
        // centre equals the frame's centre.
        assertEquals(frame.width(), shown.width(), 1);
        assertEquals(frame.centerX(), shown.centerX(), 1);
        assertEquals(frame.centerY(), shown.centerY(), 1);

        // Dragged 100 px right, the photo leaves x = 60 uncovered.
        View clip = screen.findViewById(R.id.src_pic);
        // cy is the view's vertical midline, used as the row sampled in the saved bitmap.
        int cy = clip.getHeight() / 2;
        touch(clip, MotionEvent.ACTION_DOWN, 100, 100);
        // A 100-pixel move to the right along y = 100.
        touch(clip, MotionEvent.ACTION_MOVE, 200, 100);
        touch(clip, MotionEvent.ACTION_UP, 200, 100);
        screen.findViewById(R.id.phone_save_btn).performClick();

        ShowModle entry = entries(screen).get(0);
        assertEquals(2, entry.getState());
        Bitmap round = BitmapFactory.decodeFile(entry.getBmp());
        // The centre stays green, x = 60 on the same row is bare after the move, and both corners
        // are transparent.
        assertEquals(Color.GREEN, round.getPixel(round.getWidth() / 2, cy));
        assertEquals(0, Color.alpha(round.getPixel(60, cy)));
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(0, Color.alpha(round.getPixel(round.getWidth() - 1, round.getHeight() - 1)));
    }

    @Test
    public void showListSelectsAndDeletes() {
        PictrueActivity pictures = Robolectric.setupActivity(PictrueActivity.class);
        // Built-in positions 1 and 5 give two entries, in the order entries() returns them.
        pick(pictures, 1);
        pick(pictures, 5);
        List<ShowModle> saved = entries(pictures);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView list = (GridView) main.findViewById(R.id.main_show_list);
        // Lets the list load its entries and lay out the thumbnails.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // Each thumbnail has the width of the saved file at the same position.
        for (int i = 0; i < 2; i++) {
            ImageView thumb = (ImageView) list.getChildAt(i).findViewById(R.id.grally_bitmap);
            assertEquals(BitmapFactory.decodeFile(saved.get(i).getBmp()).getWidth(),
                    ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        }
        // Only the selected entry shows its delete button, the first one at start.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cebtn).getVisibility());

        // Selecting the second entry moves the delete button over to it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cebtn).getVisibility());
        View delete = list.getChildAt(1).findViewById(R.id.cebtn);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // Deleting removes that entry's file and row and keeps the other's; the list shrinks once
        // the looper runs.
        assertFalse(new File(saved.get(1).getBmp()).exists());
        assertTrue(new File(saved.get(0).getBmp()).exists());
        List<ShowModle> left = entries(main);
        assertEquals(1, left.size());
        assertEquals(saved.get(0).getId(), left.get(0).getId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
    }
}
