/*
 * Maps Friends objects to rows of the FRIENDS table and back. Properties fixes each field's
 * ordinal and column name, and createTable lays the columns out in the same order, so ordinal n is
 * both cursor column offset + n and statement parameter n + 1. The greenDAO base class drives the
 * other methods: bindValues fills insert and update statements, readKey and the two readEntity
 * methods turn cursor rows into keys and objects, and updateKeyAfterInsert copies the generated
 * row id into the entity. Every column is nullable, so a null Java field is stored as SQL NULL and
 * read back as null.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIENDS" (greenDAO 2 generated style).
 */
public class FriendsDao extends AbstractDao<Friends, Long> {

    public static final String TABLENAME = "FRIENDS";

    /**
     * Properties of entity Friends.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must stay equal to the column positions in createTable and to the offsets used
         * in readEntity. Inserting a property in the middle shifts every later index in all three
         * places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property MId = new Property(2, String.class, "mId", false, "M_ID");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property UserDesc = new Property(4, String.class, "userDesc", false, "USER_DESC");
        public final static Property UserIconPath = new Property(5, String.class, "userIconPath", false, "USER_ICON_PATH");
        public final static Property UserPinyin = new Property(6, String.class, "userPinyin", false, "USER_PINYIN");
        public final static Property UserNameShort = new Property(7, String.class, "userNameShort", false, "USER_NAME_SHORT");
        public final static Property UserNameFirst = new Property(8, String.class, "userNameFirst", false, "USER_NAME_FIRST");
        public final static Property IsDel = new Property(9, Boolean.class, "isDel", false, "IS_DEL");
    }

    public FriendsDao(DaoConfig config) {
        super(config);
    }

    public FriendsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true a repeated call does nothing. With false the statement fails if
        // FRIENDS already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, which SQLite makes an alias of the row id, so a row inserted
        // with a null id is given a new id by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIENDS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"M_ID\" TEXT," + // 2: mId
                "\"USER_NAME\" TEXT," + // 3: userName
                "\"USER_DESC\" TEXT," + // 4: userDesc
                "\"USER_ICON_PATH\" TEXT," + // 5: userIconPath
                "\"USER_PINYIN\" TEXT," + // 6: userPinyin
                "\"USER_NAME_SHORT\" TEXT," + // 7: userNameShort
                "\"USER_NAME_FIRST\" TEXT," + // 8: userNameFirst
                "\"IS_DEL\" INTEGER);"); // 9: isDel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIENDS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Friends entity) {
        // The statement is reused between entities, so earlier values are cleared first. A field
        // skipped below because it is null is then bound as NULL instead of keeping the previous
        // row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based: property ordinal 0 (id) binds at 1, and ordinal 3 (userName)
            // binds at 4.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(3, mId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }

        String userDesc = entity.getUserDesc();
        if (userDesc != null) {
            stmt.bindString(5, userDesc);
        }

        String userIconPath = entity.getUserIconPath();
        if (userIconPath != null) {
            stmt.bindString(6, userIconPath);
        }

        String userPinyin = entity.getUserPinyin();
        if (userPinyin != null) {
            stmt.bindString(7, userPinyin);
        }

        String userNameShort = entity.getUserNameShort();
        if (userNameShort != null) {
            stmt.bindString(8, userNameShort);
        }

        String userNameFirst = entity.getUserNameFirst();
        if (userNameFirst != null) {
            stmt.bindString(9, userNameFirst);
        }

        Boolean isDel = entity.getIsDel();
        if (isDel != null) {
            // SQLite has no boolean type, so true is stored as 1 and false as 0.
            stmt.bindLong(10, isDel ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start. With offset 0 the key is
        // read from column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Friends readEntity(Cursor cursor, int offset) {
        // Arguments follow the Friends constructor order, which matches the ordinals. isDel reads
        // true for any nonzero value, so a stored 2 also becomes true, and NULL stays null.
        Friends entity = new Friends( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userDesc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userIconPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userPinyin
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userNameShort
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userNameFirst
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // isDel
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Friends entity, int offset) {
        // Fills an existing object instead of creating one and overwrites every field, setting a
        // field to null where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserIconPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserPinyin(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserNameShort(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserNameFirst(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsDel(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Friends entity, long rowId) {
        // Runs after an insert so the entity carries the id SQLite assigned. For example, rowId 42
        // makes getId() return 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Friends entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update statements for Friends rows.
        return true;
    }

}
