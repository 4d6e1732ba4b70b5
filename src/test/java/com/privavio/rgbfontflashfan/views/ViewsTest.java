/*
 * Robolectric tests for the app's custom widgets, dialogs and PatternAdapter, all built inside an
 * Activity that has been started. Helper methods turn pairs of app attributes and values into an
 * AttributeSet, measure and lay views out, draw them into a bitmap, and build MotionEvents with
 * any number of pointers. Each test dispatches touches or calls setters, then reads back colours,
 * levels, pixels, image-matrix values or the listener calls stored in mCalls. Every view is
 * created inside its test, so tests share nothing except the Activity that setUp builds.
 */
package com.privavio.rgbfontflashfan.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.rgbfontflashfan.R;
import com.privavio.rgbfontflashfan.TestState;
import com.privavio.rgbfontflashfan.adapters.PatternAdapter;
import com.privavio.rgbfontflashfan.dialog.BitmapDialog;
import com.privavio.rgbfontflashfan.dialog.GifDialog;
import com.privavio.rgbfontflashfan.dialog.WordDialog;
import com.privavio.rgbfontflashfan.models.Pattern;
import com.privavio.rgbfontflashfan.utils.CircleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity mActivity;
    /**
     * Listener calls written as strings in the order they happened, so one assertion checks both
     * which calls were made and their order.
     */
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Pairs of an app attribute and its value, as a layout gives them. */
    private static AttributeSet attrs(Object... pairs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // Arguments alternate: an attribute id as an Integer, then a value string such as
        // "@drawable/seek_thumb". An odd count makes pairs[i + 1] throw, and a wrong type throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return builder.build();
    }

    private static <T extends View> T laidOut(T view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private static <T extends View> T laidOut(T view) {
        // A spec of 0 is UNSPECIFIED with size 0, so the view takes the size its own onMeasure
        // picks, usually from its drawables.
        return laidOut(view, 0, 0);
    }

    private static Bitmap drawn(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * xy holds one x,y pair per pointer. Pointer ids equal their indexes, which is what the
     * pointer-index bits in secondDown and secondUp refer to.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        // Down time and event time are 0, with precision 1 and zero meta state, button state,
        // device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private MySeek seek() {
        return laidOut(new MySeek(mActivity, attrs(R.attr.seekbg, "@mipmap/rgb_line", R.attr.thumb, "@drawable/seek_thumb")));
    }

    private static void slide(MySeek seek, float x) {
        // Only an ACTION_MOVE at y 10 is sent, with no DOWN first; the narrow strip below shows
        // that the thumb still follows it.
        seek.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 10));
    }

    @Test
    public void colourStripGivesTheColourUnderTheThumb() {
        MySeek seek = seek();
        // The DOWN comes before the first slide, but the colour is only read after the moves.
        seek.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        slide(seek, 10);
        assertEquals(Color.RED, seek.getColor());
        // Moving from x 10 to x 130 changes the colour from red to green.
        slide(seek, 130);
        assertEquals(Color.GREEN, seek.getColor());

        // A track narrower than the strip maps its end onto the strip's purple end.
        MySeek narrow = laidOut(new MySeek(mActivity, attrs(R.attr.seekbg, "@mipmap/centericon", R.attr.thumb, "@drawable/seek_thumb")));
        slide(narrow, 1000);
        assertEquals(Color.rgb(128, 0, 128), narrow.getColor());
        // Without its drawables it is laid out as a plain view.
        laidOut(new MySeek(mActivity));
    }

    @Test
    public void stripMapsItsThumbToLevelsAndSecondsOfTheDay() {
        MySeek seek = seek();
        // The 280 px strip stops the thumb at 261, which is level 8 and the purple end.
        slide(seek, 1000);
        assertEquals(8, seek.getmOffsetx());
        assertEquals(Color.rgb(128, 0, 128), seek.getColor());
        slide(seek, 131);
        assertEquals(4, seek.getmOffsetx());
        // A negative x is clamped to level 1, not 0, and getStartmOffsetx1 reports 1 at this
        // point.
        slide(seek, -5);
        assertEquals(1, seek.getmOffsetx());
        assertEquals(1, seek.getStartmOffsetx1());

        // A fraction of 0.5 maps to 12 * 3600 = 43200 seconds, half of 86400, with 300 s of
        // tolerance.
        seek.SetStartmOffsetx(0.5f);
        assertEquals(12 * 3600, seek.getStartmOffsetx1(), 300);
    }

    @Test
    public void switchTogglesWhenReleasedOnly() {
        MySwitchButton button = laidOut(new MySwitchButton(mActivity,
                attrs(R.attr.swtichbtn, "@drawable/switch_track",
                R.attr.thumb, "@drawable/switch_thumb", R.attr.thumb_bg, "@drawable/switch_thumb_bg")));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCalls.add("checked " + isChecked);
            }
        });
        // A DOWN on its own leaves the switch unchanged; only each UP flips it and calls the
        // listener.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        assertFalse(button.isChecked());
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        // Two down-up pairs give two calls, true then false, so the switch ends unchecked.
        assertEquals(Arrays.asList("checked true", "checked false"), mCalls);

        // Once disabled, an UP no longer toggles it, and the listener sees no third call.
        button.setEnabled(false);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        assertFalse(button.isChecked());
        // Without its drawables it is laid out as a plain button.
        laidOut(new MySwitchButton(mActivity));
    }

    @Test
    public void pagerThumbMovesLeftAsThePageNumberRises() {
        ScrollingPage page = laidOut(new ScrollingPage(mActivity,
                attrs(R.attr.pager_dot, "@drawable/switch_thumb_bg",
                R.attr.pager_thumb, "@drawable/switch_thumb")));
        // The expected thumb pixel colour. Each check below compares against this value instead of
        // sampling a pixel colour that might not be the thumb's.
        int thumb = 0xFFEEEEEE;
        assertEquals(36 * 8 + 22, page.getWidth());
        // At page 5 the thumb is found at x 96 (2 * 39 + 18), and x 18 is not thumb.
        page.sendoffx(5);
        assertEquals(thumb, drawn(page).getPixel(2 * 39 + 18, 18));
        assertFalse(thumb == drawn(page).getPixel(18, 18));
        // At page 7 the thumb sits at x 18. Two pages up moved it 78 px to the left, which is 39
        // px per page.
        page.sendoffx(7);
        assertEquals(thumb, drawn(page).getPixel(18, 18));
    }

    @Test
    public void clockTakesTheDialSizeWithTheHandsOverItsMiddle() {
        // The time is fixed at 15:00:00 before the view is built, so the hand angles in the
        // drawing are predictable.
        TestState.setClock(15, 0, 0);
        TimerView timer = laidOut(new TimerView(mActivity,
                attrs(R.attr.hour_hand, "@drawable/hour_hand",
                R.attr.minute_hand, "@drawable/minute_hand", R.attr.timer_dial, "@drawable/timer_dial")));
        // The dial drawable's size, 200 by 200, becomes the view's size under the unspecified
        // specs, which puts the middle at (100,100).
        assertEquals(200, timer.getWidth());
        assertEquals(200, timer.getHeight());
        Bitmap clock = drawn(timer);
        // At 3:00 the minute hand points up and the hour hand right, each from the middle.
        assertEquals(0xFF03A9F4, clock.getPixel(100, 60));
        // The same colour is expected below the middle, left of it and near the top edge, so these
        // points show the dial and not a hand.
        assertEquals(0xFF263238, clock.getPixel(100, 140));
        assertEquals(0xFFFFC107, clock.getPixel(140, 100));
        assertEquals(0xFF263238, clock.getPixel(60, 100));
        assertEquals(0xFF263238, clock.getPixel(100, 5));
        assertEquals(Color.TRANSPARENT, clock.getPixel(0, 0));
    }

    @Test
    public void clipFrameDragsZoomsTurnsAndRollsBackAZoomPastTenTimes() {
        ClipLayout clip = new ClipLayout(mActivity);
        // Exact specs give the layout 320 by 400, so the picture is placed in a known frame.
        laidOut(clip, View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The 100 by 100 picture is fully transparent; only the matrix of src_pic is checked,
        // never pixels.
        clip.setSourceImage(picture, null);
        ImageView source = (ImageView) clip.findViewById(R.id.src_pic);
        // Snapshot taken before the drag, so the translation can be checked as a difference.
        float[] before = values(source);

        source.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        source.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90));
        source.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 90));
        float[] dragged = values(source);
        // A one-finger drag from (50,50) to (80,90) moves the picture by exactly (30,40).
        assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 40, dragged[Matrix.MTRANS_Y], 0.01);

        // The pointer index, 1, is packed into the action bits so the view treats this as the
        // second finger going down or up.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        source.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        source.dispatchTouchEvent(touch(secondDown, 100, 100, 200, 100));
        // The fingers start 100 px apart and move to 200 px apart, so the scale becomes 2.
        source.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        assertEquals(2, values(source)[Matrix.MSCALE_X], 0.01);
        // Turning the fingers a quarter round turns the picture with them.
        source.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50, 150, 150));
        // For a rotated matrix MSKEW_Y is scale times sin(angle). The fingers are 100 px apart
        // again and have turned 90 degrees, so 1 × sin 90° = 1.
        assertEquals(1, values(source)[Matrix.MSKEW_Y], 0.01);
        source.dispatchTouchEvent(touch(secondUp, 150, 50, 150, 150));
        source.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 50));

        // Matrix after the turn, kept to compare with once the oversized zoom is undone.
        float[] turned = values(source);
        source.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 140, 100));
        source.dispatchTouchEvent(touch(secondDown, 140, 100, 160, 100));
        // The fingers spread from 20 px to 700 px apart, a factor of 35. Since the picture is
        // already turned 90 degrees, that scale shows up in MSKEW_Y.
        source.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 700, 100));
        assertEquals(35, values(source)[Matrix.MSKEW_Y], 0.1);
        source.dispatchTouchEvent(touch(secondUp, 0, 100, 700, 100));
        source.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 100));
        // The rollback needs time on the main looper, so the clock is advanced 200 ms before
        // comparing. After that every matrix value equals the snapshot from before the pinch.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(Arrays.equals(turned, values(source)));
    }

    private static float[] values(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void circleImageCropsItsBitmapToACircle() {
        CircleImageView image = new CircleImageView(mActivity, null);
        // A blue 100 by 60 picture, not square, shown in an 80 by 80 view.
        Bitmap picture = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        image.setImageBitmap(picture);
        int spec = View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY);
        Bitmap shown = drawn(laidOut(image, spec, spec));
        // Both the centre and the top-middle point (40,2) are blue, so the 60 px-tall source still
        // covers the circle's full height. The corner (5,5) lies outside the circle and stays
        // transparent.
        assertEquals(Color.BLUE, shown.getPixel(40, 40));
        assertEquals(Color.BLUE, shown.getPixel(40, 2));
        assertEquals(Color.TRANSPARENT, shown.getPixel(5, 5));

        image.setImageDrawable(new ColorDrawable(Color.RED));
        // A ColorDrawable is drawn without the crop, so the same corner now shows red.
        assertEquals(Color.RED, drawn(image).getPixel(5, 5));
    }

    @Test
    public void dialogsShowAndHandTheChoiceToTheirListener() {
        GifDialog gif = new GifDialog(mActivity);
        gif.show();
        assertTrue(gif.isShowing());
        // The shown dialog's window width is read from the window's layout attributes.
        assertEquals(200, gif.getWindow().getAttributes().width);

        BitmapDialog symbols = new BitmapDialog(mActivity);
        symbols.setListener(new BitmapDialog.Listener() {
            @Override
            public void onImageSelected(String index) {
                mCalls.add(index);
            }
        });
        symbols.show();
        GridView grid = (GridView) symbols.findViewById(R.id.grid_image_view);
        assertEquals(24, grid.getAdapter().getCount());
        // The cell is built by the adapter itself, and performItemClick passes position 21 on to
        // the dialog's item handling.
        View cell = grid.getAdapter().getView(21, null, grid);
        grid.performItemClick(cell, 21, 21);
        // The choice given to the listener and the text shown in cell 21 are the same "@".
        assertEquals(Arrays.asList("@"), mCalls);
        assertEquals("@", ((TextView) cell.findViewById(R.id.showtypeName)).getText().toString());
    }

    /**
     * Shows a WordDialog whose listener records each phrase it is given and returns that dialog's
     * phrase list.
     */
    private ListView phrases() {
        WordDialog words = new WordDialog(mActivity);
        words.setListener(new WordDialog.Listener() {
            @Override
            public void onWordSelected(String word) {
                mCalls.add(word);
            }
        });
        words.show();
        return (ListView) words.findViewById(R.id.word_listview);
    }

    @Test
    public void wordDialogListsThePhrasesAndHandsOnTheTappedOne() {
        ListView list = phrases();
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(mActivity.getString(R.string.showtext1), list.getAdapter().getItem(0));
        // The row view itself handles the click, not the ListView, and it hands on the phrase at
        // index 1.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(Arrays.asList(mActivity.getString(R.string.showtext2)), mCalls);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void wordDialogPutsChinesePhrasesFirstInChina() {
        ListView list = phrases();
        // With the zh-rCN qualifier the list has 12 entries, and showtext1 moves from index 0 to
        // index 3 behind the added phrases.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("宝贝生日快乐", list.getAdapter().getItem(1));
        assertEquals(mActivity.getString(R.string.showtext1), list.getAdapter().getItem(3));
    }

    @Test
    public void patternCellsSelectAndTheLastCellAsksToAdd() {
        List<Pattern> patterns = Arrays.asList(new Pattern(), new Pattern());
        PatternAdapter adapter = new PatternAdapter(mActivity, patterns);
        adapter.setListener(new PatternAdapter.Listener() {
            @Override
            public void onAddContent() {
                mCalls.add("add");
            }

            @Override
            public void onSelected(int index) {
                mCalls.add("selected " + index);
            }
        });
        // Two patterns give three cells; the last cell has no Pattern, so getItem(2) returns null.
        assertEquals(3, adapter.getCount());
        assertNull(adapter.getItem(2));
        // A fresh View is passed in as convertView with no parent. Clicking the extra last cell
        // calls onAddContent, while clicking cell 1 calls onSelected(1).
        adapter.getView(2, new View(mActivity), null).performClick();
        adapter.getView(1, new View(mActivity), null).performClick();
        assertEquals(Arrays.asList("add", "selected 1"), mCalls);
        // Selecting cell 1 also makes it the adapter's selected index.
        assertEquals(1, adapter.getSelectedIndex());
    }
}
