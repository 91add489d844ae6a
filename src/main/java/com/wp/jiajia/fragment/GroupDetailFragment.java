/*
 * Shows a group chat room's name, description and member grid, and lets the user rename the room,
 * edit its notice or leave it. The room name comes from the hosting activity's "groupname" extra;
 * after the enter animation, mucGetinfo fetches room info from a server plugin and fills static
 * fields that EditGroup and DeteleGroup later read. Edits go through UserUpdateActivity:
 * onActivityResult takes the returned text, updates the view and posts both the current name and
 * description to the edit endpoint. All three requests are signed the same way, with MD5 over the
 * JSON data, timestamp, token and a fixed string.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wp.jiajia.activity.MainActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.SetSecondAct;
import com.wp.jiajia.activity.UserUpdateActivity;
import com.wp.jiajia.adapter.GroupDetailAdapter;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.model.Addmem;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.model.RootBean;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.dao.NewMsgDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailFragment extends BaseFragment implements View.OnClickListener {
    private Button deleteBtn;
    private static TextView group_dname;
    private static TextView group_descrip;
    private TitleUtil titleUtil;
    /**
     * Room members shown in the grid; replaced by the server's list on each successful fetch, so a
     * grid position indexes this list directly.
     */
    private static List<String> members = new ArrayList<>();
    /**
     * Static room state filled by initView and mucGetinfo and read by EditGroup, DeteleGroup and
     * the notice permission check.
     */
    public static String groupname;
    public static String admins;
    public static String owners;
    public static String naturename;
    public static String descrip;
    /**
     * First element of the room info array returned by the server.
     */
    JSONObject object;
    private GridView group_gv;
    /**
     * Holds the parsed room info; set to null when the fetch fails.
     */
    RootBean room = new RootBean();
    private DateUtil dateUtil;

    public static GroupDetailFragment newInstance() {
        Bundle args = new Bundle();
        GroupDetailFragment fragment = new GroupDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_groupdetail, container, false);
        initView(view);
        titleUtil = new TitleUtil(getActivity());
        titleUtil.title("群详情", view);
        return view;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // No request is made when the intent carried no "groupname" extra.
        if (groupname != null) {
            mucGetinfo(groupname);
        }
        // EditGroup's success callback writes through dateUtil, so it has to be set before any
        // edit completes.
        dateUtil=new DateUtil(MyApplication.getInstance());
    }

    private void initView(View v) {
        Intent intent = getActivity().getIntent();
        // Overwritten from the activity's intent every time the view is created.
        groupname = intent.getStringExtra("groupname");
        group_dname = (TextView) v.findViewById(R.id.group_dname);
        group_descrip = (TextView) v.findViewById(R.id.group_descrip);
        deleteBtn = (Button) v.findViewById(R.id.deleteBtn);
        group_gv = (GridView) v.findViewById(R.id.group_gv);
        deleteBtn.setOnClickListener(this);
        group_descrip.setOnClickListener(this);
        group_dname.setOnClickListener(this);
        group_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the local part of the member JID, e.g. "alice@host" gives "alice", and
                // opens SetSecondAct in mode 5 for that user.
                String name = members.get(position).split("@")[0];
                Intent intent = new Intent(getActivity(), SetSecondAct.class);
                intent.putExtra("setsecond", 5);
                intent.putExtra("username", name);
                startActivity(intent);
            }
        });
    }

    private void mucGetinfo(String roomName) {
        // The room endpoints are served by a plugin on port 9090 of Constract.SERVER_HOST.
        String url = "http://" + Constract.SERVER_HOST + ":9090/plugins/mucplugin/getMucInfo";
        Context context = MyApplication.getInstance().getBaseContext();

        Map<String, String> data = new HashMap<String, String>();
        data.put("chatroomName", roomName);

        //时间戳
        String timestamp = Long.toString(System.currentTimeMillis());

        //请求参数封装
        ParceSend parceSend = new ParceSend<Map>();
        parceSend.setData(data);
        //md5加密

        String key = new String(new Gson().toJson(data) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "*1**" + "sign-secret-placeholder" + "**1*");
        String sign = Decodeutils.MD5(key).toUpperCase();

        parceSend.setSign(sign);
        parceSend.setTimestamp(timestamp);
        parceSend.setToken(PreferencesUtils.getString(context, "token"));

        HttpRequest.post(url, RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {

            @Override
            public void onSuccess(ParceRec rec) {
                super.onSuccess(rec);
                Gson gson = new Gson();

                String src = gson.toJson(rec.getData());
                try {
                    // The data is re-serialized and read as a JSON array; a parse error or an
                    // empty array throws JSONException and the callback returns without touching
                    // the views.
                    JSONArray jsonArray = new JSONArray(src);
                    object = (JSONObject) jsonArray.get(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                room = gson.fromJson(object.toString(), RootBean.class);
                // The first admin is treated as owner: its local part goes into owners for the
                // notice check, and its full JID is appended to members so the owner also appears
                // in the grid, e.g. "bob@host" gives owners "bob".
                members = room.getMembers();
                if (room.getAdmins().size() > 0) {
                    String owner = room.getAdmins().get(0);
                    String[] split = owner.split("@");
                    owners = split[0];
                    members.add(room.getAdmins().get(0));
                }
                GroupDetailAdapter adapter = new GroupDetailAdapter(members, MyApplication.getInstance());
                group_gv.setAdapter(adapter);
                descrip = room.getDescription();
                naturename = room.getNaturalName();
                if (room.getAdmins().size() > 0) {
                    // Kept as the full JID, used as inviter and initiator in the later edit and
                    // leave requests.
                    admins=room.getAdmins().get(0);
                }
                group_dname.setText(naturename);
                group_descrip.setText("" + descrip);

            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);

                // The views and static fields keep whatever they showed before.
                room = null;
            }
        });

    }

    /**
     * Sends name and description together, so a rename resends the current description and vice
     * versa; the stored admin JID is sent as inviter.
     */
    public void EditGroup(String description ,String naturalName){
        String inviter = admins;
        String roomName = groupname;
        String url = "http://" + Constract.SERVER_HOST + ":9090/plugins/mucplugin/editMucInfo";
        Context context = MyApplication.getInstance().getBaseContext();

        Map<String, String> data = new HashMap<>();
        data.put("inviter", inviter);
        data.put("naturalName", naturalName);
        data.put("description", description);
        data.put("roomName", roomName);

        //时间戳
        String timestamp = Long.toString(System.currentTimeMillis());

        //请求参数封装
        ParceSend parceSend = new ParceSend<Map>();
        parceSend.setData(data);
        //md5加密

        String key = new String(new Gson().toJson(data) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "*1**" + "sign-secret-placeholder" + "**1*");
        String sign = Decodeutils.MD5(key).toUpperCase();

        parceSend.setSign(sign);
        parceSend.setTimestamp(timestamp);
        parceSend.setToken(PreferencesUtils.getString(context, "token"));

        HttpRequest.post(url, RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {

            @Override
            public void onSuccess(Packet packet) {
                super.onSuccess(packet);
                ContentValues values = new ContentValues();
                // On success the new name is broadcast as "ChangeName" and written as nickName in
                // the friend_db row whose username equals the room name.
                Intent intent=new Intent("ChangeName");
                intent.putExtra("nickname",naturalName);
                MyApplication.getInstance().sendBroadcast(intent);
                values.put("nickName", "" + naturalName);
                dateUtil.update("friend_db", "username=?", values, groupname);

            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
            }
        });
    }

    /**
     * Removes only the current user, built as accountCode@IM_HOST, from the room, with the stored
     * admin as initiator; this local members list is separate from the static grid list.
     */
    public void DeteleGroup() {
        String initiator = admins;
        String roomName = groupname;
        String url = "http://" + Constract.SERVER_HOST + ":9090/plugins/mucplugin/mucMemberDelete";
        Context context = MyApplication.getInstance().getBaseContext();

        List<String> members = new ArrayList<>();
        members.add(PreferencesUtils.getString(getActivity(), "accountCode") + "@" + Constract.IM_HOST);
        Addmem addmem = new Addmem();
        addmem.setInitiator(initiator);
        addmem.setRoomName(roomName);
        addmem.setMembers(members);

        //时间戳
        String timestamp = Long.toString(System.currentTimeMillis());

        //请求参数封装
        ParceSend parceSend = new ParceSend<Addmem>();
        parceSend.setData(addmem);
        //md5加密

        String key = new String(new Gson().toJson(addmem) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "*1**" + "sign-secret-placeholder" + "**1*");
        String sign = Decodeutils.MD5(key).toUpperCase();

        parceSend.setSign(sign);
        parceSend.setTimestamp(timestamp);
        parceSend.setToken(PreferencesUtils.getString(context, "token"));

        HttpRequest.post(url, RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {

            @Override
            public void onSuccess(Packet packet) {
                super.onSuccess(packet);
                // On success the room's chat history and new-message records are deleted,
                // "LeaveRoom" is broadcast, and the activity closes.
                MsgDbHelper.getInstance(MyApplication.getInstance()).delChatMsg(groupname);
                MyApplication.getInstance().sendBroadcast(new Intent("LeaveRoom"));
                NewMsgDbHelper.getInstance(MyApplication.getInstance()).delNewMsg(groupname);
                getActivity().finish();
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves the room at once, with no confirmation step.
            case R.id.deleteBtn:
                DeteleGroup();
                break;
            // Renaming is open to any member; the result comes back with request code 8.
            case R.id.group_dname:
                Intent intent=new Intent();
                intent.setClass(getActivity(), UserUpdateActivity.class);
                intent.putExtra("title","修改群名称");
                intent.putExtra("field","QMC");
                intent.putExtra("value",group_dname.getText().toString());
                startActivityForResult(intent, 8);
                break;

            case R.id.group_descrip:
                // Only the owner, whose local part from mucGetinfo must equal
                // MainActivity.accountCode, may edit the notice; the result comes back with
                // request code 9.
                if (owners != null && owners.equals(MainActivity.accountCode)) {
                    Intent intent1=new Intent();
                    intent1.setClass(getActivity(), UserUpdateActivity.class);
                    intent1.putExtra("title","修改群公告");
                    intent1.putExtra("field","QGG");
                    intent1.putExtra("value",group_descrip.getText().toString());
                    startActivityForResult(intent1, 9);
                } else {
                    ToastUtil.showToast(getActivity(), "只有群主可以修改群公告");
                }
                break;
        }
    }

    /**
     * The result code is not checked: any returned intent's "result" extra is applied, and a null
     * intent leaves everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8:
                if(data!=null) {
                    naturename = data.getStringExtra("result");
                    group_dname.setText(naturename);
                    EditGroup(descrip,naturename);
                }
                break;
            case 9:
                if(data!=null) {
                    descrip= data.getStringExtra("result");
                    group_descrip.setText("" + descrip);
                    EditGroup(descrip,naturename);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
