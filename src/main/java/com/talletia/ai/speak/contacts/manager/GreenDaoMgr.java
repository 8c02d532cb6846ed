/*
 * Holds one greenDAO session over the "Contact.db" database, created on the first getInstance
 * call. The database is opened writable through DaoMaster.DevOpenHelper with the application
 * context, and getDaossion rebuilds the session if it is null.
 */
package com.talletia.ai.speak.contacts.manager;

import com.talletia.ai.speak.MyApplication;

import org.talletia.greendao.DaoMaster;
import org.talletia.greendao.DaoSession;

/**
 * 管理GreenDao
 * 创建数据库和生成Session以及dao
 */
public class GreenDaoMgr {
    private DaoSession mDaoSession;
    public static GreenDaoMgr mInstance;

    private GreenDaoMgr(){
        initGreendao();
    }

    /**
     * The instance is created lazily on first call and reused afterwards.
     */
    public static GreenDaoMgr getInstance(){
        if(mInstance == null){
            mInstance = new GreenDaoMgr();
        }
        return mInstance;
    }

    private void initGreendao(){
        DaoMaster.DevOpenHelper DaoHelper = new DaoMaster.DevOpenHelper(MyApplication.getInstance(),"Contact.db");
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getWritableDb());
        mDaoSession = daoMaster.newSession();
    }

    public DaoSession getDaossion(){
        if(mDaoSession == null){
            initGreendao();
        }

        return mDaoSession;
    }
}
