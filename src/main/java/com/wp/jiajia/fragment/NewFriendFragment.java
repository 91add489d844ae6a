/*
 * Lists incoming friend requests from the local new-friend store. Each resume reloads the list,
 * deletes the stored new-message entry for key "0", and broadcasts "FriendNewMsg" so listeners can
 * refresh. Tapping a request opens the detail screen for that username.
 */
package com.wp.jiajia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.SetSecondAct;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.xmpp.dao.NewFriendDbHelper;
import com.wp.jiajia.xmpp.dao.NewMsgDbHelper;

/**
 * 新的朋友：收到的好友请求，点击查看资料并添加
 */
public class NewFriendFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ArrayAdapter<String> adapter;

    public static NewFriendFragment newInstance() {
        Bundle args = new Bundle();
        NewFriendFragment fragment = new NewFriendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_passwordupdate, container, false);
        new TitleUtil(getActivity()).title("新的朋友", view);
        ListView list = (ListView) view.findViewById(R.id.passwordup_list);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared before the reload so entries are not doubled on each resume.
        adapter.clear();
        adapter.addAll(NewFriendDbHelper.getInstance(getActivity()).getNewFriends());
        // 看过请求了: 通讯录的角标清零
        NewMsgDbHelper.getInstance(getActivity()).delNewMsg("0");
        getActivity().sendBroadcast(new Intent("FriendNewMsg"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), SetSecondAct.class);
        intent.putExtra("setsecond", 5);
        // The row text itself is passed as the username, so each stored entry must be the
        // requester's username.
        intent.putExtra("username", adapter.getItem(position));
        startActivity(intent);
    }
}
