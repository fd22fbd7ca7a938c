/*
 * Builds SQL IN lists from strings or ints.
 */
package com.melvovan.odbc.dao.impl;

import android.database.DatabaseUtils;

/**
 * 拼接 " IN(...)" 查询条件，值直接写入语句（selectionArgs 传 null）
 */
public class SelectionBuilder {

    public static String buildInClause(String[] values) {
        StringBuilder builder = new StringBuilder(" IN(");
        if (values != null) {
            for (String value : values) {
                if (value == null) continue;
                // Length 4 is exactly " IN(", so a comma goes in only after a value has been
                // written; {"a", null, "b"} gives " IN('a','b')".
                if (builder.length() > 4) builder.append(",");
                builder.append(DatabaseUtils.sqlEscapeString(value));
            }
        }
        // Null or empty input yields " IN()".
        return builder.append(")").toString();
    }

    public static String intInClause(int[] values) {
        StringBuilder builder = new StringBuilder(" IN(");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) builder.append(",");
                // Ints are written as they are, so {1, 2} gives " IN(1,2)".
                builder.append(values[i]);
            }
        }
        return builder.append(")").toString();
    }
}
