/*
 * Creates and versions the app's local SQLite database through Android's SQLiteOpenHelper. The
 * constructor passes the file name and version number. The framework opens the file when the
 * database is first requested and, if the file is new, calls onCreate. onCreate runs eight CREATE
 * TABLE statements, each built by joining column names from SQLConstants with type declarations.
 * The tables are linked only by id columns such as race_id and runner_id, with no declared primary
 * or foreign keys.
 */
package com.fenrodex.data.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for creating database.
 */
public class SQLDataManagerHelper extends SQLiteOpenHelper {

    /** DATA_BASE_NAME. */
    public static final String DATA_BASE_NAME = "RPDataBase.db";

    /**
     * Passed to SQLiteOpenHelper; when it differs from the version stored in an existing database
     * file, the framework calls onUpgrade, or onDowngrade for a lower number, instead of onCreate.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * SQLite does not enforce the lengths in INTEGER(11) or VARCHAR(50); they only pick a type
     * affinity, so longer strings are stored whole. The id column is NOT NULL but not unique, so
     * the same meeting id can appear in more than one row.
     */
    private static final String CREATE_TABLE_MEETING = "CREATE TABLE IF NOT EXISTS " + SQLConstants.TABLE_MEETING + "("
            + SQLConstants.FIELD_ID + " INTEGER(11)  NOT NULL,"
            + SQLConstants.FIELD_NAME + " VARCHAR(50),"
            + SQLConstants.FIELD_SAVE_DATE + " DATE,"
            + SQLConstants.FIELD_DATE + " DATE" + ");";

    /**
     * The id here is a VARCHAR, so it gets text affinity and compares as a string, unlike the
     * integer ids of the other tables; image keeps raw bytes in a BLOB column.
     */
    private static final String CREATE_TABLE_NEWS = "CREATE TABLE IF NOT EXISTS " + SQLConstants.TABLE_NEWS + "("
            + " " + SQLConstants.FIELD_ID + " VARCHAR(20),"
            + SQLConstants.FIELD_TITLE + " VARCHAR(150),"
            + SQLConstants.FIELD_DESCRIPTION + " VARCHAR(100),"
            + SQLConstants.FIELD_LINK + " VARCHAR(100),"
            + SQLConstants.FIELD_GUID + " VARCHAR(100),"
            + SQLConstants.FIELD_PUB_DATE + " DATE,"
            + SQLConstants.FIELD_IMAGE + " BLOB,"
            + SQLConstants.FIELD_FULLSCREEN + " INTEGER(11),"
            + SQLConstants.FIELD_IMAGE_WIDTH + " INTEGER(11),"
            + SQLConstants.FIELD_IMAGE_HEIGHT + " INTEGER(11),"
            + SQLConstants.FIELD_STORY_DETAIL + " TEXT" + ");";

    /**
     * Each row pairs a stylesheet URL, which must not be null, with its text body.
     */
    private static final String CREATE_TABLE_NEWS_CSS = "CREATE TABLE IF NOT EXISTS " + SQLConstants.TABLE_NEWS_CSS + "("
            + SQLConstants.FIELD_CSS_URL + " VARCHAR (200)  NOT NULL,"
            + SQLConstants.FIELD_CSS_BODY + " TEXT" + ");";

