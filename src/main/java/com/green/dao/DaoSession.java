/*
 * Builds one session over an SQLite database that holds the DAOs for Friends, Areas, Contacts,
 * NewFriend and Customer. The constructor copies each DAO's shared config, gives the copy an
 * identity scope of the requested type, creates the DAO from that copy, and registers it under its
 * entity class. Callers then reach each DAO through its getter, and clear() empties the five
 * identity scopes this session owns.
 */
package com.green.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; the five DAOs below are built from these copies, and
     * clear() reaches the same identity scopes through them.
     */
    private final DaoConfig friendsDaoConfig;
    private final DaoConfig areasDaoConfig;
    private final DaoConfig contactsDaoConfig;
    private final DaoConfig newFriendDaoConfig;
    private final DaoConfig customerDaoConfig;
    private final FriendsDao friendsDao;
    private final AreasDao areasDao;
    private final ContactsDao contactsDao;
    private final NewFriendDao newFriendDao;
    private final CustomerDao customerDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Passing the database to the base session comes first, before any DAO is created with
        // this session as its owner.
        super(db);

        // The config is cloned so that the identity scope set up on the next line belongs to this
        // session alone and leaves the map's shared config unchanged; a map without an entry for
        // the DAO class makes get return null and the clone call fail.
        friendsDaoConfig = daoConfigMap.get(FriendsDao.class).clone();
        friendsDaoConfig.initIdentityScope(type);

        areasDaoConfig = daoConfigMap.get(AreasDao.class).clone();
        areasDaoConfig.initIdentityScope(type);

        contactsDaoConfig = daoConfigMap.get(ContactsDao.class).clone();
        contactsDaoConfig.initIdentityScope(type);

        newFriendDaoConfig = daoConfigMap.get(NewFriendDao.class).clone();
        newFriendDaoConfig.initIdentityScope(type);

        customerDaoConfig = daoConfigMap.get(CustomerDao.class).clone();
        customerDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, since each DAO takes
        // its config at construction.
        friendsDao = new FriendsDao(friendsDaoConfig, this);
        areasDao = new AreasDao(areasDaoConfig, this);
        contactsDao = new ContactsDao(contactsDaoConfig, this);
        newFriendDao = new NewFriendDao(newFriendDaoConfig, this);
        customerDao = new CustomerDao(customerDaoConfig, this);

        // Registering maps each entity class to its DAO, which lets the base session handle
        // entity-typed operations for these five classes.
        registerDao(Friends.class, friendsDao);
        registerDao(Areas.class, areasDao);
        registerDao(Contacts.class, contactsDao);
        registerDao(NewFriend.class, newFriendDao);
        registerDao(Customer.class, customerDao);
    }

    /**
     * Empties the cached entity instances of all five identity scopes, so objects loaded
     * afterwards are read fresh rather than reused from the cache.
     */
    public void clear() {
        friendsDaoConfig.getIdentityScope().clear();
        areasDaoConfig.getIdentityScope().clear();
        contactsDaoConfig.getIdentityScope().clear();
        newFriendDaoConfig.getIdentityScope().clear();
        customerDaoConfig.getIdentityScope().clear();
    }

    public FriendsDao getFriendsDao() {
        return friendsDao;
    }

    public AreasDao getAreasDao() {
        return areasDao;
    }

    public ContactsDao getContactsDao() {
        return contactsDao;
    }

    public NewFriendDao getNewFriendDao() {
        return newFriendDao;
    }

    public CustomerDao getCustomerDao() {
        return customerDao;
    }

}
