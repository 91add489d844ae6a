/*
 * Reads the device's phone contacts through the ContentResolver, keeps names and numbers in two
 * parallel lists, shows them in a ListView and returns the tapped number to the caller. onCreate
 * fills the lists before creating the adapter, and MyListAdapter reads the outer lists directly.
 * Index i in mContactsName and mContactsNumber always refers to the same contact, because both are
 * appended together and a skipped row adds to neither. A row tap puts that index's number in the
 * "phone" extra with RESULT_OK and finishes.
 */
package com.wp.jiajia.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.jiajia.util.TitleUtil;

import java.util.ArrayList;

public class PhoneAdressActivity extends BaseActivity {
    Context mContext = null;
    private ArrayList<String> mContactsName = new ArrayList<String>();
    private ArrayList<String> mContactsNumber = new ArrayList<String>();
    ListView mListView = null;
    private TitleUtil titleUtil;

    /**
     * Column indices into PHONES_PROJECTION: 0 is DISPLAY_NAME and 1 is NUMBER, so they must
     * follow any reordering of that array.
     */
    private static final int PHONES_DISPLAY_NAME = 0;
    private static final int PHONES_NUMBER = 1;
    /**
     * The photo id and contact id columns are requested, but only the first two are read.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
    private MyListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_houseinfo);
        mContext = this;
        titleUtil=new TitleUtil(this);
        titleUtil.title("\u8054\u7cfb\u4eba");
        mListView = (ListView) findViewById(R.id.listview);
        /**得到手机通讯录联系人信息**/
        getPhoneContacts();
        /**初始化显示手机通讯录**/
        mAdapter = new MyListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // The row position is used directly as the list index, which holds because
                // getCount returns the size of the parallel lists.
                intent.putExtra("phone", mContactsNumber.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Appends to the lists without clearing them, so a second call would add every contact again.
     */
    private void getPhoneContacts() {
        ContentResolver resolver = mContext.getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
        // A null cursor leaves both lists empty, and the screen then shows no rows.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME);
                mContactsName.add(contactName);
                mContactsNumber.add(phoneNumber);
            }

            // The cursor is closed only after every row has been consumed.
            phoneCursor.close();
        }
    }

    private void getSIMContacts() {
        ContentResolver resolver = mContext.getContentResolver();
        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME);
                mContactsName.add(contactName);
                mContactsNumber.add(phoneNumber);
            }

            phoneCursor.close();
        }

    }

    class MyListAdapter extends BaseAdapter{
        public MyListAdapter(Context context){
            // Assigns the outer activity's mContext, which getView uses to inflate rows.
            mContext = context;
        }
        @Override
        public int getCount() {
            return mContactsName.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the boxed position itself rather than any contact data.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView mPhoneNumber = null;
            TextView mUserName = null;
            // For any valid position this condition is true, so each call inflates a fresh contart
            // row and looks up its two TextViews.
            if(convertView == null || position < mContactsNumber.size()){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.contart, null);

                mUserName = (TextView) convertView.findViewById(R.id.name);
                mPhoneNumber = (TextView) convertView.findViewById(R.id.moble);
            }
            // The provider can return a null display name; in that case the name view keeps the
            // layout's default text.
            if(mContactsName.get(position) != null){
                mUserName.setText(mContactsName.get(position));
            }
            mPhoneNumber.setText(mContactsNumber.get(position));
            return convertView;
        }
        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView check isEnabled for each row; BaseAdapter's
            // isEnabled returns true, so every row stays clickable.
            return false;
        }
    }
}