    /**
     * The *_allowed and details_available flags are one-character text columns, so whatever the
     * caller writes, such as a digit or a letter, is stored as text rather than as a boolean.
     */
    private static final String CREATE_TABLE_RACE = "CREATE TABLE IF NOT EXISTS " + SQLConstants.TABLE_RACE + "("
            + " " + SQLConstants.FIELD_ID + " INTEGER(11)  NOT NULL,"
            + SQLConstants.FIELD_MEETING_ID + " INTEGER(11),"
            + SQLConstants.FIELD_TIME + " VARCHAR(50),"
            + SQLConstants.FIELD_AMPM + " VARCHAR(5),"
            + SQLConstants.FIELD_TITLE + " VARCHAR(150),"
            + SQLConstants.FIELD_DISTANCE + " VARCHAR(50),"
            + SQLConstants.FIELD_RACE_DESCRIPTION + " VARCHAR(50),"
            + SQLConstants.FIELD_GROUP + " VARCHAR(50),"
            + SQLConstants.FIELD_DETAILS_AVAILABLE + " VARCHAR(1),"
            + SQLConstants.FIELD_TIPS_ALLOWED + " VARCHAR(1),"
            + SQLConstants.FIELD_PREDICTOR_ALLOWED + " VARCHAR(1),"
            + SQLConstants.FIELD_BETTING_ALLOWED + " VARCHAR(1),"
            + SQLConstants.FIELD_COMMENTARY_ALLOWED + " VARCHAR(1),"
            + SQLConstants.FIELD_CLASS + " VARCHAR(5),"
            + SQLConstants.FIELD_AGES_ALLOWED + " VARCHAR(20),"
            + SQLConstants.FIELD_TYPE + " VARCHAR(5),"
            + SQLConstants.FIELD_GOING + " VARCHAR(20),"
            + SQLConstants.FIELD_TV_TEXT + " VARCHAR(50),"
            + SQLConstants.FIELD_BOOKMAKER + " VARCHAR(50),"
            + SQLConstants.FIELD_ADDCHANGE_DELAY + " VARCHAR(10),"
            + SQLConstants.FIELD_DIOMED_VERDICT + " TEXT,"
            + SQLConstants.FIELD_KEY_STATS + " TEXT" + ");";


    /**
     * race_id is the only NOT NULL column, tying every runner row to a race; the runner's own id
     * may be null. Name, country and average columns repeat for the horsedam, damsir, horsesir and
     * siresir prefixes.
     */
    private static final String CREATE_TABLE_RUNNER = "CREATE TABLE IF NOT EXISTS " + SQLConstants.TABLE_RUNNER + "("
            + " " + SQLConstants.FIELD_RACE_ID + " INTEGER(11)  NOT NULL,"
            + SQLConstants.FIELD_ID + " INTEGER(11),"
            + SQLConstants.FIELD_NUMBER + " VARCHAR(10),"
            + SQLConstants.FIELD_DRAW + " VARCHAR(10),"
            + SQLConstants.FIELD_NAME + " VARCHAR(50),"
            + SQLConstants.FIELD_SILK + " VARCHAR(111),"
            + SQLConstants.FIELD_TRAINER + " VARCHAR(50),"
            + SQLConstants.FIELD_JOCKEY + " VARCHAR(50),"
            + SQLConstants.FIELD_AGE + " VARCHAR(5),"
            + SQLConstants.FIELD_WEIGHT + " VARCHAR(10),"
            + SQLConstants.FIELD_SEX + " VARCHAR(25),"
            + SQLConstants.FIELD_COMMENT + " VARCHAR(150),"
            + SQLConstants.FIELD_RPR + " VARCHAR(10),"
            + SQLConstants.FIELD_TOP_SPEED + " VARCHAR(10),"
            + SQLConstants.FIELD_FORM + " VARCHAR(50),"
            + SQLConstants.FIELD_TIPS_QUANTITY + " VARCHAR(10),"
            + SQLConstants.FIELD_OWNER + " VARCHAR(50),"
            + SQLConstants.FIELD_BREEDER + " VARCHAR(50),"
            + SQLConstants.FIELD_COLOUR + " VARCHAR(10),"
            + SQLConstants.FIELD_BIRTH_DATE + " VARCHAR(50),"
            + SQLConstants.FIELD_COUNTRY + " VARCHAR(5),"
            + SQLConstants.FIELD_AVG + " VARCHAR(20),"
            + SQLConstants.FIELD_HORSEDAM_NAME + " VARCHAR(50),"
            + SQLConstants.FIELD_HORSEDAM_COUNTRY + " VARCHAR(5),"
            + SQLConstants.FIELD_HORSEDAM_AVG + " VARCHAR(20),"
            + SQLConstants.FIELD_DAMSIR_NAME + " VARCHAR(50),"
            + SQLConstants.FIELD_DAMSIR_COUNTRY + " VARCHAR(5),"
            + SQLConstants.FIELD_DAMSIR_AVG + " VARCHAR(20),"
            + SQLConstants.FIELD_HORSESIR_NAME + " VARCHAR(50),"
            + SQLConstants.FIELD_HORSESIR_COUNTRY + " VARCHAR(5),"
            + SQLConstants.FIELD_HORSESIR_AVG + " VARCHAR(20),"
            + SQLConstants.FIELD_SIRESIR_NAME + " VARCHAR(50),"
            + SQLConstants.FIELD_SIRESIR_COUNTRY + " VARCHAR(5),"
            + SQLConstants.FIELD_SIRESIR_AVG + " VARCHAR(20)" + ");";


