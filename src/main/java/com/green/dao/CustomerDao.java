/*
 * Maps Customer objects to rows of the SQLite table CUSTOMER through greenDAO's AbstractDao, keyed
 * by a Long rowid in the _id column. createTable and dropTable manage the table's existence.
 * bindValues flattens a Customer into the 22 parameters of an insert or update statement, and the
 * two readEntity methods rebuild or refill a Customer from a cursor. updateKeyAfterInsert then
 * copies the new rowid into the object. Every column index in the file follows the Properties
 * ordinals, so the ordinals, CREATE TABLE, bind indexes and cursor offsets have to stay in step.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CUSTOMER" (greenDAO 2 generated style).
 */
public class CustomerDao extends AbstractDao<Customer, Long> {

    /**
     * Same name as the quoted identifier used in the SQL below.
     */
    public static final String TABLENAME = "CUSTOMER";

    /**
     * Properties of entity Customer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, type, field name, key flag and column name. Only Id is a
         * key, and its column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property NameFirst = new Property(3, String.class, "nameFirst", false, "NAME_FIRST");
        public final static Property NameShort = new Property(4, String.class, "nameShort", false, "NAME_SHORT");
        public final static Property Mobile = new Property(5, String.class, "mobile", false, "MOBILE");
        public final static Property Img = new Property(6, String.class, "img", false, "IMG");
        /**
         * GROUP is an SQL keyword. The column still works because every identifier in the CREATE
         * and DROP statements is double-quoted.
         */
        public final static Property Group = new Property(7, Integer.class, "group", false, "GROUP");
        public final static Property Sex = new Property(8, Integer.class, "sex", false, "SEX");
        public final static Property Age = new Property(9, String.class, "age", false, "AGE");
        public final static Property Birthday = new Property(10, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Card_type = new Property(11, String.class, "card_type", false, "CARD_TYPE");
        public final static Property Id_card = new Property(12, String.class, "id_card", false, "ID_CARD");
        public final static Property Email = new Property(13, String.class, "email", false, "EMAIL");
        public final static Property Province = new Property(14, String.class, "province", false, "PROVINCE");
        public final static Property Address = new Property(15, String.class, "address", false, "ADDRESS");
        public final static Property Remarks = new Property(16, String.class, "remarks", false, "REMARKS");
        public final static Property Source = new Property(17, String.class, "source", false, "SOURCE");
        public final static Property Is_policy = new Property(18, Integer.class, "is_policy", false, "IS_POLICY");
        public final static Property Cus_type = new Property(19, String.class, "cus_type", false, "CUS_TYPE");
        public final static Property Follow_status = new Property(20, String.class, "follow_status", false, "FOLLOW_STATUS");
        /**
         * The only Boolean property; it maps to an INTEGER column holding 1 or 0.
         */
        public final static Property IsDel = new Property(21, Boolean.class, "isDel", false, "IS_DEL");
    }

    /**
     * The second constructor also hands the DaoSession to AbstractDao.
     */
    public CustomerDao(DaoConfig config) {
        super(config);
    }

