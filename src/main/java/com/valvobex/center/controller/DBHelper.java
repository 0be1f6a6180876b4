/*
 * Keeps every account signed in on this device in one SQLite table, opened through a shared
 * instance. The readers share one query that always sorts by lastLoginTime, newest first, so the
 * first row is the latest login. saveUser writes a whole row, keyed by uId, and updateLoginedTime
 * changes only the play-time column of a row that already exists.
 */
package com.valvobex.center.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvobex.center.bean.UserBean;
import com.valvobex.psdk.SSPSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts signed in on this device, newest login first.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * The database file is created in the application's database directory on first use.
     */
    private static final String DB_NAME = "ssc_users.db";
    private static final String TABLE = "users";
    /**
     * Built from SSPSDK's context, so SSPSDK must be initialised before any account is read or
     * written.
     */
    private static DBHelper instance;

    private DBHelper(Context context) {
        // Version 1 with no cursor factory, so onCreate runs only when the file does not yet
        // exist.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper(SSPSDK.getInstance().getContext().getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names must match the keys used in saveUser and query. uId INTEGER PRIMARY KEY
        // makes it the row id, and that is what CONFLICT_REPLACE matches on.
        db.execSQL("CREATE TABLE " + TABLE + " (uId INTEGER PRIMARY KEY, token TEXT, uName TEXT, pwd TEXT,"
                + " phone TEXT, age INTEGER, userType INTEGER, lastLoginTime INTEGER, loginedTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public UserBean getLastLoginUser() {
        // Limit "1" with the descending sort gives the latest login, or null when the table is
        // empty.
        List<UserBean> users = query(null, null, "1");
        return users.isEmpty() ? null : users.get(0);
    }

    public UserBean getUserById(long uId) {
        List<UserBean> users = query("uId = ?", new String[]{String.valueOf(uId)}, null);
        return users.isEmpty() ? null : users.get(0);
    }

    public List<UserBean> getUsers() {
        // An empty list, never null, when no account has been saved.
        return query(null, null, null);
    }

    /**
     * Inserts the user, or updates the row with the same uId.
     */
    public void saveUser(UserBean user) {
        ContentValues values = new ContentValues();
        values.put("uId", user.getUId());
        values.put("token", user.getToken());
        values.put("uName", user.getUName());
        values.put("pwd", user.getPwd());
        values.put("phone", user.getPhoneNum());
        values.put("age", user.getAge());
        values.put("userType", user.getUserType());
        values.put("lastLoginTime", user.getLastLoginTime());
        values.put("loginedTime", user.getLoginedTime());
        // CONFLICT_REPLACE deletes the row that has the same uId and inserts the new one. Every
        // column is rewritten, so a null field in the bean clears what was stored.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateLoginedTime(UserBean user) {
        ContentValues values = new ContentValues();
        values.put("loginedTime", user.getLoginedTime());
        // Touches only loginedTime. An unknown uId changes zero rows and inserts nothing.
        getWritableDatabase().update(TABLE, values, "uId = ?", new String[]{String.valueOf(user.getUId())});
    }

    /**
     * Rows with the same lastLoginTime come back in no set order.
     */
    private List<UserBean> query(String selection, String[] args, String limit) {
        List<UserBean> users = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a column throws.
        try (Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null,
                "lastLoginTime DESC", limit)) {
            while (c.moveToNext()) {
                UserBean user = new UserBean();
                // getColumnIndexOrThrow fails loudly if the schema and these names ever differ.
                user.setUId(c.getLong(c.getColumnIndexOrThrow("uId")));
                user.setToken(c.getString(c.getColumnIndexOrThrow("token")));
                user.setUName(c.getString(c.getColumnIndexOrThrow("uName")));
                user.setPwd(c.getString(c.getColumnIndexOrThrow("pwd")));
                user.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
                user.setAge(c.getInt(c.getColumnIndexOrThrow("age")));
                user.setUserType(c.getInt(c.getColumnIndexOrThrow("userType")));
                user.setLastLoginTime(c.getLong(c.getColumnIndexOrThrow("lastLoginTime")));
                user.setLoginedTime(c.getInt(c.getColumnIndexOrThrow("loginedTime")));
                users.add(user);
            }
        }
        return users;
    }
}
