/*
 * Stores apps by name and package in a local SQLite database named by DB_NAME at schema version 1,
 * with the table layout taken from AppSchema. Each public method opens the database itself and
 * closes it before returning. The calls are independent and need no order beyond construction,
 * which already opens the database and runs AppSchema.CreateTable.
 */
package io.velvato.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.velvato.model.Apps;

import java.util.ArrayList;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "Uto.db";

    public SQLiteDBHelper(Context context){
        super(context, DB_NAME, null, 1);
        // Opening for write here runs onCreate when the file is new, and CreateTable is then
        // called again on every construction.
        SQLiteDatabase db = this.getWritableDatabase();
        AppSchema.CreateTable(db);

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        AppSchema.CreateTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public String  saveAllowedApp(Apps app){
        // Built from the clock, so 42 ms gives "id42". It is only returned and never put into the
        // row.
        String ID = "id"+String.valueOf(System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(AppSchema.NAME, app.getName());
        values.put(AppSchema.PACKAGE, app.getPackageName());
        db.insert(AppSchema.TABLE_NAME, null, values);
        db.close();
        return ID;
    }

    public ArrayList<de.blinkt.openvpn.utils.Apps> getALlApps(){
        ArrayList<de.blinkt.openvpn.utils.Apps> data = new ArrayList<>();
        de.blinkt.openvpn.utils.Apps app;
        SQLiteDatabase db = getReadableDatabase();
        // Rows come back sorted by the AppSchema.ID column, and an empty table yields an empty
        // list.
        Cursor cursor = db.rawQuery("SELECT * FROM " + AppSchema.TABLE_NAME + " ORDER BY " + AppSchema.ID , null);
        while (cursor.moveToNext()){
            app = new de.blinkt.openvpn.utils.Apps();
            app.setName(cursor.getString(cursor.getColumnIndex(AppSchema.NAME)));
            app.setPackageName(cursor.getString(cursor.getColumnIndex(AppSchema.PACKAGE)));

            data.add(app);
        }
        cursor.close();
        db.close();
        return data;

    }

    public void deleteApps(String pkg, String name){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + AppSchema.TABLE_NAME + " where " +
                AppSchema.PACKAGE + " = ? AND " +
                AppSchema.NAME + " = ?",
                new Object[]{String.valueOf(pkg), String.valueOf(name)});
        db.close();
    }

    public void deleteAllApps(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + AppSchema.TABLE_NAME);
        db.close();
    }

    public boolean checkExist(String pkg, String name){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + AppSchema.TABLE_NAME + " WHERE " + AppSchema.PACKAGE + " = ? AND " + AppSchema.NAME + " = ?"
                , new String[]{String.valueOf(pkg), String.valueOf(name)});
        boolean exist = false;
        // Any matching row sets exist to true, and zero rows leave it false.
        while (cursor.moveToNext()){
            exist = true;
        }
        cursor.close();
        db.close();
        return exist;
    }
}
