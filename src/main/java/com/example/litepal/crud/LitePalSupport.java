package com.example.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.example.litepal.withKotlin.LitePal;

import java.lang.reflect.Field;

/**
 * A model stored as one row of the table named after its class, one column a field.
 */
public class LitePalSupport {
    private long id;

    public boolean save() {
        return saveOrUpdate();
    }

    /**
     * Updates the rows the conditions ("column = ?", values...) select, or inserts this one when
     * none match or no conditions are given.
     */
    public synchronized boolean saveOrUpdate(String... conditions) {
        try {
            SQLiteDatabase db = LitePal.database(getClass());
            ContentValues values = new ContentValues();
            for (Field field : LitePal.columns(getClass())) {
                Object value = field.get(this);
                values.put(field.getName(), value == null ? null : value.toString());
            }
            if (conditions.length > 0) {
                String[] args = new String[conditions.length - 1];
                System.arraycopy(conditions, 1, args, 0, args.length);
                if (db.update(LitePal.table(getClass()), values, conditions[0], args) > 0) return true;
            }
            id = db.insertOrThrow(LitePal.table(getClass()), null, values);
            return id > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public LitePal.Async<Boolean> saveOrUpdateAsync(String... conditions) {
        return new LitePal.Async<>(() -> saveOrUpdate(conditions));
    }

    public LitePal.Async<Boolean> saveAsync() {
        return new LitePal.Async<>(this::save);
    }
}
