// Stand-in for the ActiveAndroid ORM (not served by any registry): the FROM/WHERE/ORDER BY part of a
// Select or Delete, its values bound as ? parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> mType;
    private final boolean mSelect;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<T> type, boolean select) {
        mType = type;
        mSelect = select;
    }

    /** Adds a condition; a second where() joins the first with AND. */
    public From<T> where(String clause, Object... args) {
        return join(" AND ", clause, args);
    }

    public From<T> and(String clause, Object... args) {
        return join(" AND ", clause, args);
    }

    public From<T> or(String clause, Object... args) {
        return join(" OR ", clause, args);
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching rows (empty when none); a Delete removes them and returns an empty list. */
    public List<T> execute() {
        return run("");
    }

    public T executeSingle() {
        List<T> rows = run(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private From<T> join(String op, String clause, Object[] args) {
        if (mWhere.length() > 0) mWhere.append(op);
        mWhere.append(clause);
        Collections.addAll(mArgs, args);
        return this;
    }

    private List<T> run(String limit) {
        String sql = "FROM " + ActiveAndroid.tableOf(mType) + (mWhere.length() > 0 ? " WHERE " + mWhere : "");
        List<T> rows = new ArrayList<>();
        if (!mSelect) {
            Object[] args = new Object[mArgs.size()];
            for (int i = 0; i < args.length; i++) args[i] = ActiveAndroid.toSql(mArgs.get(i));
            ActiveAndroid.getDatabase().execSQL("DELETE " + sql, args);
            return rows;
        }
        if (mOrderBy != null) sql += " ORDER BY " + mOrderBy;
        String[] args = new String[mArgs.size()];
        for (int i = 0; i < args.length; i++) args[i] = String.valueOf(ActiveAndroid.toSql(mArgs.get(i)));
        Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT * " + sql + limit, args);
        try {
            while (c.moveToNext()) {
                // A new object is built per row on every query. ActiveAndroid hands back the
                // instance its entity cache already holds for that id.
                T row = mType.newInstance();
                row.loadFromCursor(c);
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return rows;
    }
}
