package io.velvato.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stores VPN profiles in their own SQLite table, one row per profile, keyed by the profile's UUID.
 * open() must be called before use and close() when done.
 */
public class VpnProfileDataSource {

    private static final String DB_NAME = "vpnprofiles.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "vpnprofile";
    private static final String KEY_ID = "_id";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_NAME = "name";
    private static final String KEY_GATEWAY = "gateway";
    private static final String KEY_VPN_TYPE = "vpn_type";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FLAGS = "flags";
    private static final String KEY_MTU = "mtu";
    private static final String KEY_SELECTED_APPS = "selected_apps";
    // package names, separated by spaces
    private static final String KEY_SELECTED_APPS_LIST = "selected_apps_list";

    private final DatabaseHelper mDbHelper;
    private SQLiteDatabase mDatabase;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_UUID + " TEXT UNIQUE, " +
                    KEY_NAME + " TEXT, " +
                    KEY_GATEWAY + " TEXT, " +
                    KEY_VPN_TYPE + " TEXT, " +
                    KEY_USERNAME + " TEXT, " +
                    KEY_PASSWORD + " TEXT, " +
                    KEY_FLAGS + " INTEGER, " +
                    KEY_MTU + " INTEGER, " +
                    KEY_SELECTED_APPS + " TEXT, " +
                    KEY_SELECTED_APPS_LIST + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public VpnProfileDataSource(Context context) {
        mDbHelper = new DatabaseHelper(context);
    }

    public VpnProfileDataSource open() {
        mDatabase = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
        mDatabase = null;
    }

    /**
     * Saves the profile as a new row.
     */
    public void insertProfile(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put(KEY_UUID, profile.getUUID().toString());
        values.put(KEY_NAME, profile.getName());
        values.put(KEY_GATEWAY, profile.getGateway());
        values.put(KEY_VPN_TYPE, profile.getVpnType() == null ? null : profile.getVpnType().name());
        values.put(KEY_USERNAME, profile.getUsername());
        values.put(KEY_PASSWORD, profile.getPassword());
        values.put(KEY_FLAGS, profile.getFlags());
        values.put(KEY_MTU, profile.getMTU());
        values.put(KEY_SELECTED_APPS, profile.getSelectedAppsHandling().name());
        values.put(KEY_SELECTED_APPS_LIST, TextUtils.join(" ", profile.getSelectedApps()));
        mDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * The stored profile with this UUID, null when there is none.
     */
    public VpnProfile getVpnProfile(UUID uuid) {
        VpnProfile profile = null;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, KEY_UUID + " = ?",
                new String[]{uuid.toString()}, null, null, null);
        if (cursor.moveToFirst()) {
            profile = new VpnProfile();
            profile.setUUID(UUID.fromString(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UUID))));
            profile.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
            profile.setGateway(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GATEWAY)));
            String type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VPN_TYPE));
            profile.setVpnType(type == null ? null : VpnType.valueOf(type));
            profile.setUsername(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USERNAME)));
            profile.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PASSWORD)));
            profile.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_FLAGS)));
            int mtu = cursor.getColumnIndexOrThrow(KEY_MTU);
            profile.setMTU(cursor.isNull(mtu) ? null : cursor.getInt(mtu));
            profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.valueOf(
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_APPS))));
            String apps = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_APPS_LIST));
            TreeSet<String> selectedApps = new TreeSet<>();
            if (!TextUtils.isEmpty(apps)) {
                selectedApps.addAll(Arrays.asList(apps.split(" ")));
            }
            profile.setSelectedApps(selectedApps);
        }
        cursor.close();
        return profile;
    }
}
