/*
 * Builds the contacts list: three fixed entry rows followed by one row per friend. Friends come
 * from the XMPP roster's mutual list, or from the friend_db table when that list is null or empty.
 * The list reloads on every resume and on each "friendChange" broadcast. A tap on a fixed row
 * opens a service screen by index; a tap on a friend row opens that friend's detail screen.
 */
package com.wp.jiajia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.ServiceAct;
import com.wp.jiajia.activity.SetSecondAct;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.model.Friend;

import org.jivesoftware.smack.packet.RosterPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：新的朋友、群聊、添加好友，然后是好友列表
 */
public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String[] ROWS = {"新的朋友", "群聊", "添加好友"};
    private ArrayAdapter<String> adapter;
    private List<Friend> friends = new ArrayList<Friend>();
    /**
     * Registered when the view is created and unregistered when it is destroyed, so the pair must
     * stay in those two callbacks.
     */
    private FriendChangeReceiver receiver;

    public static ContactFragment newInstance() {
        Bundle args = new Bundle();
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        ListView listView = (ListView) view.findViewById(R.id.contact_list);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        receiver = new FriendChangeReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter("friendChange"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * 好友：xmpp花名册中双向好友，取不到时读 friend_db
     */
    private void initData() {
        // The roster result can be null, and the fallback below covers that case as well as an
        // empty list.
        friends = XmppConnection.getInstance().getFriendBothList();
        if (friends == null || friends.isEmpty()) {
            friends = new ArrayList<Friend>();
            Cursor cursor = new DateUtil(getActivity()).queryAll("friend_db");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only rows whose frienType column matches the roster's mutual type are kept;
                    // one-way entries are skipped.
                    if (RosterPacket.ItemType.both.toString().equals(cursor.getString(cursor.getColumnIndex("frienType")))) {
                        Friend friend = new Friend(cursor.getString(cursor.getColumnIndex("username")));
                        friend.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                        friends.add(friend);
                    }
                }
                cursor.close();
            }
        }
        // The adapter is rebuilt in the same order as the friends list, so row ROWS.length + i
        // shows friends.get(i).
        adapter.clear();
        adapter.addAll(ROWS);
        for (Friend friend : friends) {
            String nick = friend.getNickName();
            // A null or empty nickname falls back to the username.
            adapter.add(nick == null || nick.equals("") ? friend.getUsername() : nick);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        if (position < ROWS.length) {
            // 0 新的朋友，1 群聊，2 添加好友
            int[] pos = {2, 3, 5};
            intent = new Intent(getActivity(), ServiceAct.class);
            intent.putExtra("frag_pos", pos[position]);
        } else {
            intent = new Intent(getActivity(), SetSecondAct.class);
            intent.putExtra("setsecond", 5);
            // Friend rows come after the fixed rows, so position 3 is friends.get(0).
            intent.putExtra("username", friends.get(position - ROWS.length).getUsername());
        }
        startActivity(intent);
    }

    private class FriendChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
}