    public CustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so calling this on a database that already has
        // CUSTOMER does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert with a null id gets a
        // generated key. The double quotes around every name are what let "GROUP" be used as a
        // column name.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOMER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"NAME\" TEXT," + // 2: name
                "\"NAME_FIRST\" TEXT," + // 3: nameFirst
                "\"NAME_SHORT\" TEXT," + // 4: nameShort
                "\"MOBILE\" TEXT," + // 5: mobile
                "\"IMG\" TEXT," + // 6: img
                "\"GROUP\" INTEGER," + // 7: group
                "\"SEX\" INTEGER," + // 8: sex
                "\"AGE\" TEXT," + // 9: age
                "\"BIRTHDAY\" TEXT," + // 10: birthday
                "\"CARD_TYPE\" TEXT," + // 11: card_type
                "\"ID_CARD\" TEXT," + // 12: id_card
                "\"EMAIL\" TEXT," + // 13: email
                "\"PROVINCE\" TEXT," + // 14: province
                "\"ADDRESS\" TEXT," + // 15: address
                "\"REMARKS\" TEXT," + // 16: remarks
                "\"SOURCE\" TEXT," + // 17: source
                "\"IS_POLICY\" INTEGER," + // 18: is_policy
                "\"CUS_TYPE\" TEXT," + // 19: cus_type
                "\"FOLLOW_STATUS\" TEXT," + // 20: follow_status
                "\"IS_DEL\" INTEGER);"); // 21: isDel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing CUSTOMER table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOMER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Customer entity) {
        // Null fields below are skipped rather than bound. Clearing first makes them NULL instead
        // of whatever the reused statement held for the last Customer.
        stmt.clearBindings();

        // Each bind index is the Property ordinal plus one. For example, id (0) binds at 1, mobile
        // (5) at 6 and isDel (21) at 22.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String nameFirst = entity.getNameFirst();
        if (nameFirst != null) {
            stmt.bindString(4, nameFirst);
        }

        String nameShort = entity.getNameShort();
        if (nameShort != null) {
            stmt.bindString(5, nameShort);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(7, img);
        }

        // Integer fields unbox and widen to long for bindLong; a null group leaves parameter 8 as
        // NULL.
        Integer group = entity.getGroup();
        if (group != null) {
            stmt.bindLong(8, group);
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(9, sex);
        }

        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(10, age);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(11, birthday);
        }

        String card_type = entity.getCard_type();
        if (card_type != null) {
            stmt.bindString(12, card_type);
        }

        String id_card = entity.getId_card();
        if (id_card != null) {
            stmt.bindString(13, id_card);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(14, email);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(15, province);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(16, address);
        }

        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(17, remarks);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(18, source);
        }

        Integer is_policy = entity.getIs_policy();
        if (is_policy != null) {
            stmt.bindLong(19, is_policy);
        }

        String cus_type = entity.getCus_type();
        if (cus_type != null) {
            stmt.bindString(20, cus_type);
        }

        String follow_status = entity.getFollow_status();
        if (follow_status != null) {
            stmt.bindString(21, follow_status);
        }

        Boolean isDel = entity.getIsDel();
        if (isDel != null) {
            // true is stored as 1 and false as 0; a null isDel leaves IS_DEL NULL.
            stmt.bindLong(22, isDel ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id at offset, and gives null instead of 0 when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Customer readEntity(Cursor cursor, int offset) {
        // Every index is offset plus the ordinal, so with offset 0 the name comes from column 2
        // and isDel from column 21. A NULL column becomes null. The order of arguments must match
        // the Customer constructor's parameter list exactly.
        Customer entity = new Customer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nameFirst
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nameShort
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mobile
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // img
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // group
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sex
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // age
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // birthday
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // card_type
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // id_card
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // email
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // province
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // address
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // remarks
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // source
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // is_policy
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // cus_type
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // follow_status
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0 // isDel
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Customer entity, int offset) {
        // Refills an existing Customer with the same mapping as above. Each field is overwritten,
        // with null for NULL columns. isCb is not a column and is left as it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNameFirst(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNameShort(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroup(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSex(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAge(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBirthday(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCard_type(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setId_card(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEmail(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setProvince(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAddress(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRemarks(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSource(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIs_policy(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setCus_type(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFollow_status(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // Any nonzero IS_DEL reads as true; NULL reads as null, not false.
        entity.setIsDel(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Customer entity, long rowId) {
        // Stores the rowid SQLite assigned in the entity and returns it as the key. For example, a
        // Customer inserted with a null id that lands in row 7 comes back with id 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Customer entity) {
        // Returns null for a null entity and for a Customer that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets Customer rows be changed and written back through the base class's update
        // path.
        return true;
    }

}
