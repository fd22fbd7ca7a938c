/*
 * find treats conditions[0] as the where clause and the rest as its ? arguments; offset(20) alone
 * gives the range "20,-1", which SQLite reads as no row limit.
 */
package org.litepal.crud;

import java.util.List;

/**
 * Stand-in for LitePal 1.x's org.litepal.crud.ClusterQuery (see DataSupport): a where / order / limit / offset
 * query built by DataSupport.where(...) or DataSupport.order(...), run by find(...).
 */
public class ClusterQuery {

    String[] conditions;

    String orderBy;

    String limit;

    String offset;

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public ClusterQuery offset(int value) {
        offset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        String where = conditions == null ? null : conditions[0];
        String[] args = null;
        if (conditions != null && conditions.length > 1) {
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        String range = offset == null ? limit : offset + "," + (limit == null ? "-1" : limit);
        return DataSupport.query(modelClass, where, args, orderBy, range, isEager);
    }
}
