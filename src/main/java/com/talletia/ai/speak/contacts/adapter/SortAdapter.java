/*
 * Adapts a list of Contact entries to a RecyclerView of name/number rows with a select toggle, and
 * keeps the set of selected contacts. Contacts saved as a JSON array under the "contact"
 * preference key are read at construction and on each updateList, turned into sorted contacts, and
 * used to preselect matching rows the first time each is bound. Binding, row clicks and selectAll
 * all update mLstselected and report changes through the OnItemClickListener. The section helpers
 * map positions to index letters and back for a letter index bar.
 */
package com.talletia.ai.speak.contacts.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.entity.Contact;
import com.talletia.ai.speak.entity.ContactTel;
import com.talletia.ai.speak.utils.PinyinComparator;
import com.talletia.ai.speak.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {
    private static final String TAG = SortAdapter.class.getSimpleName();
    /**
     * Rows currently shown, replaced wholesale by updateList.
     */
    private List<Contact> mData = new ArrayList<>();
    /**
     * Contacts the user has selected; it survives updateList, so a selection carries over when the
     * shown list changes.
     */
    private List<Contact> mLstselected = new ArrayList<>();
    /**
     * Contacts parsed from the saved preference, rebuilt by initLocalData; membership checks
     * against it rely on Contact.equals.
     */
    private List<Contact> mlstContacts = new ArrayList<>();
    /**
     * Contacts whose saved preselection has already been applied (or overridden by selectAll), so
     * it is not reapplied on later binds.
     */
    private List<Contact> mSavedApplied = new ArrayList<>();
    private LayoutInflater mInflater;
    private int mType;

    public static final int TYPE_IMG = 0;
    public static final int TYPE_BTN = 1;

    public SortAdapter(Context context, List<Contact> data, int type) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mType = type;
        initLocalData();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (TYPE_BTN == mType) {
            view = mInflater.inflate(R.layout.item_name, parent, false);
        } else {
            view = mInflater.inflate(R.layout.item_contact, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Contact contact = mData.get(position);
        holder.tvName.setText(contact.getName());

        // Each bound contact must carry at least one number; only the first is shown.
        holder.tvNumber.setText(contact.getTels().get(0).getNumber());

        if (mlstContacts.contains(contact)) {
            Log.i(TAG, "1 contains");
            // A saved contact is added and reported to the listener once; later binds keep
            // whatever state mLstselected holds.
            if (!mSavedApplied.contains(contact)) {
                mSavedApplied.add(contact);
                if (!mLstselected.contains(contact)) {
                    mLstselected.add(contact);
                    // The listener is told about a preselection during binding, not only on
                    // clicks.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(true, contact);
                    }
                }
            }
            contact.setSelect(mLstselected.contains(contact));
        } else {
            // Contacts not in the saved list take their state from mLstselected and report it on
            // every bind.
            contact.setSelect(mLstselected.contains(contact));
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(contact.isSelect(), contact);
            }
        }
        // Layouts without check_layout have no toggle, so the click handler and icon are skipped.
        if (holder.rlyName != null) {
            holder.rlyName.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The toggle flips the contact's own select flag, the icon and mLstselected
                    // together, then reports the new state.
                    if (!contact.isSelect()) {
                        contact.setSelect(true);
                        holder.imgName.setBackgroundResource(R.mipmap.btn_select_press);
                        if (!mLstselected.contains(contact)) {
                            mLstselected.add(contact);
                        }
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(true, contact);
                        }
                    } else {
                        contact.setSelect(false);
                        holder.imgName.setBackgroundResource(R.mipmap.btn_select_normal);
                        mLstselected.remove(contact);
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(false, contact);
                        }
                    }
                }
            });

            // The icon is set on every bind because recycled holders may still show the previous
            // row's state.
            if (contact.isSelect()) {
                holder.imgName.setBackgroundResource(R.mipmap.btn_select_press);
            } else {
                holder.imgName.setBackgroundResource(R.mipmap.btn_select_normal);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvNumber;
        RelativeLayout rlyName;
        ImageView imgName;
        LinearLayout ll_hidden;
        public LinearLayout ll_item;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            rlyName = (RelativeLayout) view.findViewById(R.id.check_layout);
            imgName = (ImageView) view.findViewById(R.id.contact_btn);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            ll_hidden = (LinearLayout) view.findViewById(R.id.ll_hidden);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<Contact> getSelected() {
        // Returns the adapter's own list rather than a copy, so callers see later changes and
        // their edits change the selection.
        return this.mLstselected;
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(boolean isSelect, Contact contact);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Re-reads the saved contacts too; selections and the applied-preselection record are kept.
     */
    public void updateList(List<Contact> newlist) {
        this.mData = newlist;
        initLocalData();
        notifyDataSetChanged();
    }

    // 根据ListView的当前位置获取分类的首字母的Char ASCII值
    public int getSectionForPosition(int position) {
        // Returns the first index letter as a char code without upper-casing, e.g. letters "B"
        // gives 66 and "#" gives 35.
        return mData.get(position).getLetters().charAt(0);
    }

    // 根据分类的首字母的Char ASCII值获取其第一次出现该首字母的位置
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose upper-cased index letter equals section, or
        // -1 when none does.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mData.get(i).getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    private void initLocalData() {
        Log.i(TAG, "initData");
        mlstContacts.clear();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        // An absent key or an empty string skips parsing and leaves mlstContacts empty.
        String str = pref.getString("contact", "");
        Log.i(TAG, "str: " + str);
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each JSON object needs "nickname" and "phoneNo"; the nickname becomes the
                    // contact's name and the phone a single number.
                    com.talletia.ai.speak.entity.Contact contact = new com.talletia.ai.speak.entity.Contact();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("nickname");
                    contact.setName(name);
                    String tel = jsonObject.getString("phoneNo");
                    Log.i(TAG, "tel: " + tel);
                    ContactTel contactTel = new ContactTel();
                    ArrayList<ContactTel> tels = new ArrayList<>();
                    contactTel.setNumber(tel);
                    tels.add(contactTel);
                    contact.setTels(tels);
                    mlstContacts.add(contact);
                }
            } catch (JSONException e) {
                // On a parse error the loop stops, but contacts parsed before the bad entry are
                // kept and still sorted below.
                e.printStackTrace();
            }
            // filledData returns a new list, so mlstContacts is replaced rather than edited in
            // place.
            mlstContacts = filledData(mlstContacts);
            Collections.sort(mlstContacts, new PinyinComparator());
            Log.w(TAG, "contact size: " + mlstContacts.size());
            if (mlstContacts.isEmpty()) {
            }
        }
    }

    /**
     * Builds new Contact objects with name, index letter and numbers only; the nickname and select
     * flag are not copied.
     */
    private List<Contact> filledData(List<com.talletia.ai.speak.entity.Contact> date) {
        List<Contact> mSortList = new ArrayList<>();
        for (int i = 0; i < date.size(); i++) {
            Contact sortModel = new Contact();
            String name = date.get(i).getName();
            // The nickname is used when the name is empty; an entry with neither is dropped.
            if (TextUtils.isEmpty(name)) {
                name = date.get(i).getNickname();
            }
            sortModel.setName(name);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            //汉字转换成拼音
            String sortString = PinyinUtils.getPingYin(name).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setLetters(sortString.toUpperCase());
            } else {
                // Anything outside A–Z, such as a leading digit, is filed under "#".
                sortModel.setLetters("#");
            }
            sortModel.setTels(date.get(i).getTels());
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    // 全选
    public void selectAll(boolean isSelect) {
        int len = mData.size();
        for (int i = 0; i < len; i++) {
            com.talletia.ai.speak.entity.Contact contact = mData.get(i);
            contact.setSelect(isSelect);
            // Marking every row as applied stops a later bind from reselecting saved contacts
            // after a select-all or clear.
            if (!mSavedApplied.contains(contact)) {
                mSavedApplied.add(contact);
            }
            if (isSelect) {
                if (!mLstselected.contains(contact)) {
                    mLstselected.add(contact);
                }
            } else {
                mLstselected.remove(contact);
            }
        }
        // Rebinding then reports each non-saved row's new state to the listener from
        // onBindViewHolder.
        notifyDataSetChanged();
    }
}
