/*
 * Reads the device's contacts from the contacts provider on a background thread and publishes them
 * on EventBus. doInBackground lists raw contact rows, then for each distinct contact id queries
 * its data rows, collecting phone numbers, the name and the nickname into one Contact.
 * onPostExecute splits contacts with several numbers into one entry per number and posts the list,
 * which AsyContactsActivity receives. A read that throws an Exception yields null, and nothing is
 * posted.
 */
package com.talletia.ai.speak.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.entity.Contact;
import com.talletia.ai.speak.entity.ContactTel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ContactLoadAsyncTask extends AsyncTask<Void,Void,List<Contact>> {
    private static final String TAG = ContactLoadAsyncTask.class.getSimpleName();

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected List<Contact> doInBackground(Void... params) {
        List<Contact> mlstContacts = new ArrayList<>();
        Cursor phoneCursor = null;
        try {
            ContentResolver cResolver = MyApplication.getInstance().getContentResolver();
            String[] projection=new String[]{"contact_id"};
            // One data query per contact. Further raw contact rows of the same contact are skipped.
            phoneCursor = cResolver.query(Uri.parse("content://com.android.contacts/raw_contacts"), projection, null, null, null);
            Set<String> seenIds = new HashSet<>();
            while (phoneCursor.moveToNext()){
                //得到联系人ID
                String contacts_id = phoneCursor.getString(0);
                // Empty ids are skipped, and Set.add returns false for an id already seen, which
                // skips the repeat.
                if(TextUtils.isEmpty(contacts_id) || !seenIds.add(contacts_id)){
                    continue;
                }
                Cursor rawPhoneCursor = cResolver.query(Uri.parse("content://com.android.contacts/data"),
                        new String[]{"data1", "data2", "data3", "data5", "data6", "mimetype"},
                        "contact_id=?", new String[]{contacts_id}, null);
                // A null cursor means the query returned nothing usable, and that contact is left
                // out.
                if(rawPhoneCursor!=null){
                    Contact contact = new Contact();
                    List<ContactTel> tels = new ArrayList<>();
                    while (rawPhoneCursor.moveToNext()) {
                        // 号码或名称，取决于数据类型
                        String number = rawPhoneCursor.getString(0);
                        // 数据类型
                        String mimetype = rawPhoneCursor.getString(5);
                        // The data1 column holds the number for phone rows, the display name for
                        // name rows and the nickname for nickname rows, depending on mimetype.
                        if("vnd.android.cursor.item/phone_v2".equals(mimetype)){
                            ContactTel contactTel = new ContactTel();
                            contactTel.setNumber(number);
                            tels.add(contactTel);
                        } else if("vnd.android.cursor.item/name".equals(mimetype)){
                            contact.setName(number);
                        } else if("vnd.android.cursor.item/nickname".equals(mimetype)){
                            contact.setNickname(number);
                        }
                    }
                    rawPhoneCursor.close();
                    contact.setTels(tels);
                    // Contacts without numbers are still added here; the activity's filledData
                    // drops them later.
                    mlstContacts.add(contact);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "contact load failed", e);
            // Returning null makes onPostExecute post nothing, so the list already shown stays.
            mlstContacts = null;
        } catch (Throwable e) {
            // 其他错误时返回已读取的联系人
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return mlstContacts;
    }


    @Override
    protected void onProgressUpdate(Void... values) {

    }
    @Override
    protected void onPostExecute(List<Contact> mlstContacts) {
        // A null result means the load failed, and subscribers keep what they have.
        if (mlstContacts == null) {
            return;
        }
        processContact(mlstContacts);
        Log.i(TAG, "result size: " + mlstContacts.size());
        EventBus.getDefault().post(mlstContacts);
    }

    /**
     * Rewrites the list in place: a contact with two numbers becomes two Contacts with the same
     * name and one number each, without the nickname, while contacts with zero or one number are
     * kept as they are.
     */
    private void processContact(List<Contact> mlstContacts){
        List<Contact> templist = new ArrayList<>();
        for(int i = 0; i < mlstContacts.size();i++){
            Contact contact = mlstContacts.get(i);
            String name = contact.getName();
            List<ContactTel> tels = contact.getTels();
            if(tels.size() > 1){
                for(ContactTel tel : tels){
                    Contact temp = new Contact();
                    temp.setName(name);
                    List<ContactTel> temptels = new ArrayList<>();
                    temptels.add(tel);
                    temp.setTels(temptels);
                    templist.add(temp);
                }
            } else {
                templist.add(contact);
            }
        }
        mlstContacts.clear();
        mlstContacts.addAll(templist);
    }
}
