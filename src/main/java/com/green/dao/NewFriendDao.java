/*
 * Translates between NewFriend objects and rows of the NEW_FRIEND table. The Properties ordinals,
 * the column list in createTable, the statement parameters in bindValues and the cursor offsets in
 * readEntity all follow one order, from id through updateTime. greenDAO's AbstractDao calls these
 * hooks: bindValues before insert and update, readKey and readEntity when loading, and
 * updateKeyAfterInsert once the database has picked a row id. Nulls pass through unchanged in both
 * directions.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NEW_FRIEND" (greenDAO 2 generated style).
 */
public class NewFriendDao extends AbstractDao<NewFriend, Long> {

    public static final String TABLENAME = "NEW_FRIEND";

    /**
     * Properties of entity NewFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag, and it maps to the _id column. QueryBuilder conditions
         * on the other properties use the quoted column names given here.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property AuthorId = new Property(2, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property AuthorName = new Property(3, String.class, "authorName", false, "AUTHOR_NAME");
        public final static Property AuthorDesc = new Property(4, String.class, "authorDesc", false, "AUTHOR_DESC");
        public final static Property AuthorAvatar = new Property(5, String.class, "authorAvatar", false, "AUTHOR_AVATAR");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property IsRead = new Property(7, Integer.class, "isRead", false, "IS_READ");
        public final static Property UpdateTime = new Property(8, Long.class, "updateTime", false, "UPDATE_TIME");
    }

    public NewFriendDao(DaoConfig config) {
        super(config);
    }

    public NewFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // STATUS, IS_READ and UPDATE_TIME are INTEGER columns. SQLite keeps the Integer and Long
        // values written to them without loss.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_FRIEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"AUTHOR_ID\" TEXT," + // 2: authorId
                "\"AUTHOR_NAME\" TEXT," + // 3: authorName
                "\"AUTHOR_DESC\" TEXT," + // 4: authorDesc
                "\"AUTHOR_AVATAR\" TEXT," + // 5: authorAvatar
                "\"STATUS\" INTEGER," + // 6: status
                "\"IS_READ\" INTEGER," + // 7: isRead
                "\"UPDATE_TIME\" INTEGER);"); // 8: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NewFriend entity) {
        // Clearing first matters because the statement is cached and reused. Without it, a null
        // field would keep the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind index is the ordinal plus one. For example, authorName has ordinal 3 and binds
            // at 4.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(3, authorId);
        }

        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(4, authorName);
        }

        String authorDesc = entity.getAuthorDesc();
        if (authorDesc != null) {
            stmt.bindString(5, authorDesc);
        }

        String authorAvatar = entity.getAuthorAvatar();
        if (authorAvatar != null) {
            stmt.bindString(6, authorAvatar);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is widened to long for binding, so status 2 is stored as 2.
            stmt.bindLong(7, status);
        }

        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(8, isRead);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id column at offset. A NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NewFriend readEntity(Cursor cursor, int offset) {
        // Values come from cursor columns offset through offset + 8, in constructor order. With
        // offset 0, status is column 6 and updateTime is column 8.
        NewFriend entity = new NewFriend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // authorId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // authorName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // authorDesc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // authorAvatar
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // isRead
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NewFriend entity, int offset) {
        // Overwrites all nine fields of the given object, so a column that is now NULL clears a
        // value the object held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthorId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthorName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthorDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthorAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsRead(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(NewFriend entity, long rowId) {
        // Returns the same rowId it stores, so the caller and the entity agree on the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NewFriend entity) {
        // Returns null both for a null entity and for an entity not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update write NEW_FRIEND rows.
        return true;
    }

}
