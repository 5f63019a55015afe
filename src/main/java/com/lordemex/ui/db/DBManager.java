/*
 * Holds one shared DAO session for the local area database and builds an in-memory tree of areas
 * from it. initDB must run before initData, because initData reaches the tables only through
 * getDaoSession. On a background thread, initData reloads the area table from a bundled SQL script
 * when it looks incomplete, then caches every child list by parent id, fills empty pinyin fields
 * on city rows, seeds the whitelist and finally calls App.initCity.
 */
package com.lordemex.ui.db;

import android.database.sqlite.SQLiteDatabase;

import com.green.dao.Areas;
import com.green.dao.AreasDao;
import com.green.dao.DaoMaster;
import com.green.dao.DaoSession;
import com.lordemex.ui.app.App;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.utils.pinying.AssortPinyinList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private static DBManager instance;
    private String TAG = "[DBManager]";
    //全国地区 缓存map
    public static Map<String,List<Areas>> cacheList = new HashMap<>();

    public static List<String> whiteUrl = new ArrayList<>();

    public void initData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Counts level-1 areas whose parent id is "0"; fewer than 34 means the table
                    // is incomplete, so it is emptied and reloaded from the assets script.
                    int areaSize = DBManager.this.getDaoSession().getAreasDao().queryBuilder().where(AreasDao.Properties.Pid.eq("0"), AreasDao.Properties.Level.eq("1")).list().size();
                    XLog.d(TAG,"area sie : "+areaSize);
                    if(areaSize < 34){
                        DBManager.this.getDaoSession().getAreasDao().deleteAll();
                        DBManager.executeAssetsSQL(DBManager.this.getDaoSession().getDatabase(),"dbfile/areas.sql");
                    }
                    // Starts at root id "0", so the whole parent-to-children cache is built.
                    addressAllList("0");
                    List<Areas> areas = DBManager.getInstance().getDaoSession().getAreasDao().queryBuilder().where(AreasDao.Properties.Level.eq("2")).list();
                    XLog.d(TAG, "area city : " + areas.size());

                    // Only the first city's pinyin is checked; an empty value there means the
                    // columns were never filled, so every level-2 row is computed and updated one
                    // at a time.
                    if(areas.get(0).getPinyin().length() == 0){
                        for (Areas area : areas){
                            area.setPinyin(AssortPinyinList.getPinYin(area.getName()));
                            area.setNameFirst(AssortPinyinList.getFirstChar(area.getName()));
                            area.setPinyinFirst(AssortPinyinList.getPinyinChars(area.getName()));
                            DBManager.getInstance().getDaoSession().getAreasDao().update(area);
                        }
                    }

                    //初始化白名单
                    if(whiteUrl.size() == 0){
                        whiteUrl.add("shopstar.example");
                        whiteUrl.add("shopstar-dev.example");
                        whiteUrl.add("shopsing.example");
                        PreferencesUtil.putString("sp_url_white_url",App.getsInstance().getGson().toJson(whiteUrl));
                    }
                    App.getsInstance().initCity();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Depth-first walk: stores each non-empty child list under its parent id and recurses into
     * every child whose level is not 3, so level-3 areas are leaves and are never queried for
     * children.
     */
    private void addressAllList(String id){
        List<Areas> areaList = DBManager.getInstance().getDaoSession().getAreasDao().queryBuilder().where(AreasDao.Properties.Pid.eq(id)).orderAsc(AreasDao.Properties.Orders).list();
       if(areaList.size() > 0){
           cacheList.put(id,areaList);
       }
        for (Areas areas : areaList){
            if(areas.getLevel() != 3){
                addressAllList(areas.getId());
            }
        }
    }

    public DaoSession getDaoSession(){
        return daoSession;
    }

    /**
     * 执行assets中的sql
     *
     * @param db
     * @param sqlName
     *            assets下sql文件的相对路径
     * @return 执行成功返回true
     */
    public static boolean executeAssetsSQL(SQLiteDatabase db, String sqlName) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(App.getsInstance().getClass().getResourceAsStream("/assets/" + sqlName)));
            String line;
            String buffer = "";
                // Lines build up in buffer until one ends with a semicolon, and then the buffer
                // runs as a single statement; trailing text without a semicolon is never executed.
                while ((line = in.readLine()) != null) {
                    buffer += line;
                    if (line.trim().endsWith(";")) {
                        db.execSQL(buffer);
                        buffer = "";
                    }
                }
            // true means the whole script was read; an IOException is logged and the method
            // returns false, while errors thrown by execSQL are not caught here.
            return true;
        } catch (IOException e) {
            XLog.e("db-error", e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    XLog.e("db-error", e.toString());
                }
            }
        }
        return false;

    }

    /**
     * 初始化开发版数据库
     */
    public void initDB() {
        // db, daoMaster and daoSession stay null until this opens or creates the green-db
        // database.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(App.getsInstance(), "green-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * 单例模式
     *
     * @return 单例
     */
    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }
}
