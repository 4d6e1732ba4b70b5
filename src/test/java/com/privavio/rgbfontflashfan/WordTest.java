/*
 * Drives the word editor and the main screen's save path under Robolectric. The editor tests type
 * into the text field, press its buttons and read back the single stored Pattern row, which shows
 * that each OK replaces one row instead of adding another. The main screen tests draw the window
 * once, tap save and decode the font bitmap whose path the newest show entry carries, checking its
 * size, its opaque colours and the ten entry limit. Touch helpers send separate down, move and up
 * events so the rainbow switch and colour strip see the sequence a finger gives.
 */
package com.privavio.rgbfontflashfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.privavio.rgbfontflashfan.adapters.LoopHAdapter;
import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.models.Pattern;
import com.privavio.rgbfontflashfan.models.ShowModle;
import com.privavio.rgbfontflashfan.utils.FontCache;
import com.privavio.rgbfontflashfan.utils.Stringsqlite;
import com.privavio.rgbfontflashfan.views.MySeek;
import com.privavio.rgbfontflashfan.views.PreviewView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Editing the word (AddWordActivity) and saving it (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class WordTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    private static Pattern stored(AddWordActivity edit) {
        // Asserting one row first makes every caller also check that edits replaced the stored
        // pattern rather than adding a second one.
        assertEquals(1, DBHelper.getInstance(edit).count());
        return DBHelper.getInstance(edit).queryAllPattern().get(0);
    }

    private static EditText text(AddWordActivity edit) {
        return (EditText) edit.findViewById(R.id.custom_edit_text);
    }

    private static void tap(View v, int action, float x) {
        // Builds a touch at x with a fixed y of 5 and down time 0; callers send each phase
        // separately, as a finger would.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
    }

    /** Lets the looper run and the screen draw once, as it does before the user can tap save. */
    private static void draw(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        // Drawing the decor view into an offscreen bitmap the size of the window runs every view's
        // drawing, which setup and idling alone do not.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps save and returns the font bitmap of the entry it added. */
    private static Bitmap save(MainActivity main) {
        main.findViewById(R.id.main_save_btn).performClick();
        // Advances the sandbox clock one millisecond after each save.
        SystemClock.sleep(1);
        List<ShowModle> list = LoopHAdapter.mShowList;
        // The newest entry is last in the shared list, and its str field holds the font bitmap's
        // file path.
        return BitmapFactory.decodeFile(list.get(list.size() - 1).getStr());
    }

    /** The colours of the font bitmap's fully opaque pixels. */
    private static Set<Integer> colours(Bitmap font) {
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < font.getWidth(); x++) {
            for (int y = 0; y < font.getHeight(); y++) {
                // Only fully opaque pixels count, so the transparent background and partly
                // transparent edges add no colours.
                if (Color.alpha(font.getPixel(x, y)) == 255) {
                    colours.add(font.getPixel(x, y));
                }
            }
        }
        return colours;
    }

    @Test
    public void typedWordIsStored() {
        AddWordActivity edit = Robolectric.setupActivity(AddWordActivity.class);
        text(edit).setText("HELLO");
        edit.findViewById(R.id.custom_ok_btn).performClick();
        assertEquals("HELLO", stored(edit).getText());
        // A newly typed word gets open effect 2 without the arrows being touched.
        assertEquals(2, stored(edit).getOpenEffect().getId());
    }

    @Test
    public void symbolAndPhraseAreAppended() {
        AddWordActivity edit = Robolectric.setupActivity(AddWordActivity.class);
        text(edit).setText("A");
        edit.findViewById(R.id.custom_love_btn).performClick();
        Dialog symbols = ShadowDialog.getLatestDialog();
        ((GridView) symbols.findViewById(R.id.grid_image_view)).performItemClick(null, 1, 1);
        assertFalse(symbols.isShowing());

        edit.findViewById(R.id.custom_edit_btn).performClick();
        Dialog phrases = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out its list so that its first row can be fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) phrases.findViewById(R.id.word_listview)).getChildAt(0).performClick();
        assertFalse(phrases.isShowing());
        // The symbol and then the first phrase are appended after the existing A, in the order
        // they were picked.
        assertEquals("A\u2606" + edit.getString(R.string.showtext1), text(edit).getText().toString());
    }

    @Test
    public void arrowsStepTheEffectWithWrapAndOkUpdatesTheStoredPattern() {
        AddWordActivity edit = Robolectric.setupActivity(AddWordActivity.class);
        text(edit).setText("ONE");
        edit.findViewById(R.id.custom_ok_btn).performClick();
        for (int i = 0; i < 3; i++) {
            edit.findViewById(R.id.custom_left_btn).performClick(); // 2 -> 1 -> 0 -> 9
        }
        text(edit).setText("TWO");
        edit.findViewById(R.id.custom_ok_btn).performClick();
        assertEquals("TWO", stored(edit).getText());
        // The arrows change open and close together: both end at 9 after three steps left from 2.
        assertEquals(9, stored(edit).getOpenEffect().getId());
        assertEquals(9, stored(edit).getCloseEffect().getId());

        // Reopened, the screen starts from what was stored.
        AddWordActivity again = Robolectric.setupActivity(AddWordActivity.class);
        assertEquals("TWO", text(again).getText().toString());
        again.findViewById(R.id.custom_right_btn).performClick(); // 9 -> 0
        again.findViewById(R.id.custom_ok_btn).performClick();
        // Right from 9 wraps to 0, and the middle effect follows the arrows as well.
        assertEquals(0, stored(again).getMiddleEffect().getId());
    }

    @Test
    public void longTextIsSplitIntoFanWidthLines() {
        AddWordActivity edit = Robolectric.setupActivity(AddWordActivity.class);
        String word = "THE QUICK BROWN FOX JUMPS OVER THE LAZY DOG";
        text(edit).setText(word);
        // Calls the splitter directly on the editor's current pattern, which setting the text
        // field has just updated.
        List<Pattern> lines = Stringsqlite.splitString(edit, edit.mcustomPattern);
        assertTrue(lines.size() > 1);

        // Measured as the app measures text without CJK characters.
        Paint paint = new Paint();
        paint.setTypeface(FontCache.get("fonts/simsun.ttf", edit));
        paint.setTextSize(15);
        StringBuilder all = new StringBuilder();
        Set<String> texts = new HashSet<>();
        for (Pattern line : lines) {
            Rect bounds = new Rect();
            paint.getTextBounds(line.getText(), 0, line.getText().length(), bounds);
            // Each line must measure at most 132 pixels wide in the same font at size 15.
            assertTrue(line.getText(), bounds.width() <= 132);
            all.append(line.getText().replace(" ", ""));
            texts.add(line.getText());
        }
        // Comparing without spaces checks that every other character appears once and in order
        // across the lines, whatever happens to spaces at the breaks.
        assertEquals(word.replace(" ", ""), all.toString());
        // The preview plays one line at a time.
        assertTrue(texts.contains(((PreviewView) edit.findViewById(R.id.custom_preview)).getText()));
    }

    @Test
    public void saveWritesFontAndThumbnailAndAddsAWordEntry() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        draw(main);
        // Saving without opening the editor stores the default word.
        main.findViewById(R.id.main_save_btn).performClick();

        List<ShowModle> list = DBHelper.getInstance(main).queryAllShowModle();
        assertEquals(1, list.size());
        // State 1 marks this saved word entry; StartTest stores state 2 for an entry that has only
        // a bmp path.
        assertEquals(1, list.get(0).getState());
        Bitmap font = BitmapFactory.decodeFile(list.get(0).getStr());
        // The font bitmap is 240 by 32 pixels, the size RenderingTest's column sampler reads into
        // 7680 dots.
        assertEquals(240, font.getWidth());
        assertEquals(32, font.getHeight());
        File thumb = new File(list.get(0).getBmp());
        assertEquals(main.getFilesDir(), thumb.getParentFile());
        Bitmap thumbnail = BitmapFactory.decodeFile(thumb.getPath());
        // The thumbnail is drawn at the preview view's own laid out width.
        assertEquals(main.findViewById(R.id.main_preview).getWidth(), thumbnail.getWidth());
        // the thumbnail carries the word
        assertFalse(colours(thumbnail).isEmpty());
        assertEquals(1, ((GridView) main.findViewById(R.id.main_show_list)).getAdapter().getCount());
    }

    @Test
    public void previewFollowsTheEditedWord() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_edit_btn).performClick();
        AddWordActivity edit = Robolectric.buildActivity(AddWordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        text(edit).setText("NEW");
        edit.findViewById(R.id.custom_ok_btn).performClick();
        edit.findViewById(R.id.custom_fan_connect_btn).performClick();
        // The fan connect button finishes the editor, handing control back to the main screen.
        assertTrue(edit.isFinishing());

        // Pausing and resuming the main screen is what brings the edited word into its preview.
        controller.pause().resume();
        assertEquals("NEW", ((PreviewView) main.findViewById(R.id.main_preview)).getText());
    }

    @Test
    public void rainbowAndColourStripChangeTheSavedColours() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        draw(main);
        Set<Integer> red = colours(save(main));
        // With no colour chosen the saved word is drawn in red alone.
        assertEquals(1, red.size());
        assertTrue(red.contains(Color.RED));

        View rainbow = main.findViewById(R.id.main_rainbow_switch);
        tap(rainbow, MotionEvent.ACTION_DOWN, 5);
        // A tap at x=5 turns the rainbow switch on, and rainbow mode gives at least three distinct
        // colours.
        tap(rainbow, MotionEvent.ACTION_UP, 5);
        draw(main);
        assertTrue(colours(save(main)).size() >= 3);

        // The second tap turns rainbow off again so the strip's single colour is used.
        tap(rainbow, MotionEvent.ACTION_DOWN, 5);
        tap(rainbow, MotionEvent.ACTION_UP, 5);
        MySeek strip = (MySeek) main.findViewById(R.id.main_color_seek);
        tap(strip, MotionEvent.ACTION_DOWN, 200);
        tap(strip, MotionEvent.ACTION_MOVE, 200);
        // Dragging to x=200 picks whatever colour the strip holds there; the test needs only that
        // it differs from red and matches the saved pixels.
        tap(strip, MotionEvent.ACTION_UP, 200);
        draw(main);
        Set<Integer> picked = colours(save(main));
        assertEquals(1, picked.size());
        assertTrue(picked.contains(strip.getColor()));
        assertNotEquals(Color.RED, strip.getColor());
    }

    @Test
    public void nothingMoreIsStoredAtTenEntries() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        draw(main);
        // Eleven saves, one more than the limit, so the last must be refused both in the database
        // and in the grid.
        for (int i = 0; i < 11; i++) {
            save(main);
        }
        assertEquals(10, DBHelper.getInstance(main).queryAllShowModle().size());
        assertEquals(10, ((GridView) main.findViewById(R.id.main_show_list)).getAdapter().getCount());
    }
}