    /**
     * Rows are tied to a runner only through runner_id, which is nullable; a runner can have
     * several rows, told apart by the type column.
     */
    private static final String CREATE_TABLE_RECORD = "CREATE TABLE IF NOT EXISTS " + SQLConstants.TABLE_RECORD + "("
            + " " + SQLConstants.FIELD_RUNNER_ID + " INTEGER(11),"
            + SQLConstants.FIELD_TYPE + " VARCHAR(5),"
            + SQLConstants.FIELD_STARTS + " VARCHAR(10),"
            + SQLConstants.FIELD_WINS + " VARCHAR(10),"
            + SQLConstants.FIELD_SECOND_PLACES + " VARCHAR(10),"
            + SQLConstants.FIELD_EARNINGS + " VARCHAR(15),"
            + SQLConstants.FIELD_RPR + " VARCHAR(10),"
            + SQLConstants.FIELD_TS + " VARCHAR(10),"
            + SQLConstants.FIELD_OR + " VARCHAR(10)" + ");";

    /**
     * As in the record table, rows link to a runner by a nullable runner_id, and numeric-looking
     * values such as outcome position and runner count are stored in text columns.
     */
    private static final String CREATE_TABLE_RESULT = "CREATE TABLE IF NOT EXISTS " + SQLConstants.TABLE_RESULT + "("
            + " " + SQLConstants.FIELD_RUNNER_ID  + " INTEGER(11),"
            + SQLConstants.FIELD_RACE_TITLE + " VARCHAR(150),"
            + SQLConstants.FIELD_DISTANCE + " VARCHAR(50),"
            + SQLConstants.FIELD_RACE_DATE + " VARCHAR(50),"
            + SQLConstants.FIELD_COURSE + " VARCHAR(20),"
            + SQLConstants.FIELD_GOING + " VARCHAR(20),"
            + SQLConstants.FIELD_RACE_TYPE + " VARCHAR(10),"
            + SQLConstants.FIELD_WEIGHT + " VARCHAR(10),"
            + SQLConstants.FIELD_OUTCOME_POSITION + " VARCHAR(10),"
            + SQLConstants.FIELD_NORUNNERS + " VARCHAR(10),"
            + SQLConstants.FIELD_JOCKEY_NAME + " VARCHAR(50),"
            + SQLConstants.FIELD_RPR + " VARCHAR(10),"
            + SQLConstants.FIELD_OR + " VARCHAR(10)" + ");";


    /**
     * Links a source and runner name to a race id; nothing prevents duplicate rows for the same
     * race.
     */
    private static final String CREATE_TABLE_SELECTION = "CREATE TABLE IF NOT EXISTS " + SQLConstants.TABLE_SELECTION + "("
            + " " + SQLConstants.FIELD_RACE_ID + " INTEGER(11),"
            + SQLConstants.FIELD_SOURCE + " VARCHAR(50),"
            + SQLConstants.FIELD_RUNNER_NAME + " VARCHAR(50)" + ");";

    /**
     * Constructor.
     *
     * @param context applications context.
     */
    public SQLDataManagerHelper(Context context) {
        // No database file is opened here; SQLiteOpenHelper waits until getReadableDatabase or
        // getWritableDatabase is called.
        super(context, DATA_BASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS in every statement leaves existing tables untouched. Because no table
        // references another, the order of these calls does not matter.
        db.execSQL(CREATE_TABLE_MEETING);
        db.execSQL(CREATE_TABLE_NEWS);
        db.execSQL(CREATE_TABLE_NEWS_CSS);
        db.execSQL(CREATE_TABLE_RACE);
        db.execSQL(CREATE_TABLE_RECORD);
        db.execSQL(CREATE_TABLE_RESULT);
        db.execSQL(CREATE_TABLE_RUNNER);
        db.execSQL(CREATE_TABLE_SELECTION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
