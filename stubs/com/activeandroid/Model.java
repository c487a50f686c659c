// Stand-in for the ActiveAndroid ORM (not served by any registry): a row of the table named by
// @Table, its @Column fields read and written by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {
    private Long mId;

    /** The row id, null until saved or loaded. */
    public Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it by row id once it has one; returns the row id. */
    public long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : ActiveAndroid.columns(getClass())) {
                String name = f.getAnnotation(Column.class).name();
                Object v = ActiveAndroid.toSql(f.get(this));
                if (v == null) values.putNull(name);
                else if (v instanceof Long || v instanceof Integer) values.put(name, ((Number) v).longValue());
                else if (v instanceof Number) values.put(name, ((Number) v).doubleValue());
                else values.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = ActiveAndroid.tableOf(getClass());
        // A row deleted since it was loaded is inserted anew.
        if (mId == null || ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{mId.toString()}) == 0) {
            mId = ActiveAndroid.getDatabase().insert(table, null, values);
        }
        return mId;
    }

    public void delete() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.tableOf(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
    }

    /** Sets the row id and every @Column field from the cursor's current row. */
    public final void loadFromCursor(Cursor c) {
        mId = c.getLong(c.getColumnIndex("Id"));
        try {
            for (Field f : ActiveAndroid.columns(getClass())) {
                int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) f.set(this, null);
                } else if (t == int.class || t == Integer.class) {
                    f.set(this, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(this, c.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(this, c.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    f.set(this, c.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(this, c.getFloat(i));
                } else if (t == Date.class) {
                    f.set(this, new Date(c.getLong(i)));
                } else {
                    f.set(this, c.getString(i));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
