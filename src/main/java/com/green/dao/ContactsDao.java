/*
 * Maps Contacts objects to rows of the SQLite table CONTACTS through greenDAO's AbstractDao, keyed
 * by a Long that is SQLite's rowid. createTable and dropTable manage the table. The base class
 * calls bindValues to fill statements, readKey and readEntity to read rows back, and
 * updateKeyAfterInsert to copy the generated id into the entity after an insert. The two Boolean
 * flags are stored as INTEGER 1/0. Column order is shared by Properties, CREATE TABLE, bind
 * indexes and cursor offsets, so these must change together.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTACTS" (greenDAO 2 generated style).
 */
public class ContactsDao extends AbstractDao<Contacts, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CONTACTS";

    /**
     * Properties of entity Contacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, not ID, and is INTEGER PRIMARY KEY, which makes it the
         * table's rowid. That is why the id can be left null on insert and read back afterwards.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property MId = new Property(3, String.class, "mId", false, "M_ID");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property UserNickName = new Property(5, String.class, "userNickName", false, "USER_NICK_NAME");
        public final static Property UserIconPath = new Property(6, String.class, "userIconPath", false, "USER_ICON_PATH");
        public final static Property UserPinyin = new Property(7, String.class, "userPinyin", false, "USER_PINYIN");
        public final static Property UserNameShort = new Property(8, String.class, "userNameShort", false, "USER_NAME_SHORT");
        public final static Property UserNameFirst = new Property(9, String.class, "userNameFirst", false, "USER_NAME_FIRST");
        public final static Property UserMobile = new Property(10, String.class, "userMobile", false, "USER_MOBILE");
        public final static Property FriendStatus = new Property(11, Integer.class, "friendStatus", false, "FRIEND_STATUS");
        /**
         * IsDel and IsInput are Boolean in Java but INTEGER in the table. bindValues writes them
         * as 1/0, and the read methods turn any nonzero value into true.
         */
        public final static Property IsDel = new Property(12, Boolean.class, "isDel", false, "IS_DEL");
        public final static Property IsInput = new Property(13, Boolean.class, "isInput", false, "IS_INPUT");
    }

    public ContactsDao(DaoConfig config) {
        super(config);
    }

    public ContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the SQL starts CREATE TABLE IF NOT EXISTS "CONTACTS", so calling
        // it against an existing table is harmless.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id has no NOT NULL. Inserting a Contacts whose id is null leaves parameter 1 unbound,
        // and SQLite then picks the next rowid itself.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"KEY\" TEXT," + // 2: key
                "\"M_ID\" TEXT," + // 3: mId
                "\"USER_NAME\" TEXT," + // 4: userName
                "\"USER_NICK_NAME\" TEXT," + // 5: userNickName
                "\"USER_ICON_PATH\" TEXT," + // 6: userIconPath
                "\"USER_PINYIN\" TEXT," + // 7: userPinyin
                "\"USER_NAME_SHORT\" TEXT," + // 8: userNameShort
                "\"USER_NAME_FIRST\" TEXT," + // 9: userNameFirst
                "\"USER_MOBILE\" TEXT," + // 10: userMobile
                "\"FRIEND_STATUS\" INTEGER," + // 11: friendStatus
                "\"IS_DEL\" INTEGER," + // 12: isDel
                "\"IS_INPUT\" INTEGER);"); // 13: isInput
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is missing makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Contacts entity) {
        // The statement may be reused from an earlier entity, and null fields below are skipped.
        // Clearing first makes those parameters NULL instead of leftovers.
        stmt.clearBindings();

        // Bind index is the Property ordinal plus one, for example userMobile (ordinal 10) at 11
        // and isInput (ordinal 13) at 14.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }

        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(4, mId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }

        String userNickName = entity.getUserNickName();
        if (userNickName != null) {
            stmt.bindString(6, userNickName);
        }

        String userIconPath = entity.getUserIconPath();
        if (userIconPath != null) {
            stmt.bindString(7, userIconPath);
        }

        String userPinyin = entity.getUserPinyin();
        if (userPinyin != null) {
            stmt.bindString(8, userPinyin);
        }

        String userNameShort = entity.getUserNameShort();
        if (userNameShort != null) {
            stmt.bindString(9, userNameShort);
        }

        String userNameFirst = entity.getUserNameFirst();
        if (userNameFirst != null) {
            stmt.bindString(10, userNameFirst);
        }

        String userMobile = entity.getUserMobile();
        if (userMobile != null) {
            stmt.bindString(11, userMobile);
        }

        Integer friendStatus = entity.getFriendStatus();
        if (friendStatus != null) {
            stmt.bindLong(12, friendStatus);
        }

        Boolean isDel = entity.getIsDel();
        if (isDel != null) {
            // A Boolean becomes 1L or 0L, so true is stored as 1 and false as 0, while null stays
            // NULL.
            stmt.bindLong(13, isDel ? 1L: 0L);
        }

        Boolean isInput = entity.getIsInput();
        if (isInput != null) {
            stmt.bindLong(14, isInput ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the _id column at offset is read; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Contacts readEntity(Cursor cursor, int offset) {
        // All fourteen reads add offset, so the mapping still works when the CONTACTS columns
        // begin later in a wider cursor. Each NULL column gives null, and the two flag columns
        // give true for any nonzero value.
        Contacts entity = new Contacts( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userNickName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userIconPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userPinyin
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userNameShort
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userNameFirst
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userMobile
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // friendStatus
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isDel
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // isInput
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Contacts entity, int offset) {
        // Overwrites every field of an existing object, including setting null where a column is
        // NULL, so no value survives from before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserIconPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserPinyin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserNameShort(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserNameFirst(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserMobile(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFriendStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // getShort(...) != 0 turns the stored 1/0 back into true/false; a stored 5 would also read
        // as true.
        entity.setIsDel(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsInput(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Contacts entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity and uses it as the key. For
        // example, if an insert with a null id gets row 42, the entity's id becomes 42 and 42 is
        // returned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contacts entity) {
        // A null entity, or one not yet inserted with a null id, gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows Contacts rows to be changed and written back through the base
        // class's update path.
        return true;
    }

}
