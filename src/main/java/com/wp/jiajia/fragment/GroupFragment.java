/*
 * Shows the group chats the logged-in account belongs to. After the enter animation ends, it posts
 * a signed request for the account's room list. Each returned room is stored as a row in the local
 * friend table, and the list view is filled with the rooms. The parsed rooms are kept in the
 * groups field, so item clicks index into the same list the adapter was filled from. Tapping a
 * room opens the chat screen and closes the hosting activity.
 */
package com.wp.jiajia.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wp.jiajia.activity.ChatActivity;
import com.wp.jiajia.activity.MainActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.GroupAdapter;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.model.ChatRoom;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.constant.MyApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.RosterPacket;

public class GroupFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private LinearLayout emptyView;
    private TitleUtil titleUtil;
    private Context context;
    private String jidname;
    private DateUtil dateUtil;
    /**
     * Replaced as a whole by the parsed response in mucGet; onItemClick reads positions from it,
     * so it must stay the same list that was handed to the adapter.
     */
    private List<ChatRoom> groups = new ArrayList<>();
    private GroupAdapter adapter;

    public static GroupFragment newInstance() {
        Bundle args = new Bundle();
        GroupFragment fragment = new GroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies the passwordup_list and emptyView ids that initView looks up.
        View view = inflater.inflate(R.layout.activity_passwordupdate, container, false);
        initView(view);
        context = this.getActivity();
        titleUtil = new TitleUtil(getActivity());
        titleUtil.title("群聊", view);
        // The response callback needs dateUtil to store each room, and it is created here, before
        // onEnterAnimationEnd can send the request.
        dateUtil = new DateUtil(context);

        return view;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The request waits until the enter animation finishes; jidname was built in initView
        // during onCreateView, so it is already set here.
        mucGet(jidname);


    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.passwordup_list);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        listView.setOnItemClickListener(this);
        // With the empty view registered, the list shows emptyView until an adapter with rows is
        // set.
        listView.setEmptyView(emptyView);
        // Full JID of the current account: an account code of 1001 gives 1001@ followed by the IM
        // host constant, and this is the jid sent to the room-list request.
        jidname = MainActivity.accountCode + "@" + Constract.IM_HOST;

    }

    /**
     * Sends the jid with a timestamp, the saved token and an MD5 signature, and on success
     * replaces groups with the returned rooms, caches them and rebinds the list.
     */
    public void mucGet(String user) {
        String url = "http://" + Constract.SERVER_HOST + ":9090/plugins/mucplugin/getMucList";
        Context context = MyApplication.getInstance().getBaseContext();
        Map<String, String> info = new HashMap<>();
        info.put("jid", user);
        String timestamp = Long.toString(System.currentTimeMillis());
        ParceSend<Object> parceSend = new ParceSend<>();
        parceSend.setData(info);
        // The signature input is the JSON of the data map, the timestamp and the token joined with
        // '&', followed by a fixed suffix; its MD5 is upper-cased, and the same timestamp and
        // token are then set on the packet.
        String key = new String(new Gson().toJson(info) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "SIGN_SECRET_PLACEHOLDER");
        parceSend.setSign(Decodeutils.MD5(key).toUpperCase());
        parceSend.setTimestamp(timestamp);
        parceSend.setToken(PreferencesUtils.getString(context, "token"));

        HttpRequest.post(url, RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                super.onSuccess(packet);
                Gson gson = new Gson();
                // packet.getData() is serialized back to JSON and parsed again with a TypeToken,
                // so that Gson builds ChatRoom objects rather than generic maps.
                String json = gson.toJson(packet.getData());
                Type listType = new TypeToken<ArrayList<ChatRoom>>() {
                }.getType();
                groups = gson.fromJson(json, listType);
                // Each room is written to friend_db for the current login name. The room name
                // reduced by XmppConnection.getUsername becomes the username, the natural name
                // becomes the nickname, and the friend type is the roster type from. The head name
                // is the username plus png, so room1 gives room1png.
                for (ChatRoom chatRoom : groups) {
                    String username = XmppConnection.getUsername(chatRoom.getName());
                    String nickName = chatRoom.getNaturalName();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("loginname", MainActivity.loginName);
                    contentValues.put("username", username);
                    contentValues.put("nickName", nickName);
                    contentValues.put("userHead", username + "png");
                    contentValues.put("frienType", RosterPacket.ItemType.from.toString());
                    dateUtil.insert("friend_db", contentValues);
                }

                // A new adapter is built on each response, so a repeated call replaces the shown
                // rows instead of appending to them.
                adapter = new GroupAdapter(MyApplication.getInstance());
                adapter.addAll(groups);
                listView.setAdapter(adapter);
            }

            @Override
            public void onResponse(int statusCode) {
                super.onResponse(statusCode);
            }

            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftBtn) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // position indexes groups directly, which matches the rows because the adapter was filled
        // from that same list.
        intent.putExtra("chatName", groups.get(position).getName());
        intent.putExtra("chatNickName", groups.get(position).getNaturalName());
        // ChatActivity receives the room's full name, its natural name and chatType 1, and the
        // hosting activity is finished right after.
        intent.putExtra("chatType", 1);
        startActivity(intent);
        getActivity().finish();

    }
}
