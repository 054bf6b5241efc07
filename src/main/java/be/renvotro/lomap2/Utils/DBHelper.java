/*
 * Builds the SQLite schema for users, neighbourhoods and images from the column names in
 * Constants, as an SQLiteOpenHelper that the framework drives. onCreate runs when the database has
 * no tables yet. onUpgrade runs when the helper is opened with a higher version than the stored
 * one, and it drops all three tables and rebuilds them through onCreate, so every stored row is
 * lost on each version change.
 */
package be.renvotro.lomap2.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static be.renvotro.lomap2.Utils.Constants.*;

/**
 * Class that creates the SQLite database tables
 */
class DBHelper extends SQLiteOpenHelper
{
    /**
     * Every user column is not null, so an insert must supply all four values or SQLite rejects
     * it.
     */
    private static final String CREATE_USER_TABLE =
            "create table " + USER_TABLE + " (" + KEY_ID +
                    " integer primary key autoincrement, "
                    + USER_NAME + " text not null, "
                    + USER_AGE + " integer not null, "
                    + USER_SEX + " text not null, "
                    + USER_HOME + " text not null);";

    /**
     * The user column is a plain nullable integer with no foreign key, so SQLite does not check
     * that the user exists.
     */
    private static final String CREATE_NEIGHBOURHOOD_TABLE =
            "create table " + NEIGHBOURHOOD_TABLE + " (" + KEY_ID +
                    " integer primary key autoincrement, "
                    + NEIGHBOURHOOD_USER + " integer, "
                    + NEIGHBOURHOOD_NAME + " text not null);";

    /**
     * SQLite gives the declared type long NUMERIC affinity, so whole-number dates are still stored
     * as integers.
     */
    private static final String CREATE_IMAGE_TABLE =
            "create table " + IMAGE_TABLE + " (" + KEY_ID +
                    " integer primary key autoincrement, "
                    + IMAGE_PROJECT + " text not null, "
                    + IMAGE_USER + " integer, "
                    + IMAGE_NEIGHBOURHOOD_ID + " integer, "
                    + IMAGE_NEIGHBOURHOOD + " text not null, "
                    + IMAGE_NAME + " text not null, "
                    + IMAGE_FILE + " text not null, "
                    + IMAGE_THUMB + " text not null, "
                    + IMAGE_DISPLAY + " text not null, "
                    + IMAGE_MOOD + " integer, "
                    + IMAGE_COMMENT + " text, "
                    + IMAGE_TAGS_CONTEXT + " text, "
                    + IMAGE_TAGS_FEELING + " text, "
                    + IMAGE_DATE + " long, "
                    + IMAGE_GEODATA + " text, "
                    + IMAGE_UPLOADED + " integer" + ");";


    public DBHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // A failed statement is passed on, so the helper records no version and creates the
        // tables again on the next open.
        database.execSQL(CREATE_USER_TABLE);
        database.execSQL(CREATE_NEIGHBOURHOOD_TABLE);
        database.execSQL(CREATE_IMAGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // The if exists clause lets the upgrade go ahead when a table is already missing. The
        // tables declare no foreign keys, so the drop order does not matter.
        database.execSQL("drop table if exists " + USER_TABLE);
        database.execSQL("drop table if exists " + NEIGHBOURHOOD_TABLE);
        database.execSQL("drop table if exists " + IMAGE_TABLE);
        onCreate(database);
    }
}
