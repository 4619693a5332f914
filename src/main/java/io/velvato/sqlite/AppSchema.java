package io.velvato.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * The table of apps excluded from the tunnel, one row per app (name and package).
 */
public class AppSchema {

    public static final String TABLE_NAME = "allowed_apps";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PACKAGE = "package";

    /**
     * IF NOT EXISTS lets SQLiteDBHelper call this again on a database that has the table.
     */
    public static void CreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, "
                + PACKAGE + " TEXT)");
    }
}
