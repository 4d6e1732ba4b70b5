/*
 * Checks the helpers that turn words and pictures into fan data: MatrixString builds column bytes
 * and coloured font bitmaps, ImageManger samples bitmaps into per-dot colours, packs them into
 * bytes and builds previews, round crops and PNG files, and Stringsqlite splits text into fan-wide
 * lines. Inputs are solid or hand-set bitmaps, so each expected size, colour set or bit pattern
 * follows from the arguments. Only the split test resets first, because Stringsqlite keeps the
 * paint built for its first measurement.
 */
package com.privavio.rgbfontflashfan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.privavio.rgbfontflashfan.TestState;
import com.privavio.rgbfontflashfan.models.Effect;
import com.privavio.rgbfontflashfan.models.MatrixString;
import com.privavio.rgbfontflashfan.models.MyColor;
import com.privavio.rgbfontflashfan.models.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RenderingTest {

    private static Bitmap solid(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static Set<Integer> opaqueColours(Bitmap bitmap) {
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only fully opaque pixels count, so transparent areas add nothing.
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours;
    }

    @Test
    public void wordColumnsAreTwoBytesEachWithBitsOnlyUnderTheText() {
        MatrixString word = new MatrixString(RuntimeEnvironment.getApplication());
        word.setString("LED FAN");
        word.setFontSize(20);
        // Height 12 yields two bytes for each of 132 columns, 264 in total.
        List<Byte> data = word.buildAndGetDataWithHeight(12);

        assertEquals(264, data.size());
        Paint paint = new Paint();
        paint.setTextSize(20);
        float half = paint.measureText("LED FAN") / 2;
        int lit = 0;
        for (int column = 0; column < 132; column++) {
            // Each column is a low byte then a high byte; masking with 0xff undoes Java's signed
            // byte.
            int low = data.get(column * 2) & 0xff;
            int high = data.get(column * 2 + 1) & 0xff;
            // The text is centred on column 66, so any column more than half its measured width
            // plus one away from there must be dark.
            if (column < 66 - half - 1 || column > 66 + half + 1) assertEquals(0, low | high);
            // Only the lowest three bits of the high byte may ever be set.
            assertEquals(0, high & ~0x07);
            lit += Integer.bitCount(low) + Integer.bitCount(high);
        }
        // More than ten lit bits shows the text was actually drawn.
        assertTrue(lit > 10);

        word.setString("\u4e2d\u6587");
        // The bundled simsun font draws the CJK text; two characters at size 12 must light more
        // than 20 bits.
        word.setFontName("fonts/simsun.ttf");
        word.setFontSize(12);
        lit = 0;
        for (byte b : word.buildAndGetDataWithHeight(12)) lit += Integer.bitCount(b & 0xff);
        assertTrue(lit > 20);
    }

    @Test
    public void fontBitmapIsOneColourOrCyclesColoursPerCharacter() {
        MatrixString word = new MatrixString(RuntimeEnvironment.getApplication());
        word.setString("ABC");
        Bitmap single = word.buildbmpAndGetDataWithHeight(false, 0, Color.GREEN);
        assertEquals(240, single.getWidth());
        assertEquals(32, single.getHeight());
        // Without rainbow the colour argument alone fills every opaque pixel.
        assertEquals(new HashSet<>(Arrays.asList(Color.GREEN)), opaqueColours(single));

        // Colour offset 7 starts at white and wraps round to red and orange.
        Bitmap rainbow = word.buildbmpAndGetDataWithHeight(true, 7, Color.GREEN);
        assertEquals(new HashSet<>(Arrays.asList(Color.WHITE, Color.RED, Color.rgb(255, 165, 0))), opaqueColours(rainbow));

        int[] fills = {Color.RED, Color.BLUE, Color.GREEN, Color.TRANSPARENT};
        for (int i = 0; i < fills.length; i++) {
            // setcolor maps 0 to red, 1 to blue, 2 to green and 3 to transparent, each as a solid
            // 200 by 32 bitmap.
            Bitmap fill = word.setcolor(i);
            assertEquals(200, fill.getWidth());
            assertEquals(32, fill.getHeight());
            assertTrue(fill.sameAs(solid(200, 32, fills[i])));
        }
    }

    @Test
    public void fanSamplingGivesDotsAndPacksThemIntoBytes() {
        List<MyColor> dots = ImageManger.GetDotsColorFromImageInFan(solid(200, 200, Color.RED));
        // The 200 by 200 picture yields 7680 dots, the same count the column sampler gives for a
        // 240 by 32 font.
        assertEquals(7680, dots.size());
        List<Byte> bytes = ImageManger.getintArray(dots);
        // At three bits a dot, 7680 dots make 23040 bits, which is 2880 bytes.
        assertEquals(2880, bytes.size());
        // Each dot gives the bits b, g, r from the lowest bit up, so red lights every third bit.
        byte[] pattern = {0x24, 0x49, (byte) 0x92};
        // Eight dots fill exactly three bytes, so the bytes repeat every three; red sets the top
        // bit of each dot's three, giving bits 2 and 5 in the first byte, then 0, 3 and 6, then 1,
        // 4 and 7.
        for (int i = 0; i < bytes.size(); i++) {
            assertEquals(pattern[i % 3], (byte) bytes.get(i));
        }
    }

    @Test
    public void channelThresholdsDifferBetweenDotsAndPreview() {
        // 127 counts as lit for the fan's dots but as dark in the fan preview.
        Bitmap picture = solid(100, 100, Color.rgb(127, 128, 126));
        MyColor dot = ImageManger.GetDotsColorFromImageInFan(picture).get(0);
        // For dots, red 127 and green 128 count as lit while blue 126 does not.
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(dot.r, dot.g, dot.b));
        Set<Integer> preview = opaqueColours(ImageManger.createColorBitmap(picture));
        // In the preview only green at 128 survives, so red at 127 is dark there.
        assertEquals(new HashSet<>(Arrays.asList(Color.GREEN)), preview);
    }

    @Test
    public void columnSamplingReadsColumnsRightToLeftEachTopDown() {
        Bitmap font = solid(240, 32, Color.BLACK);
        font.setPixel(239, 31, Color.BLUE);
        // Column 239 gets one blue pixel on the bottom row, and column 0 is red from top to
        // bottom.
        for (int y = 0; y < 32; y++) font.setPixel(0, y, Color.RED);
        List<MyColor> dots = ImageManger.GetDotsColorsqrtFromImageInFan(font);

        assertEquals(7680, dots.size());
        // Dot 31 is the bottom of the first column read, column 239, so reading starts at the
        // right edge and goes downward.
        assertEquals(1, dots.get(31).b);
        // Dots 0 and 30 are dark pixels of column 239, and dot 32 starts column 238, which has no
        // red.
        assertEquals(0, dots.get(0).b + dots.get(30).b + dots.get(32).r);
        // The final 32 dots are column 0, all red.
        for (int i = 7680 - 32; i < 7680; i++) assertEquals(1, dots.get(i).r);
    }

    @Test
    public void fanPreviewKeepsTheSizeLeavesTheMiddleEmptyAndShrinksHugePictures() {
        Bitmap preview = ImageManger.createColorBitmap(solid(200, 200, Color.WHITE));
        assertEquals(200, preview.getWidth());
        // The centre and the corner are transparent while a point 50 pixels right of centre is
        // white, so only the area between them is lit.
        assertEquals(Color.TRANSPARENT, preview.getPixel(100, 100));
        assertEquals(Color.TRANSPARENT, preview.getPixel(0, 0));
        assertEquals(Color.WHITE, preview.getPixel(99 + 50, 99));

        Bitmap huge = ImageManger.createColorBitmap(solid(2100, 300, Color.WHITE));
        // A 2100 by 300 picture comes out 210 by 30, a tenth on each side in this case.
        assertEquals(210, huge.getWidth());
        assertEquals(30, huge.getHeight());
    }

    @Test
    public void roundCropKeepsTheMiddleCircleAndSavedPngDecodesBack() throws Exception {
        Bitmap round = ImageManger.makeRoundCorner(solid(100, 60, Color.BLUE));
        assertEquals(100, round.getWidth());
        assertEquals(60, round.getHeight());
        assertEquals(Color.BLUE, round.getPixel(50, 30));
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
        // (25, 2) lies about 37.5 pixels from the centre (50, 30), outside a circle of radius 30,
        // so it is cleared.
        assertEquals(Color.TRANSPARENT, round.getPixel(25, 2));

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "round.png");
        ImageManger.savePic(file.getPath(), round);
        Bitmap back = BitmapFactory.decodeStream(new FileInputStream(file));
        // The PNG decodes back pixel for pixel, transparency included.
        assertTrue(back.sameAs(round));

        File nowhere = new File(file.getParentFile(), "missing/round.png");
        ImageManger.savePic(nowhere.getPath(), round);
        // Saving into a directory that does not exist creates no file and throws nothing to the
        // caller.
        assertFalse(nowhere.exists());
    }

    @Test
    public void longTextSplitsIntoFanWideLinesAndShortLinesJoin() throws Exception {
        // Start from no measuring paint, with Latin text.
        TestState.reset();
        // A bare activity gives the splitter a context without any of the app's screens.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Paint paint = new Paint();
        paint.setTypeface(FontCache.get("fonts/simsun.ttf", activity));
        paint.setTextSize(15);

        String text = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJ";
        Pattern pattern = new Pattern(text, Effect.effectWithId(2), Effect.effectWithId(4));
        pattern.setMiddleEffect(Effect.effectWithId(9));
        List<Pattern> lines = Stringsqlite.splitString(activity, pattern);
        assertTrue(lines.size() > 2);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).getText();
            assertTrue(width(paint, line) <= 132);
            if (i < lines.size() - 1) {
                // Adding the next line's first character would overflow, so each break falls as
                // late as the width allows.
                assertTrue(width(paint, line + lines.get(i + 1).getText().charAt(0)) > 132);
            }
            // Every line carries the original open, middle and close effects, here 2, 9 and 4.
            assertEquals(Arrays.asList(2, 9, 4), Arrays.asList(lines.get(i).getOpenEffect().getId(),
                    lines.get(i).getMiddleEffect().getId(), lines.get(i).getCloseEffect().getId()));
            joined.append(line);
        }
        // Joined back, the lines give the text exactly, with nothing dropped or repeated.
        assertEquals(text, joined.toString());

        pattern.setText("I LOVE\nYOU\nABCDEFGHIJKL");
        lines = Stringsqlite.splitString(activity, pattern);
        // Line breaks act as spaces and short pieces join while they fit: I LOVE and YOU share a
        // line and the long word starts the next.
        assertEquals(2, lines.size());
        assertEquals("I LOVE YOU", lines.get(0).getText());
        assertEquals("ABCDEFGHIJKL", lines.get(1).getText());

        // Line breaks alone are one empty line.
        pattern.setText("\n\n");
        lines = Stringsqlite.splitString(activity, pattern);
        assertEquals(1, lines.size());
        assertEquals("", lines.get(0).getText());

        // CJK text measured after Latin text is measured at its own size, 13.
        paint.setTextSize(13);
        pattern.setText("你好世界你好世界你好世界你好世界你好世界");
        lines = Stringsqlite.splitString(activity, pattern);
        // At size 13 the first line fits in 132 pixels and one more character would not.
        assertTrue(width(paint, lines.get(0).getText()) <= 132);
        assertTrue(width(paint, lines.get(0).getText() + "你") > 132);
    }

    private static int width(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }
}
