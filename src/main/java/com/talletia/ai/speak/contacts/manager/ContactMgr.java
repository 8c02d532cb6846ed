/*
 * Stores and reads contacts with their phone numbers through greenDAO, converting between the
 * app's Contact/ContactTel entities and the database beans. insertContact replaces the stored
 * table: it deletes every contact row and every number, then inserts each contact and links its
 * numbers to the new row id. queryContact loads every stored contact and copies its name, nickname
 * and numbers back into new app entities.
 */
package com.talletia.ai.speak.contacts.manager;

import com.talletia.ai.speak.entity.Contact;
import com.talletia.ai.speak.entity.ContactTel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.talletia.greendao.ContactDao;
import org.talletia.greendao.ContactTelDao;
import org.talletia.greendao.DaoSession;

/**
 * 数据库操作类
 * 对应Contact数据表的curd
 */
public class ContactMgr {
    private static final String TAG = ContactMgr.class.getSimpleName();
    private DaoSession mDaoSession;
    private ContactDao mContactDao;
    private ContactTelDao mContactTelDao;

    /**
     * Both DAOs come from the one session passed in, so writes to contacts and numbers go through
     * the same session.
     */
    public ContactMgr(DaoSession daoSession) {
        this.mDaoSession = daoSession;
        mContactDao = mDaoSession.getContactDao();
        mContactTelDao = mDaoSession.getContactTelDao();
    }

    public void insertContact(List<Contact> list){
        insert(list);
    }

    //插入之前清除所有联系人
    private void insert(List<Contact> infos) {
        // Existing contacts are deleted row by row before all numbers are cleared in one call, so
        // nothing from an earlier insert remains.
        QueryBuilder<org.talletia.greendao.Bean.Contact> contactQurey = mContactDao.queryBuilder();
        List<org.talletia.greendao.Bean.Contact> infoMetaList = contactQurey.list();
        for(org.talletia.greendao.Bean.Contact meta: infoMetaList) {
            mContactDao.delete(meta);
        }
        mContactTelDao.deleteAll();
        for(Contact contactInfo : infos) {
            org.talletia.greendao.Bean.Contact infoMeta = new org.talletia.greendao.Bean.Contact();
            infoMeta.setName(contactInfo.getName());
            infoMeta.setNickname(contactInfo.getNickname());

            long insertId = mContactDao.insert(infoMeta);
            // A contact whose insert returns a negative id gets no numbers stored.
            if(insertId < 0) {
                continue;
            }

            insertTel(contactInfo.getTels(), insertId);
        }
    }

    /**
     * Each number row stores the owning contact's row id in customId, which is how numbers are
     * tied to their contact.
     */
    private void insertTel(List<ContactTel> tels, long userId){
        for(ContactTel contactTel : tels){
            org.talletia.greendao.Bean.ContactTel telMeta = new org.talletia.greendao.Bean.ContactTel();
            telMeta.setCustomId(userId);
            telMeta.setNumber(contactTel.getNumber());
            mContactTelDao.insert(telMeta);
        }
    }

    //返回所有的联系人
    public List<Contact> queryContact(){
        return converContact(queryContactFromDao());
    }

    private List<org.talletia.greendao.Bean.Contact> queryContactFromDao(){
        QueryBuilder<org.talletia.greendao.Bean.Contact> contactQurey = mContactDao.queryBuilder();
        List<org.talletia.greendao.Bean.Contact> infoList = contactQurey.list();
        return infoList;
    }

    /**
     * Only name, nickname and number are copied; other fields of the app entity stay at their
     * defaults.
     */
    private List<Contact> converContact(List<org.talletia.greendao.Bean.Contact> contacts){
        List<Contact> contactsInfo = new ArrayList<>();
        for(org.talletia.greendao.Bean.Contact contact : contacts){
            Contact tempContact = new Contact();
            tempContact.setName(contact.getName());
            tempContact.setNickname(contact.getNickname());

            List<ContactTel> contactTels = new ArrayList<>();
            for(org.talletia.greendao.Bean.ContactTel contactTel : contact.getTels()){
                ContactTel tempContactTel = new ContactTel();
                tempContactTel.setNumber(contactTel.getNumber());
                contactTels.add(tempContactTel);
            }
            tempContact.setTels(contactTels);
            contactsInfo.add(tempContact);
        }
        return contactsInfo;
    }
}
