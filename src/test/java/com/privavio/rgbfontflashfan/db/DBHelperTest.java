/*
 * Exercises the database helper's two tables against a fresh Robolectric database: patterns, whose
 * ids come from the caller, and show entries, whose ids the helper assigns from 1. Each test
 * compares whole tables as id and field strings, so order, shifting and gaps are checked in one
 * assertion. Position inserts move the ids above them up by one, updates of absent ids change
 * nothing, deletes leave gaps, and reset empties both tables without breaking later inserts.
 */
package com.privavio.rgbfontflashfan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privavio.rgbfontflashfan.TestState;
import com.privavio.rgbfontflashfan.models.Effect;
import com.privavio.rgbfontflashfan.models.Pattern;
import com.privavio.rgbfontflashfan.models.ShowModle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper mDb;

    @Before
    public void setUp() throws Exception {
        // Resetting clears the helper's singleton so getInstance opens a new, empty database for
        // each test.
        TestState.reset();
        mDb = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Pattern pattern(int id, String text, int open, int middle, int close) {
        // Open and close effects go to the constructor; the middle effect is set afterwards.
        Pattern p = new Pattern(text, Effect.effectWithId(open), Effect.effectWithId(close));
        p.setMiddleEffect(Effect.effectWithId(middle));
        p.setId(id);
        return p;
    }

    private static ShowModle show(int id, String str, String bmp, int state) {
        ShowModle modle = new ShowModle();
        modle.setId(id);
        modle.setStr(str);
        modle.setBmp(bmp);
        modle.setState(state);
        return modle;
    }

    private List<String> patternRows() {
        List<String> rows = new ArrayList<>();
        for (Pattern p : mDb.queryAllPattern()) {
            // Each row becomes id:text:open/middle/close, for example 1:HELLO:0/255/1.
            rows.add(p.getId() + ":" + p.getText() + ":" + p.getOpenEffect().getId() + "/"
                    + p.getMiddleEffect().getId() + "/" + p.getCloseEffect().getId());
        }
        return rows;
    }

    private List<String> showRows() {
        List<String> rows = new ArrayList<>();
        for (ShowModle m : mDb.queryAllShowModle()) {
            rows.add(m.getId() + ":" + m.getStr() + ":" + m.getBmp() + ":" + m.getState());
        }
        return rows;
    }

    @Test
    public void patternsAreStoredQueriedUpdatedAndDeleted() {
        // On an empty table the next pattern id is 0.
        assertEquals(0, mDb.nextId());
        mDb.insertPattern(pattern(0, "LED FAN", 2, 2, 2));
        mDb.insertPattern(pattern(1, "HELLO", 0, 255, 1));
        assertEquals(Arrays.asList("0:LED FAN:2/2/2", "1:HELLO:0/255/1"), patternRows());
        assertEquals("HELLO", mDb.queryPatternById(1).getText());
        assertEquals(2, mDb.count());
        assertEquals(2, mDb.nextId());

        mDb.updatePattern(pattern(0, "I LOVE YOU", 9, 10, 11));
        // Updating id 7, which has no row, neither adds one nor touches the others.
        mDb.updatePattern(pattern(7, "ABSENT", 1, 1, 1));
        assertEquals(Arrays.asList("0:I LOVE YOU:9/10/11", "1:HELLO:0/255/1"), patternRows());

        mDb.deletePatternById(0);
        assertNull(mDb.queryPatternById(0));
        assertEquals(1, mDb.count());
        // nextId stays 2 with one row left, so it follows the highest stored id, not the row
        // count.
        assertEquals(2, mDb.nextId());
    }

    @Test
    public void patternIdsAreTheCallersAndAPositionInsertShiftsTheOnesAbove() {
        mDb.insertPattern(pattern(0, "A", 0, 0, 0));
        mDb.insertPattern(pattern(1, "B", 0, 0, 0));
        // An id that is taken leaves the stored row as it was.
        mDb.insertPattern(pattern(1, "TAKEN", 0, 0, 0));

        // With ids 0 and 1 present, inserting at position 0 puts NEW at id 1 and moves B from 1 to
        // 2.
        mDb.insertPatternAtPosition(0, pattern(1, "NEW", 3, 3, 3));
        assertEquals(Arrays.asList("0:A:0/0/0", "1:NEW:3/3/3", "2:B:0/0/0"), patternRows());
        assertEquals(3, mDb.nextId());
        // Consecutive ids above the position all move up.
        mDb.insertPatternAtPosition(0, pattern(1, "TOP", 1, 1, 1));
        assertEquals(Arrays.asList("0:A:0/0/0", "1:TOP:1/1/1", "2:NEW:3/3/3", "3:B:0/0/0"), patternRows());
    }

    @Test
    public void showEntriesAreStoredShiftedUpdatedAndDeleted() {
        assertEquals(0, mDb.mnextId());
        mDb.insertShowModle(show(0, "/font1.png", "/word1.png", 1));
        // The given id 0 is not used: the two entries receive ids 1 and 2.
        mDb.insertShowModle(show(0, "/pic2.png", "/pic2.png", 2));
        assertEquals(Arrays.asList("1:/font1.png:/word1.png:1", "2:/pic2.png:/pic2.png:2"), showRows());
        assertEquals(2, mDb.mcount());
        // mnextId is 3 after ids 1 and 2, one past the highest.
        assertEquals(3, mDb.mnextId());

        // Position 1 places the new entry at id 2 and moves pic2 from 2 to 3.
        mDb.insertShowModleAtPosition(1, show(2, "/new.png", "/new.png", 2));
        assertEquals(Arrays.asList("1:/font1.png:/word1.png:1", "2:/new.png:/new.png:2",
                "3:/pic2.png:/pic2.png:2"), showRows());
        mDb.insertShowModleAtPosition(0, show(1, "/top.png", "/top.png", 2));
        assertEquals(Arrays.asList("1:/top.png:/top.png:2", "2:/font1.png:/word1.png:1",
                "3:/new.png:/new.png:2", "4:/pic2.png:/pic2.png:2"), showRows());

        mDb.updateShowModle(show(3, "/p.png", "/q.png", 1));
        // Id 9 has no row, so this changes nothing and the count stays 4.
        mDb.updateShowModle(show(9, "/absent.png", "/absent.png", 1));
        assertEquals("/q.png", mDb.queryShowModleById(3).getBmp());
        assertEquals(4, mDb.mcount());

        mDb.deleteShowModleById(2);
        assertNull(mDb.queryShowModleById(2));
        // Deleting id 2 leaves a gap; the ids above keep their numbers.
        assertEquals(Arrays.asList("1:/top.png:/top.png:2", "3:/p.png:/q.png:1", "4:/pic2.png:/pic2.png:2"), showRows());
    }

    @Test
    public void resetEmptiesBothTablesAndKeepsThemUsable() {
        mDb.insertPattern(pattern(0, "A", 0, 0, 0));
        mDb.insertShowModle(show(0, "/a.png", "/a.png", 2));
        mDb.reset();
        assertEquals(0, mDb.count());
        assertEquals(0, mDb.mcount());
        mDb.insertPattern(pattern(0, "B", 0, 0, 0));
        // After reset a pattern insert with id 0 succeeds and is the only row.
        assertEquals(Arrays.asList("0:B:0/0/0"), patternRows());
    }
}
