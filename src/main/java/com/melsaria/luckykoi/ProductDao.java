/*
 * Keeps a draw count per product in the SQLite table defined by ProductDbHelper, through static
 * methods that share one helper. getHelper must run before any other method, because helper starts
 * null and the others use the field directly. Lookups scan every row and stop at the first
 * matching product_id. Inserts never check whether the product already has a row.
 */
package com.melsaria.luckykoi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * @ pid      含义：商品ID
 * @ drawCount 含义：抽奖次数
 * */
public class ProductDao {
    private static ProductDbHelper helper;

    /**
     * Creates the helper once, with the first context given; later calls return the same helper
     * and ignore their context.
     */
    public static ProductDbHelper getHelper(Context context) {
        if (helper == null) {
            helper = new ProductDbHelper(context);
        }

        return helper;
    }

    public static void clearProducts() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(ProductDbHelper.TABLE_NAME, null, null);
    }

    /**
     * Adds a new row on every call even when pid already exists, so two calls for one pid leave
     * two rows.
     */
    public static void insertProduct(int pid, int drawCount) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ProductDbHelper.PRODUCT_ID, pid);
        values.put(ProductDbHelper.DRAW_COUNT, drawCount);
        db.insert(ProductDbHelper.TABLE_NAME, null, values);
    }

    /**
     * Reads the whole table and compares product_id in Java; it returns true at the first match
     * and false for an empty table.
     */
    public static boolean hasProduct(int pid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(ProductDbHelper.TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            int dbPid = cursor.getInt(cursor.getColumnIndex(ProductDbHelper.PRODUCT_ID));
            if (dbPid == pid) {
                cursor.close();
                return true;
            }
        }

        cursor.close();
        return false;
    }

    /**
     * Returns draw_count from the first row whose product_id equals pid, or 0 when none matches,
     * so an absent product reads the same as one with zero draws.
     */
    public static int getDrawCount(int pid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(ProductDbHelper.TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            int dbPid = cursor.getInt(cursor.getColumnIndex(ProductDbHelper.PRODUCT_ID));
            if (dbPid == pid) {
                int count = cursor.getInt(cursor.getColumnIndex(ProductDbHelper.DRAW_COUNT));
                cursor.close();
                return count;
            }
        }

        cursor.close();
        return 0;
    }

    public static void updateDrawCount(int pid, int drawCount) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ProductDbHelper.DRAW_COUNT, drawCount);
        // Rewrites draw_count on every row with this product_id; with no such row nothing changes
        // and no row is added.
        db.update(ProductDbHelper.TABLE_NAME, values, ProductDbHelper.PRODUCT_ID + "=?", new String[]{Integer.toString(pid)});
    }
}
