// Stand-in for xUtils2's WhereBuilder (xUtils2 is not served by any registry): one condition,
// its value bound as a parameter.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    private final String sql;
    private final String[] args;

    private WhereBuilder(String column, String op, Object value) {
        if (value == null) {
            sql = "\"" + column + "\" " + ("=".equals(op) ? "IS NULL" : "IS NOT NULL");
            args = new String[0];
        } else {
            sql = "\"" + column + "\" " + op + " ?";
            args = new String[]{String.valueOf(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value)};
        }
    }

    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return args;
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(column, op, value);
    }
}
