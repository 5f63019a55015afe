// Stand-in for xUtils2's Selector (xUtils2 is not served by any registry): a query on one entity
// class with an optional condition and order.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereSql() {
        return where == null ? null : where.getSql();
    }

    public String[] getWhereArgs() {
        return where == null ? null : where.getArgs();
    }

    public String getOrderBy() {
        return orderBy;
    }
}
