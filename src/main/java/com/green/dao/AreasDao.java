/*
 * Maps Areas objects to rows of the SQLite table AREAS through greenDAO's AbstractDao, keyed by
 * the String id. The static createTable and dropTable make and remove the table; the base class
 * then calls bindValues to fill insert and update statements, and readKey or readEntity to turn
 * cursor rows back into objects. One column order is shared by the Properties ordinals, the CREATE
 * TABLE text, the 1-based bind indexes and the cursor offsets, so adding or moving a column means
 * changing all four together.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "AREAS" (greenDAO 2 generated style).
 */
public class AreasDao extends AbstractDao<Areas, String> {

    /**
     * Same name as the quoted identifier in createTable and dropTable; renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "AREAS";

    /**
     * Properties of entity Areas.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal is also the column's place in CREATE TABLE and its cursor offset. Id
         * is the only one flagged as key, which matches AbstractDao<Areas, String>.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property NameFirst = new Property(3, String.class, "nameFirst", false, "NAME_FIRST");
        public final static Property Pinyin = new Property(4, String.class, "pinyin", false, "PINYIN");
        public final static Property PinyinFirst = new Property(5, String.class, "pinyinFirst", false, "PINYIN_FIRST");
        public final static Property Level = new Property(6, Integer.class, "level", false, "LEVEL");
        public final static Property Orders = new Property(7, Integer.class, "orders", false, "ORDERS");
    }

    public AreasDao(DaoConfig config) {
        super(config);
    }

    public AreasDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "AREAS" (...), so a
        // repeat call on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so SQLite generates no key here: an Areas inserted with
        // a null id breaks the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"AREAS\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PID\" TEXT," + // 1: pid
                "\"NAME\" TEXT," + // 2: name
                "\"NAME_FIRST\" TEXT," + // 3: nameFirst
                "\"PINYIN\" TEXT," + // 4: pinyin
                "\"PINYIN_FIRST\" TEXT," + // 5: pinyinFirst
                "\"LEVEL\" INTEGER," + // 6: level
                "\"ORDERS\" INTEGER);"); // 7: orders
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREAS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Areas entity) {
        // The statement can be reused, and a null field below is skipped rather than bound.
        // Without this clear it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        // Bind indexes are 1-based, one above the Property ordinal: id (ordinal 0) goes to index 1
        // and orders (ordinal 7) to index 8.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String nameFirst = entity.getNameFirst();
        if (nameFirst != null) {
            stmt.bindString(4, nameFirst);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(5, pinyin);
        }

        String pinyinFirst = entity.getPinyinFirst();
        if (pinyinFirst != null) {
            stmt.bindString(6, pinyinFirst);
        }

        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(7, level);
        }

        Integer orders = entity.getOrders();
        if (orders != null) {
            stmt.bindLong(8, orders);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset without building an entity; a NULL there gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Areas readEntity(Cursor cursor, int offset) {
        // offset is added to every index, so the fields are read correctly when the AREAS columns
        // start later in the cursor. With offset 3, id comes from column 3 and orders from column
        // 10. A NULL column becomes null, not "" or 0.
        Areas entity = new Areas( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nameFirst
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pinyin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pinyinFirst
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // level
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // orders
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Areas entity, int offset) {
        // Refills an existing object in place, using the same column mapping and null handling as
        // the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNameFirst(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPinyin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPinyinFirst(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLevel(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setOrders(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    @Override
    protected String updateKeyAfterInsert(Areas entity, long rowId) {
        // rowId is ignored because the key is the caller-supplied TEXT id and not a row number.
        return entity.getId();
    }

    @Override
    public String getKey(Areas entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
