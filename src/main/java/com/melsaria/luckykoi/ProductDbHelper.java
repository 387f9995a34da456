/*
 * Defines the SQLite file and the Product table, with an autoincrement _id plus product_id,
 * draw_count and a text last_time column. The table and column name constants are shared with
 * ProductDao, which builds its queries from them.
 */
package com.melsaria.luckykoi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProductDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "SQLite.db";
    private static final int VERSION = 1;
    public static final String TABLE_NAME = "Product";
    public static final String PRODUCT_ID = "product_id";
    public static final String DRAW_COUNT = "draw_count";
    public static final String LAST_TIME = "last_time";

    public ProductDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE "
                + TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PRODUCT_ID + " INTEGER,"
                + DRAW_COUNT + " INTEGER,"
                + LAST_TIME + " VARCHAR(50))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, with all stored counts, and recreates it empty
        // through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
