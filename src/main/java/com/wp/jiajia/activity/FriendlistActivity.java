/*
 * Lets the user pick among mutual friends and then, according to the "msgint" extra, forwards a
 * text or file to each pick (1), opens a chat or creates a group room (2), or returns the new
 * picks to the caller (any other value). initData builds the list from the local friend_db table,
 * falls back to the XMPP roster, and seeds a position-to-checked map that pre-checks anyone named
 * in "listauthor". Row taps write into DoorAdapter.isSelected, and submit reads selections back by
 * list position, so friends and the map must stay index-aligned. Addmember separately posts a
 * signed member-add request to the chat server and closes the shared progress dialog on success.
 */
package com.wp.jiajia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wp.jiajia.adapter.DoorAdapter;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.model.Addmem;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.FileUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.model.Friend;
import com.wp.jiajia.xmpp.util.ImageUtil;
import com.wp.jiajia.xmpp.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket;

public class FriendlistActivity extends BaseActivity implements View.OnClickListener {
    private ListView friend_list;
    private TextView headView;
    private ImageButton back;
    private Button submit;
    private DoorAdapter doorAdapter;
    public List<Friend> friends = new ArrayList<>();
    public ArrayList<String> listname = new ArrayList<>();
    /**
     * Filled in mode 2 with the nickname and username of each pick, in the same order; static, and
     * cleared in onCreate so they hold only this screen's picks.
     */
    public static ArrayList<String> listnickname = new ArrayList<>();
    public static ArrayList<String> listjid = new ArrayList<>();
    private List<String> authors = new ArrayList<>();
    /**
     * Keyed by position in friends, with keys 0 to size-1; at submit it is replaced by the
     * adapter's map.
     */
    private static HashMap<Integer, Boolean> isselected;
    private static String accountCode;
    /**
     * The user's own full id, accountCode@SERVER_HOST, passed as the owner when a group room is
     * created.
     */
    private static String jidname;
    private Context context;
    /**
     * Shown while a group is created; closed by the 3 s timer or by Addmember's success callback,
     * whichever runs first.
     */
    private static ProgressDialog dialog;
    private String name, textmsg = "";
    /**
     * Defaults to 0 when the extra is absent, which leads to the branch that returns picks to the
     * caller.
     */
    private int mode = 0;
    private DateUtil dateUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choise_assets);
        context = this;
        textmsg = getIntent().getStringExtra("textmsg");
        mode = getIntent().getIntExtra("msgint", 0);
        authors = getIntent().getStringArrayListExtra("listauthor");
        dateUtil = new DateUtil(this);
        listnickname.clear(); // 静态列表，清掉上次选的好友
        listjid.clear();
        initView();
        initData();
    }

    private void initView() {
        headView = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.back);
        submit = (Button) findViewById(R.id.submit);
        friend_list = (ListView) findViewById(R.id.listView);
        headView.setText("选择好友");
        back.setOnClickListener(this);
        accountCode = PreferencesUtils.getString(getBaseContext(), "accountCode");
        jidname = accountCode + "@" + Constract.SERVER_HOST;
        submit.setOnClickListener(this);
        friend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on DoorAdapter keeping its ViewHolder in each row's tag; the toggled
                // state is stored under the same position that submit later reads.
                DoorAdapter.ViewHolder holder = (DoorAdapter.ViewHolder) view.getTag();
                holder.check_door.toggle();
                DoorAdapter.isSelected.put(position, holder.check_door.isChecked());
            }
        });
    }

    /**
     * Init data.
     * <p>
     * Loads the mutual friends (from the DB or the XMPP roster) and sets the adapter.
     */
    public void initData() {
        Cursor cursor = dateUtil.queryAll("friend_db");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Friend friend = new Friend();
                // Only rows whose frienType equals the roster type "both", meaning a mutual
                // subscription, are kept.
                if (cursor.getString(cursor.getColumnIndex("frienType")).equals(RosterPacket.ItemType.both.toString())) {
                    friend.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    friend.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                    friend.setUserHead(cursor.getString(cursor.getColumnIndex("userHead")));
                    friends.add(friend);
                }
            }
            cursor.close();
            // The roster is consulted only when the table exists but yields no mutual friends.
            if (friends.isEmpty()) {
                friends = XmppConnection.getInstance().getFriendBothList();
            }
        } else
            friends = XmppConnection.getInstance().getFriendBothList();
        if (friends == null) { // 聊天服务器还没连上
            friends = new ArrayList<>();
        }
        isselected = new HashMap<>();
        // Example: friends [a, b, c] with authors [b] gives {0: false, 1: true, 2: false}, so b
        // appears pre-checked.
        for (int i = 0; i < friends.size(); i++) {
            if (authors != null) {
                if (authors.contains(friends.get(i).getUsername())) {
                    isselected.put(i, true);
                } else {
                    isselected.put(i, false);
                }
            } else {
                isselected.put(i, false);
            }
        }
        doorAdapter = new DoorAdapter(FriendlistActivity.this, friends, isselected);
        friend_list.setAdapter(doorAdapter);
        friend_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                isselected = DoorAdapter.getIsSelected();
                // The loop uses the map's size and indexes friends with it, which holds because
                // initData created one key per friend.
                for (int j = 0; j < isselected.size(); j++) {
                    if (isselected.get(j).equals(true)) {
                        name = friends.get(j).getUsername();
                        listname.add(name);
                    }
                }
                if (listname.isEmpty()) {
                    ToastUtil.showToast(this, "请选择一个好友");
                } else {
                    // Each pick becomes the receiver in turn. A textmsg containing Constract.PATH
                    // is treated as a file path and sent as base64 with its file name; otherwise
                    // it is sent as text. A failure shows a toast and the loop moves on to the
                    // next friend.
                    if (mode == 1) {
                        for (int i = 0; i < listname.size(); i++) {
                            XmppConnection.getInstance().setRecevier(listname.get(i), 0);
                            try {
                                if (textmsg.contains(Constract.PATH)) {
                                    String fileName = FileUtils.getFileName(textmsg);
                                    String value = ImageUtil.getBase64StringFromFile(textmsg);
                                    XmppConnection.getInstance().sendMsg(2, fileName, value, 0);
                                } else {
                                    XmppConnection.getInstance().sendMsg(textmsg, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(this, "发送失败");
                            }
                        }
                        finish();
                    } else if (mode == 2) {
                        // Rebuilds the picks from the selection map so that nicknames and
                        // usernames come from the same friend entries.
                        for (int i = 0; i < friends.size(); i++) {
                            if (isselected.get(i).equals(true)) {
                                listnickname.add(friends.get(i).getNickName());
                                listjid.add(friends.get(i).getUsername());
                            }
                        }
                        // A single pick opens a one-to-one chat; listname being non-empty
                        // guarantees index 0 exists here.
                        if (listjid.size() < 2) {
                            Intent intent = new Intent(FriendlistActivity.this, ChatActivity.class);
                            intent.putExtra("chatName", listjid.get(0));
                            intent.putExtra("chatNickName", listnickname.get(0));
                            startActivity(intent);
                            finish();
                        } else {
                            dialog = ProgressDialog.show(context, "创建群聊", "创建群聊中,请稍后...");
                            // The room name is the current milliseconds followed by "ly", and the
                            // dialog closes after 3 s whether or not creation has finished.
                            Util.mucCreate(System.currentTimeMillis() + "ly", listnickname, "", jidname, listjid);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    finish();
                                }
                            }, 3000);
                        }
                    } else {
                        Intent intent = new Intent();
                        // Drops anyone already in authors so that only new picks are returned.
                        // Example: listname [a, b, c] with authors [a, b] ends as [c].
                        for (int i = 0; i < listname.size(); i++) {
                            if (authors != null && authors.contains(listname.get(i))) {
                                listname.remove(i);
                                // stay on this index, the next name has shifted into it
                                i--;
                            }
                        }
                        // The caller reads the remaining usernames from the "name" extra.
                        intent.putStringArrayListExtra("name", listname);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Addmember.
     *
     * @param inviter   inviter
     * @param roomName  roomName
     * @param jidLimits jidLimits
     */
    public static void Addmember(String inviter, String roomName, List<String> jidLimits) {
        // Each entry in jidLimits gets "@" and SERVER_HOST appended before it goes into the
        // members list.
        List<String> list = new ArrayList<>();
        String url = "http://" + Constract.SERVER_HOST + ":9090/plugins/mucplugin/mucMemberAdd";
        Context context = MyApplication.getInstance().getBaseContext();
        for (String jid : jidLimits) {
            jid = jid + "@" + Constract.SERVER_HOST;
            list.add(jid);
        }
        Addmem addmem = new Addmem();
        addmem.setInviter(inviter);
        addmem.setRoomName(roomName);
        addmem.setMembers(list);
        String time = Long.toString(System.currentTimeMillis());
        ParceSend<Addmem> send = new ParceSend<>();
        send.setData(addmem);
        Gson gson = new Gson();
        // The signature is the uppercase MD5 of the Addmem JSON, "&", the timestamp, "&", the
        // stored token and a fixed suffix. The same timestamp and token are sent alongside it, and
        // only the Addmem payload is hashed, not the wrapper.
        String sign = Decodeutils.MD5(new String(gson.toJson(addmem) + "&" + time + "&" + PreferencesUtils.getString(context, "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase();
        send.setSign(sign);
        send.setTimestamp(time);
        send.setToken(PreferencesUtils.getString(context, "token"));
        HttpRequest.post(url, RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                // Closes the static dialog, which may be the one shown during group creation;
                // onResponse and onFailure only defer to the base callback.
                super.onSuccess(packet);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(int statusCode) {
                super.onResponse(statusCode);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }
}
