// Stand-in for the ActiveAndroid ORM (not served by any registry): an UPDATE query, its values bound
// as ? parameters (SET values first, then WHERE values).
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Update {
    private final Class<? extends Model> mType;
    private String mSet;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mSetArgs = new ArrayList<>();
    private final List<Object> mWhereArgs = new ArrayList<>();

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    public Update set(String set, Object... args) {
        mSet = set;
        Collections.addAll(mSetArgs, args);
        return this;
    }

    /** Adds a condition; a second where() joins the first with AND. */
    public Update where(String clause, Object... args) {
        if (mWhere.length() > 0) mWhere.append(" AND ");
        mWhere.append(clause);
        Collections.addAll(mWhereArgs, args);
        return this;
    }

    public void execute() {
        List<Object> all = new ArrayList<>(mSetArgs);
        all.addAll(mWhereArgs);
        Object[] args = new Object[all.size()];
        for (int i = 0; i < args.length; i++) args[i] = ActiveAndroid.toSql(all.get(i));
        ActiveAndroid.getDatabase().execSQL("UPDATE " + ActiveAndroid.tableOf(mType) + " SET " + mSet
                + (mWhere.length() > 0 ? " WHERE " + mWhere : ""), args);
    }
}
