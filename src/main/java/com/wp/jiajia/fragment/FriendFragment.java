/*
 * Shows one contact's profile and lets the current user add, message or delete that contact,
 * always taking the contact's name from the static SetSecondAct.username. onCreateView inflates
 * and wires the views, and initView ends by checking the XMPP both-ways friend list to choose
 * between the add button and the friend actions. Profile fields are filled only after the enter
 * animation ends, from a vCard fetched through a LoadThread. Deleting removes the roster entry
 * over XMPP, clears local friend and message records, then asks the server for the user's
 * buildings so each building's grant for the removed contact can be updated.
 */
package com.wp.jiajia.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.wp.jiajia.activity.ChatActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.SetSecondAct;
import com.wp.jiajia.dialog.RoundCornersImageView;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Identification;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.FileUtils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.dao.NewFriendDbHelper;
import com.wp.jiajia.xmpp.dao.NewMsgDbHelper;
import com.wp.jiajia.xmpp.model.Friend;
import com.wp.jiajia.xmpp.util.FormatTools;
import com.wp.jiajia.xmpp.util.LoadThread;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.packet.VCard;

public class FriendFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    /**
     * Building ids appended by getBuildingID's success callback; as a field it keeps growing
     * across calls and is what getBuildingID returns.
     */
    private ArrayList<String> idlist = new ArrayList<String>();
    boolean isfriend = false;
    /**
     * Static, so shared by every instance; records each user an add request was sent to from this
     * screen.
     */
    public static List<Friend> add_friends = new ArrayList<Friend>();
    private TitleUtil titleUtil;
    private RoundCornersImageView headView;
    private TextView nameView,nickNameView;
    private TextView sexView;
    private TextView signView;
    private Button operBtn,sendmsg;
    private Button setBtn;
    private Button deleteBtn;
    private String groupId;
    private TextView tv_group;
    private LinearLayout fri_layout;


    /**
     * The arguments bundle stays empty; the target user comes from SetSecondAct.username instead.
     */
    public static FriendFragment newInstance() {
        Bundle args = new Bundle();

        FriendFragment fragment = new FriendFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_friend,container,false);
        // Kept for the connectivity checks in initData and in the delete confirmation.
        this.context = getActivity();
        titleUtil = new TitleUtil(getActivity());
        titleUtil.title("详细资料",view);
        initView(view);
        return view;
    }


    /**
     * Profile loading starts here rather than in onCreateView, so it begins only once the
     * fragment's enter animation has finished.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        initData();
    }

    private void initView(View view) {
        headView=(RoundCornersImageView) view.findViewById(R.id.headView);
        operBtn=(Button) view.findViewById(R.id.operBtn);
        sendmsg=(Button) view.findViewById(R.id.sendmsg);
        deleteBtn=(Button) view.findViewById(R.id.deleteBtn);
        fri_layout=(LinearLayout)view.findViewById(R.id.fri_layout);
        nameView=(TextView) view.findViewById(R.id.nameView);
        nickNameView=(TextView) view.findViewById(R.id.nickNameView);
        sexView=(TextView) view.findViewById(R.id.sexView);
        signView=(TextView) view.findViewById(R.id.signView);
        operBtn.setOnClickListener(this);
        sendmsg.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // Must run after the views are bound, because it toggles operBtn and fri_layout.
        isFriend();
    }

    public void initData() {

        // When offline nothing is requested and the fields keep their layout defaults.
        if(NetUtils.isNetworkConnected(context)){

            // The anonymous LoadThread supplies load(), which fetches the target's vCard, and
            // result(), which casts that returned object back to VCard and fills the views.
            new LoadThread(getActivity()) {
                @Override
                protected void result(Object object) {
                    VCard vcard=(VCard) object;

                    sexView.setText(vcard.getField("SEX"));
                    signView.setText(vcard.getField("QMD"));
                    nickNameView.setText(vcard.getNickName());

                    // An image string already held by SetSecondAct wins over the vCard avatar; if
                    // both are null the head view keeps its default image.
                    if (SetSecondAct.userimage != null) {
                        Bitmap bitmap = FormatTools.getInstance().stringtoBitmap(SetSecondAct.userimage);
                        headView.setImageBitmap(bitmap);
                    }else if (vcard.getAvatar() != null) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(vcard.getAvatar());
                        Bitmap bitmap = FormatTools.getInstance().InputStream2Bitmap(bais);
                        Logger.e(SetSecondAct.username);
                        // The decoded avatar is also written to a file named from the user name,
                        // e.g. "alice" gives "alicepng.jpg".
                        FileUtils.saveBitmap(bitmap, SetSecondAct.username + "png.jpg");
                        headView.setImageBitmap(bitmap);
                    }

                }

                @Override
                protected Object load() {
                    return XmppConnection.getInstance().getUserInfo(SetSecondAct.username);
                }
            };
        }

    }

    /**
     * Scans the both-ways friend list with a substring test, so target "bob" matches "bob@host"
     * and also "bobby@host"; a match hides the add button and shows the friend actions.
     */
    public void isFriend() {
        List<Friend> list_both = XmppConnection.getInstance().getFriendBothList();
        if (list_both != null) {
            for (Friend friend : list_both) {
                if (friend.getUsername().contains(SetSecondAct.username)) {
                    isfriend = false;
                    operBtn.setVisibility(View.GONE);
                    fri_layout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            isfriend = true;
            operBtn.setVisibility(View.VISIBLE);
            fri_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a signed request for the current account's assets and posts it; results arrive later
     * through the callback, not through the return value.
     */
    public ArrayList<String> getBuildingID() {
        //1.获取数据
        Context context = MyApplication.getInstance().getBaseContext();
        if (NetUtils.isNetworkConnected(context)) {

            //时间戳
            String timestamp = Long.toString(System.currentTimeMillis());

            //请求参数
            Identification identification = new Identification();
            identification.setAccountId(PreferencesUtils.getString(context, "accountId"));
            identification.setMobile(PreferencesUtils.getString(context, "uname"));

            //发送参数封装
            ParceSend parceSend = new ParceSend<Identification>();
            parceSend.setData(identification);
            //md5加密

            String key = new String(new Gson().toJson(identification) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "*1**" + "sign-secret-placeholder" + "**1*");
            // MD5 of that string, upper-cased, becomes the request's sign.
            String sign = Decodeutils.MD5(key).toUpperCase();

            parceSend.setSign(sign);
            parceSend.setTimestamp(timestamp);
            parceSend.setToken(PreferencesUtils.getString(context, "token"));

            //url
            String url = Constract.MAIN + "/assets/queryByMobile";


            HttpRequest.post(url, RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec rec) {
                    super.onSuccess(rec);

                    //建筑域
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Assets>>() {
                    }.getType();
                    // The untyped data is re-serialized to JSON and parsed again through a
                    // TypeToken, since the list's element type is erased at runtime.
                    ArrayList<Assets> alist = gson.fromJson(gson.toJson(rec.getData()), listType);

                    // Each asset adds its building id to idlist and triggers
                    // TimeUtil.UpdateAccredit for that building and the target user.
                    if (!alist.isEmpty()) {
                        for (Assets assets : alist) {
                            idlist.add(assets.getBuildingId());
                            TimeUtil.UpdateAccredit(assets.getBuildingId(), SetSecondAct.username); // 撤销被删好友在该楼的授权
                        }
                    }
                }

                @Override
                public void onResponse(int status_code) {
                    super.onResponse(status_code);
                    getBuildingID();
                }


                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    super.onFailure(errorCode, errorMsg);
                }
            });


        } else {
            ToastUtil.showToast(getActivity(), "网络异常，请检查网络连接！");
        }

        // Returns the shared list as it is now; entries from this request are appended later by
        // onSuccess.
        return idlist;
    }
    /**
     * Dispatches the three buttons; every successful path finishes the hosting activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operBtn:
                // Sends the subscription request and records the user locally; the toast says the
                // add still awaits the other side's approval.
                XmppConnection.getInstance().addUser(SetSecondAct.username);
                add_friends.add(new Friend(SetSecondAct.username));
                ToastUtil.Toast(getActivity(), "添加成功,等待通过验证");
                getActivity().finish();
                break;
            case R.id.sendmsg:
                Intent intent=new Intent();
                intent.setClass(getActivity(), ChatActivity.class);
                intent.putExtra("chatName",SetSecondAct.username);
                // Passes whatever the nickname view shows, which is empty if the vCard has not
                // loaded yet.
                intent.putExtra("chatNickName",nickNameView.getText().toString());
                startActivity(intent);
                getActivity().finish();
                break;

            case R.id.deleteBtn:
                // Deletion runs only after the user confirms; the cancel button has no listener
                // and just closes the dialog.
                new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("您确定要删除好友").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(NetUtils.isNetworkConnected(context)) {
                            // Local cleanup runs only when removeUser reports success; on false
                            // nothing is changed and the screen stays open.
                            if (XmppConnection.getInstance().removeUser(SetSecondAct.username)) {
                                ToastUtil.showToast(getActivity(), "删除成功");
                                // The "friendChange" broadcast tells receivers elsewhere in the
                                // app that the roster changed.
                                MyApplication.getInstance().sendBroadcast(new Intent("friendChange"));
                                NewFriendDbHelper.getInstance(MyApplication.getInstance()).delFriend(SetSecondAct.username);
                                getBuildingID(); // 楼栋列表到了再逐个撤销授权
                                // Pending new-message records are cleared both under key "0" and
                                // under the removed user's name, then that user's chat history is
                                // deleted.
                                NewMsgDbHelper.getInstance(MyApplication.getInstance()).delNewMsg("0");
                                NewMsgDbHelper.getInstance(MyApplication.getInstance()).delNewMsg(SetSecondAct.username);
                                MsgDbHelper.getInstance(MyApplication.getInstance()).delChatMsg(SetSecondAct.username);
                                // Re-reads the roster from the XMPP connection before the activity
                                // closes.
                                XmppConnection.getInstance().getFriends();
                                getActivity().finish();
                            }
                        }else{
                            ToastUtil.showToast(getActivity(),"删除好友失败！网络异常！");

                        }
                    }
                }).setNegativeButton("取消",null).show();
                break;

        }
    }
}
