// Stand-in for the ActiveAndroid ORM (not served by any registry): one SQLite database whose tables
// are made from the model classes on first use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        sDatabase = context.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null);
        // Tables are made lazily by tableOf on the first use of each model. ActiveAndroid instead
        // creates every model's table when the database is first created, and takes the file name
        // from the manifest rather than a fixed one.
        sTables.clear();
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }

    /** Name of the table of {@code type}, created with CREATE TABLE IF NOT EXISTS the first time. */
    public static synchronized String tableOf(Class<? extends Model> type) {
        String name = type.getAnnotation(Table.class).name();
        if (sTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                sql.append(", ").append(f.getAnnotation(Column.class).name()).append(' ').append(sqlType(f.getType()));
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
        return name;
    }

    /** The @Column fields of {@code type} and its superclasses, made accessible. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** A value as SQLite stores it: booleans as 1/0, dates as epoch millis. */
    public static Object toSql(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? 1L : 0L;
        if (value instanceof Date) return ((Date) value).getTime();
        return value;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return "TEXT";
    }
}
