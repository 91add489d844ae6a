/*
 * Changes the door password for the building chosen in DoorpassFragment, whose static buildingId,
 * buildingCode, passInfo and door fields must be set before this fragment opens. When the view is
 * created it fetches the building's gate list and keeps the gating codes. The update button checks
 * three six-digit numeric fields locally, then posts the new password to the server. The
 * main-thread mHandler links the network callbacks to the UI: message 1 dismisses the progress
 * dialog and shows a toast, and message 0 pushes the new password to every stored gate through
 * LinphoneManager.
 */
package com.wp.jiajia.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.bean.ChangePw;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Gate;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.linphone.squirrel.LinphoneManager;

public class UpdateDoorPassFragment extends BaseFragment {

    private Context context;
    private TitleUtil titleUtil;
    private EditText oldpass;
    private EditText newpass;
    private EditText newpassagain;
    private String oldpass_str;
    private String newpass_str;
    private String newpassagain_str;
    private Button update;
    private DateUtil dateUtil;
    private ProgressDialog dialog;
    private TextView password_door;
    /**
     * Filled only by the gatingList success callback and read when a password change succeeds. If
     * that request has not finished, no gate is sent the new password.
     */
    private List<String> equipmentNos = new ArrayList<>();

    public static UpdateDoorPassFragment newInstance() {
        Bundle args = new Bundle();
        UpdateDoorPassFragment fragment = new UpdateDoorPassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_updateloginpass, container, false);
        // Stored here because the click listener and changepass use it later, outside this method.
        context = getActivity();
        initView(view);
        onClick();
        return view;
    }
    private void initView(View view) {
        titleUtil = new TitleUtil(getActivity());
        titleUtil.title(getString(R.string.updatepass),view);
        // The gate list request starts before any view is found. Its callbacks touch no view, only
        // the list and a toast.
        getHouseid();
        oldpass = (EditText) view.findViewById(R.id.login_oldpass);
        newpass = (EditText) view.findViewById(R.id.login_newpass);
        newpassagain = (EditText) view.findViewById(R.id.login_renewpass);
        update = (Button) view.findViewById(R.id.update);
        password_door = (TextView) view.findViewById(R.id.password_door);

        oldpass.setHint("请输入原密码");
        newpass.setHint("请输入6位新密码");
        newpassagain.setHint("请再次输入新密码");
        password_door.setVisibility(View.VISIBLE);
        password_door.setText(DoorpassFragment.door);

        // The number input type together with a six-character LengthFilter keeps each field to at
        // most six digits. So the later length check only rejects new passwords shorter than six.
        oldpass.setInputType(InputType.TYPE_CLASS_NUMBER);
        oldpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        newpass.setInputType(InputType.TYPE_CLASS_NUMBER);
        newpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        newpassagain.setInputType(InputType.TYPE_CLASS_NUMBER);
        newpassagain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
    private void onClick() {
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before validation. Every branch below ends in a handler
                // message (0 or 1), and each of those dismisses it.
                dialog = ProgressDialog.show(context, "修改密码", "密码修改中,请稍后...");
                oldpass_str = oldpass.getText().toString();
                newpass_str = newpass.getText().toString();
                newpassagain_str = newpassagain.getText().toString();

                if (TextUtils.isEmpty(oldpass_str)) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, "请输入旧密码"));
                }else if (TextUtils.isEmpty(newpass_str)) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, "请输入新密码"));
                }else if (TextUtils.isEmpty(newpassagain_str)) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, "请再次输入新密码"));
                } else if (newpass_str.length()!=6) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, "新密码只能为6位数字密码"));
                }else {
                    // Checks run in order: empty fields, new length, old password against the
                    // cached passInfo, then the match. Example: passInfo "123456", old "123456",
                    // new "654321", confirm "654320" gets past the old-password test and stops at
                    // the mismatch message.
                    if (DoorpassFragment.passInfo.equals(oldpass_str)) {
                        if(newpass_str.equals(newpassagain_str)) {
                            changepass(newpassagain_str);
                        }else {
                            mHandler.sendMessage(mHandler.obtainMessage(1, "请输入相同的新密码"));
                        }
                    }else {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "输入的旧密码不正确"));
                    }
                }
            }
        });
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * fragment. Messages sent from the HTTP callbacks are therefore handled on that thread. what 0
     * means the server accepted the change, and what 1 carries text to show.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dialog.dismiss();
                    for (String equip:equipmentNos) {
                        // One JSON payload is built from the building id and the new password for
                        // each gate code in the list, and sent with the fixed code 333. The text
                        // in msg.obj is not used here.
                        String json = ChangePw.tojson(DoorpassFragment.buildingId,newpass_str);
                        LinphoneManager.instance.scanopendoor(equip,json, 333);
                    }
                    break;
                case 1:
                    dialog.dismiss();
                    ToastUtil.showToast(getActivity(), "" + msg.obj.toString());
                    break;
            }
        }
    };
    private void getHouseid() {
        String timestamp = Long.toString(System.currentTimeMillis());
        Assets assets = new Assets();
        assets.setBuildingId(DoorpassFragment.buildingId);
        ParceSend parcSend = new ParceSend();
        parcSend.setData(assets);
        // The sign is the upper-case MD5 hex of the assets JSON, "&", the millisecond timestamp,
        // "&", the token, and a fixed suffix. With timestamp 1000 and token t, the hashed text is
        // that JSON followed by &1000&t and the suffix. The same timestamp and token are also sent
        // as separate fields.
        parcSend.setSign(Decodeutils.MD5(new String(new Gson().toJson(assets)
                + "&" + timestamp + "&"
                + PreferencesUtils.getString(getActivity(), "token")
                + "<SIGN_SALT>")).toUpperCase());
        parcSend.setTimestamp(timestamp);
        parcSend.setToken(PreferencesUtils.getString(getActivity(), "token"));
        HttpRequest.post(Constract.MAIN + "/gating/gatingList", RequestParams.getParams(parcSend), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(ParceRec parceRec) {
                super.onSuccess(parceRec);
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Gate>>() {}.getType();
                // getData() gives back a generic object, so it is serialized to JSON again and
                // parsed with a TypeToken to get typed Gate objects.
                List<Gate> gates = gson.fromJson(gson.toJson(parceRec.getData()),type);
                // Cleared before refilling, so repeated calls replace the list instead of adding
                // duplicates.
                equipmentNos.clear();
                for (Gate gate : gates) {
                    equipmentNos.add(gate.getGatingCode());
                }
            }

            @Override
            public void onResponse(int flag) {
                super.onResponse(flag);
                // On onResponse, this request is sent again by calling getHouseid() once more.
                getHouseid();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtil.showToast(getActivity(), msg);
            }
        });
    }
    private void changepass(String pass) {
        Assets assets = new Assets();
        assets.setBuildingCode(DoorpassFragment.buildingCode);
        assets.setPassword(pass);
        String timestamp = Long.toString(System.currentTimeMillis());
        ParceSend parcSend = new ParceSend();
        parcSend.setData(assets);

        // Here HTML escaping is turned off, so characters such as & or < stay literal in the JSON
        // that is signed. getHouseid signs with a default Gson, which escapes them.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        parcSend.setSign(Decodeutils.MD5(new String(gson.toJson(assets)
                + "&" + timestamp + "&"
                + PreferencesUtils.getString(context, "token")
                + "<SIGN_SALT>")).toUpperCase());
        parcSend.setTimestamp(timestamp);
        parcSend.setToken(PreferencesUtils.getString(context, "token"));
        HttpRequest.post(Constract.MAIN + "/modifyDoorPassword", RequestParams.getParams(parcSend), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(ParceRec parceRec) {
                super.onSuccess(parceRec);
                // The server message travels in the message, but case 0 only dismisses the dialog
                // and updates the gates.
                mHandler.sendMessage(mHandler.obtainMessage(0,parceRec.getMessage()));
            }

            @Override
            public void onResponse(int flag) {
                super.onResponse(flag);
                // As in getHouseid, onResponse sends the same password change again.
                changepass(pass);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The failure text becomes the toast that handler case 1 shows.
                mHandler.sendMessage(mHandler.obtainMessage(1, msg));
            }
        });

    }
}
