/*
 * Singleton SQLite helper over one database file with two tables: patterns, holding text and three
 * effect ids, and showmodel, holding a value string, a bitmap path and a type. Each table has
 * insert, positional insert, lookup by id, list by ascending id, update-if-present, delete, a row
 * count and a next-id helper. Rows are turned back into Pattern and ShowModle objects by cursor
 * readers that read columns by index, so those readers depend on the column order in the CREATE
 * statements. The next-id helpers read the whole table and add one to the last id.
 */
package com.privavio.rgbfontflashfan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.privavio.rgbfontflashfan.models.Effect;
import com.privavio.rgbfontflashfan.models.Pattern;
import com.privavio.rgbfontflashfan.models.ShowModle;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    public static final String TABLE_PATTERNS = "patterns";
    public static final String COL_ID = "_id";
    public static final String COL_TEXT = "text";
    public static final String COL_OPEN_EFFECT = "open_effect";
    public static final String COL_MIDDLE_EFFECT = "middle_effect";
    public static final String COL_CLOSE_EFFECT = "close_effect";

    public static final String TABLE_SHOW = "showmodel";
    public static final String COL_VALUE = "value";
    public static final String COL_BITMAP ="bitmap";
    public static final String COL_TYPE= "type";


    private static final String DB_NAME = "FlashFontFan.db";
    /**
     * Raising this makes onUpgrade drop and recreate both tables, discarding every stored row.
     */
    private static final int DB_VERSION = 1;

    /**
     * Built once inside the synchronized getInstance; the context passed to later calls is
     * ignored.
     */
    private static DBHelper instance = null;
    private Context mContext;

    /**
     * createPatternWithCursor reads these columns by index 0 to 4 in exactly this order.
     */
    public static final String CREATE_PATTERNS_TABLE = "CREATE TABLE " + TABLE_PATTERNS + "(" +
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
            COL_TEXT + " TEXT," +
            COL_OPEN_EFFECT + " INTEGER," +
            COL_MIDDLE_EFFECT + " INTEGER, "+
            COL_CLOSE_EFFECT + " INTEGER);";

    public static final String CREATE_SHOWMODEL_TABLE ="CREATE TABLE " +
                    TABLE_SHOW + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    COL_VALUE + " TEXT," +
                    COL_BITMAP + " TEXT," +
                    COL_TYPE + " INTEGER);";

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        mContext = context;
    }

    public static synchronized DBHelper getInstance(Context context) {
        if(instance == null) {
            instance = new DBHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file has no schema yet, creating both tables empty.
        sqLiteDatabase.execSQL(CREATE_PATTERNS_TABLE);
        sqLiteDatabase.execSQL(CREATE_SHOWMODEL_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Ignores both versions: every upgrade drops both tables and rebuilds them empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PATTERNS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOW);
        onCreate(sqLiteDatabase);
    }

    /**
     * Drops both tables and rebuilds them empty.
     */
    public void reset() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PATTERNS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOW);
        onCreate(sqLiteDatabase);
    }

    public void insertPattern(Pattern pattern) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is set explicitly rather than generated. An id that already exists makes
        // SQLiteDatabase.insert fail and return -1 without throwing, so the row is not written.
        values.put(COL_ID, pattern.getId());
        values.put(COL_TEXT, pattern.getText());
        // Only the effect ids are stored, so all three effects must be non-null;
        // createPatternWithCursor maps the ids back through Effect.effectWithId.
        values.put(COL_OPEN_EFFECT, pattern.getOpenEffect().getId());
        values.put(COL_MIDDLE_EFFECT, pattern.getMiddleEffect().getId());
        values.put(COL_CLOSE_EFFECT, pattern.getCloseEffect().getId());

        sqLiteDatabase.insert(TABLE_PATTERNS, null, values);
    }

    public void insertPatternAtPosition(int position, Pattern pattern) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        // Moves every id above position up by one to free position + 1 for the new row. For
        // example, ids 0,1,2 with position 0 become 0,2,3, leaving 1 for a pattern whose id is 1.
        // The shifted ids are parked as negatives first, so no row lands on an id still taken.
        String updateStatement = "UPDATE " + TABLE_PATTERNS
                + " SET " + COL_ID + " = -(" + COL_ID + " + 1)"
                + " WHERE " + COL_ID + " > " + position;
        sqLiteDatabase.execSQL(updateStatement);
        // Flips the parked rows back positive; this relies on no id being negative before the
        // call, since any such row would be flipped as well.
        sqLiteDatabase.execSQL("UPDATE " + TABLE_PATTERNS + " SET " + COL_ID + " = -" + COL_ID + " WHERE " + COL_ID + " < 0");

        ContentValues values = new ContentValues();
        values.put(COL_ID, pattern.getId());
        values.put(COL_TEXT, pattern.getText());
        values.put(COL_OPEN_EFFECT, pattern.getOpenEffect().getId());
        values.put(COL_MIDDLE_EFFECT, pattern.getMiddleEffect().getId());
        values.put(COL_CLOSE_EFFECT, pattern.getCloseEffect().getId());
        sqLiteDatabase.insert(TABLE_PATTERNS, null, values);

        // Reads every pattern back only to log its id at debug level; the result is not returned.
        List<Pattern> list = queryAllPattern();
        for(Pattern p : list) {
            Log.d(TAG, "id: " + p.getId());
        }
    }

    public Pattern queryPatternById(int id) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // The id is passed as a bound string argument, so the WHERE clause matches the integer
        // key.
        Cursor c = sqLiteDatabase.query(TABLE_PATTERNS, null, COL_ID + " = ?", new String[] { id + "" }, null, null, null);
        // Returns null when no row has that id; the cursor is closed on both paths.
        if(c != null && c.moveToFirst()) {
            Pattern p = createPatternWithCursor(c);
            c.close();
            return p;
        }
        c.close();

        return null;
    }

    public List<Pattern> queryAllPattern() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        List<Pattern> patternList = new ArrayList<>();
        // Ascending id order is what lets nextId take the last element as the largest id.
        Cursor c = sqLiteDatabase.query(TABLE_PATTERNS, null, null, null, null, null, COL_ID + " ASC");
        if(c != null && c.moveToFirst()) {
            do {
                patternList.add(createPatternWithCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return patternList;
    }

    public void updatePattern(Pattern pattern) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // An unknown id makes the update a no-op. The id is not put into values, so the row keeps
        // its key.
        if(queryPatternById(pattern.getId()) == null) {
            return ;
        }
        ContentValues values = new ContentValues();
        values.put(COL_TEXT, pattern.getText());
        values.put(COL_OPEN_EFFECT, pattern.getOpenEffect().getId());
        values.put(COL_MIDDLE_EFFECT, pattern.getMiddleEffect().getId());
        values.put(COL_CLOSE_EFFECT, pattern.getCloseEffect().getId());
        sqLiteDatabase.update(TABLE_PATTERNS, values, COL_ID + " = ?", new String[] { pattern.getId() + "" });
    }

    public void deletePatternById(int id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Leaves a gap in the ids; nothing renumbers the remaining rows.
        sqLiteDatabase.delete(TABLE_PATTERNS, COL_ID + " = ?", new String[] { id + "" });
    }

    private Pattern createPatternWithCursor(Cursor c) {
        Pattern p = new Pattern();
        p.setId(c.getInt(0));
        p.setText(c.getString(1));

        Effect openEff = Effect.effectWithId(c.getInt(2));
        p.setOpenEffect(openEff);
        Effect middleEff = Effect.effectWithId(c.getInt(3));
        p.setMiddleEffect(middleEff);
        Effect closeEff = Effect.effectWithId(c.getInt(4));
        p.setCloseEffect(closeEff);

        return p;
    }

    public int count() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        String sql = "SELECT COUNT(*) from patterns";
        // COUNT(*) always yields exactly one row, so moveToFirst always lands on it.
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Gaps are kept rather than reused. For example, ids 0, 2 and 5 give 6, and an empty table
     * gives 0.
     */
    public int nextId() {
        List<Pattern> list = queryAllPattern();
        if(list.size() > 0) {
            return list.get(list.size() - 1).getId() + 1;
        }else {
            return 0;
        }
    }


    /**
     *modle process
     */

    public void insertShowModle(ShowModle modle){

        // No id is put, so AUTOINCREMENT assigns one larger than any id the table has used. The
        // ShowModle object's own id is neither stored nor updated here.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_VALUE, modle.getStr());
        values.put(COL_BITMAP, modle.getBmp());
        values.put(COL_TYPE,modle.getState());
        sqLiteDatabase.insert(TABLE_SHOW, null, values);
    }
    public void insertShowModleAtPosition(int position, ShowModle modle) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        // Same two-step shift as insertPatternAtPosition, applied to showmodel ids.
        String updateStatement = "UPDATE " + TABLE_SHOW
                + " SET " + COL_ID + " = -(" + COL_ID + " + 1)"
                + " WHERE " + COL_ID + " > " + position;
        sqLiteDatabase.execSQL(updateStatement);
        sqLiteDatabase.execSQL("UPDATE " + TABLE_SHOW + " SET " + COL_ID + " = -" + COL_ID + " WHERE " + COL_ID + " < 0");

        ContentValues values = new ContentValues();
        // Unlike insertShowModle, this writes the caller's id, which is expected to fill the gap
        // at position + 1.
        values.put(COL_ID, modle.getId());
        values.put(COL_VALUE, modle.getStr());
        values.put(COL_BITMAP, modle.getBmp());
        values.put(COL_TYPE,modle.getState());
        sqLiteDatabase.insert(TABLE_SHOW, null, values);

        // Logs the ids of the patterns table after the insert.
        List<Pattern> list = queryAllPattern();
        for(Pattern p : list) {
            Log.d(TAG, "id: " + p.getId());
        }
    }

    public ShowModle queryShowModleById(int id) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // Looks up a single show row by its integer id, bound as a string argument.
        Cursor c = sqLiteDatabase.query(TABLE_SHOW, null, COL_ID + " = ?", new String[] { id + "" }, null, null, null);
        // Returns null when the id is absent; the cursor is closed either way.
        if(c != null && c.moveToFirst()) {
            ShowModle modle = createShowModleWithCursor(c);
            c.close();
            return modle;
        }
        c.close();

        return null;
    }

    public List<ShowModle> queryAllShowModle() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        List<ShowModle> modleList = new ArrayList<>();
        // Ascending order lets mnextId treat the last entry as the largest id.
        Cursor c = sqLiteDatabase.query(TABLE_SHOW, null, null, null, null, null, COL_ID + " ASC");
        if(c != null && c.moveToFirst()) {
            do {
                modleList.add(createShowModleWithCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return modleList;
    }

    public void updateShowModle(ShowModle modle) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // Does nothing for an id with no row; the key itself is never changed.
        if(queryShowModleById(modle.getId()) == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_VALUE, modle.getStr());
        values.put(COL_BITMAP, modle.getBmp());
        values.put(COL_TYPE,modle.getState());

        sqLiteDatabase.update(TABLE_SHOW, values, COL_ID + " = ?", new String[] { modle.getId() + "" });
    }

    /**
     * LoopHAdapter calls this after removing the same entry from its list, keeping the list and
     * table in step.
     */
    public void deleteShowModleById(int id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(TABLE_SHOW, COL_ID + " = ?", new String[] { id + "" });
    }

    private ShowModle createShowModleWithCursor(Cursor c) {
        ShowModle modle = new ShowModle();
        // Column order must match CREATE_SHOWMODEL_TABLE: _id, value, bitmap, type.
        modle.setId(c.getInt(0));
        modle.setStr(c.getString(1));
        modle.setBmp(c.getString(2));
        modle.setState(c.getInt(3));

        return modle;
    }

    public int mcount() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        String sql = "SELECT COUNT(*) from showmodel";
        // Same single-row count as count(), but over the showmodel table.
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * For example, stored ids 1, 2 and 4 give 5, and an empty table gives 0.
     */
    public int mnextId() {
        List<ShowModle> list = queryAllShowModle();
        if(list.size() > 0) {
            return list.get(list.size() - 1).getId() + 1;
        }else {
            return 0;
        }
    }




}
