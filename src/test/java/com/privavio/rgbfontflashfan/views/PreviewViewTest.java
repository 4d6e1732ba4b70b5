/*
 * Tests PreviewView by giving it effect lists and checking three things: the order in which it
 * turns to each effect, when its finished listener fires, and which opaque colours end up in the
 * bitmap that Getcolorforword returns. setUp lays the view out at its image's own size and wires
 * the listener to mFinished. play then alternates running the due looper tasks with drawing a
 * frame, and stops as soon as mFinished is set. Tests that load a second list clear mFinished
 * first, because the listener only ever sets it.
 */
package com.privavio.rgbfontflashfan.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.privavio.rgbfontflashfan.R;
import com.privavio.rgbfontflashfan.models.Effect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreviewViewTest {
    private PreviewView mView;
    /**
     * Names of the effects in the order the preview turned to them. effect() appends a name only
     * when it differs from the last entry, so many getId calls during one effect count once.
     */
    private final List<String> mPlayed = new ArrayList<>();
    /**
     * Set by the finished listener and never cleared by the view. play checks it so it can stop
     * early.
     */
    private boolean mFinished;

    @Before
    public void setUp() {
        mView = new PreviewView(RuntimeEnvironment.getApplication());
        mView.setImageResource(R.mipmap.centericon);
        // at its art's own size, as the screens show it
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(spec, spec);
        mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        mView.setOnFinishedListener(new PreviewView.OnFinishedListener() {
            @Override
            public void onFinished() {
                mFinished = true;
            }
        });
    }

    /** An effect that notes when the preview turns to it. */
    private Effect effect(final String name, int id) {
        // The anonymous subclass keeps Effect's own id and only adds the recording below.
        return new Effect(0, id) {
            @Override
            public int getId() {
                // getId may be called many times while one effect runs, so only a change of name
                // is recorded: calls for "open", "open", "middle" give [open, middle].
                if (mPlayed.isEmpty() || !mPlayed.get(mPlayed.size() - 1).equals(name)) mPlayed.add(name);
                return super.getId();
            }
        };
    }

    /** Runs the steps due and draws a frame after each pass, as the screen would. */
    private void play(int frames) {
        // A single bitmap sized from setUp's layout is reused for every frame, so play depends on
        // the view already having a non-zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames && !mFinished; i++) {
            // idle runs the tasks due at the current fake time without moving the clock. Delayed
            // steps need ShadowLooper.idleMainLooper with a duration.
            shadowOf(Looper.getMainLooper()).idle();
            mView.draw(canvas);
        }
    }

    /**
     * Collects distinct pixel values with alpha 255 in rows fromY (inclusive) to toY (exclusive)
     * across the full width. Part-transparent anti-aliased glyph edges are left out, so only solid
     * fill colours count.
     */
    private static Set<Integer> opaqueColours(Bitmap bitmap, int fromY, int toY) {
        Set<Integer> colours = new HashSet<>();
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) == 255) colours.add(pixel);
            }
        }
        return colours;
    }

    @Test
    public void playsOpenMiddleCloseThenFinishesWithTextOnTopOfCircle() {
        // A first round that only holds the text: it is drawn once, then the round ends after 1 s.
        mView.setText("LED FAN");
        mView.setEffectList(Arrays.asList(Effect.effectWithId(Effect.REMAIN)));
        play(1);
        // Moves the fake clock on by the full second, which runs the hold's delayed end.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(mFinished);

        // Cleared by hand so that the assertion at the end refers to the second list only.
        mFinished = false;
        mView.setEffectList(Arrays.asList(effect("open", Effect.LEFT2RIGHT),
                effect("middle", Effect.LEFT2RIGHT), effect("close", Effect.RIGHT2LEFT)));
        play(2000);

        assertTrue(mFinished);
        assertEquals(Arrays.asList("open", "middle", "close"), mPlayed);
        Bitmap text = mView.Getcolorforword();
        int size = mView.getWidth();
        assertEquals(size, text.getWidth());
        // The text bitmap is as wide as the view. Its top half holds only pure red among its
        // opaque pixels.
        assertEquals(new HashSet<>(Arrays.asList(Color.RED)), opaqueColours(text, 0, size / 2));
        // Rows from size*13/24 to the bottom must be fully transparent; for a size of 240 that
        // strip starts at row 130 and is 110 rows tall.
        Bitmap lower = Bitmap.createBitmap(text, 0, size * 13 / 24, size, size - size * 13 / 24);
        assertTrue(lower.sameAs(Bitmap.createBitmap(size, size - size * 13 / 24, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aNewListDropsTheStepsQueuedForTheOldOne() {
        mView.setText("LED FAN");
        mView.setEffectList(Arrays.asList(Effect.effectWithId(Effect.REMAIN)));
        play(1);
        // Only half of the one-second hold has passed when the list is replaced.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        mView.setEffectList(Arrays.asList(effect("a", Effect.REMAIN), effect("b", Effect.REMAIN)));
        play(1);
        // The old hold would have ended now; the new first entry still holds.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(mFinished);
        // Only "a" is recorded, so the new list started from its first entry and had not reached
        // "b".
        assertEquals(Arrays.asList("a"), mPlayed);
    }

    @Test
    public void frameCountedEffectsEndAfterTheirFrames() {
        mView.setText("LED FAN");
        mView.setEffectList(Arrays.asList(effect("all on", Effect.ALL_DISPLAY), effect("all off", Effect.ALL_EXTINGUISHES)));
        play(3000);
        assertTrue(mFinished);
        assertEquals(Arrays.asList("all on", "all off"), mPlayed);
    }

    @Test
    public void onlyKnownCodesMakeEffectsAndUnplayableEntriesAreSkipped() {
        // Codes 0 to 11 and 255 each round-trip through effectWithId, while 12 and -1 yield null.
        for (int id : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 255}) {
            assertEquals(id, Effect.effectWithId(id).getId());
        }
        assertNull(Effect.effectWithId(12));
        assertNull(Effect.effectWithId(-1));

        mView.setText("LED FAN");
        mView.setEffectList(Arrays.asList(Effect.effectWithId(Effect.NO_EFFECT),
                Effect.effectWithId(Effect.NO_EFFECT), Effect.effectWithId(Effect.NO_EFFECT)));
        // One idle, with no clock advance and no frame drawn, is enough for a list made only of
        // NO_EFFECT entries to finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mFinished);

        mFinished = false;
        // An empty list also finishes on a single idle.
        mView.setEffectList(new ArrayList<Effect>());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mFinished);
    }

    @Test
    public void textTakesOneColourOrCyclesColoursPerCharacter() {
        mView.setText("LED");
        mView.setTextColor(Color.GREEN);
        mView.setEffectList(Arrays.asList(Effect.effectWithId(Effect.REMAIN)));
        play(1);
        assertEquals(new HashSet<>(Arrays.asList(Color.GREEN)), opaqueColours(mView.Getcolorforword(), 0, mView.getHeight()));

        // With setstartcolor(0, true), the three characters of "LED" give exactly three opaque
        // colours, replacing the single green used before.
        mView.setstartcolor(0, true);
        play(1);
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.rgb(255, 165, 0), Color.YELLOW)),
                opaqueColours(mView.Getcolorforword(), 0, mView.getHeight()));
    }
}
