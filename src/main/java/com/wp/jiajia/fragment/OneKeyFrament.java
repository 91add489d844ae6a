/*
 * Loads the door list for the signed-in user, shows it grouped by project, and sends an unlock
 * command when a row is tapped. After the enter animation, queryLocalDate reads cached rows from
 * opendoor_db; if there are none it calls getGating, which fetches doors by mobile number and
 * rewrites the cache. Either path then calls quearyAccredit, which fetches authorizations and
 * calls getGatingList once for each qualifying building. All of these callbacks share the gates
 * field, and setdatas groups and binds gates once every building has answered. Network state
 * arrives both through a connectivity broadcast receiver and as EventBus NetEvent posts.
 */
package com.wp.jiajia.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.wp.jiajia.activity.MainActivity;
import com.wp.jiajia.activity.OpenAct;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.OneKeyAdapter;
import com.wp.jiajia.bean.Accredit;
import com.wp.jiajia.bean.NetEvent;
import com.wp.jiajia.bean.Openpass;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Gate;
import com.wp.jiajia.model.Identification;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.service.NetReceiver;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.view.MyListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.squirrel.LinphoneManager;

public class OneKeyFrament extends BaseFragment implements View.OnClickListener {

    private TextView onekey_none;
    private TextView status;
    private Context mContext;
    private NetReceiver mReceiver;
    /**
     * Creates the fragment with an empty Bundle, so nothing is read from its arguments.
     */
    public static  OneKeyFrament newInstance(){
        Bundle bundle = new Bundle();
        OneKeyFrament mFragment = new OneKeyFrament();
        mFragment.setArguments(bundle);
        return mFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters here: isFirstlog is read before initView uses it, and initView sets
        // loginName, which queryLocalDate needs later. The EventBus registration is undone in
        // onDestroyView, and the receiver is unregistered in onDestroy.
        View view = inflater.inflate(R.layout.activity_onekey,container,false);
        dateUtil = new DateUtil(MyApplication.getInstance().getBaseContext());
        mContext = MyApplication.getInstance().getBaseContext();
        isFirstlog = PreferencesUtils.getInt(mContext,"isfirst",1);
        EventBus.getDefault().register(this);
        initView(view);
        initReceive();
        return view;
    }

    /**
     * 网络广播，监听网络状态
     */
    private void initReceive() {
        // Listens for ConnectivityManager.CONNECTIVITY_ACTION on the host activity, so onDestroy
        // must unregister through the same getActivity().
        mReceiver = new NetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Loading starts only after the enter animation ends, not in onCreateView, so the first
        // network requests begin once the fragment is on screen.
        queryLocalDate();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try block keeps an IllegalArgumentException from unregisterReceiver, which Android
        // throws for a receiver that is not registered, from escaping onDestroy.
        try{
            if (mReceiver != null){
                getActivity().unregisterReceiver(mReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once this runs, onEventMainThread stops receiving NetEvent posts, even though the
        // receiver itself lives until onDestroy.
        EventBus.getDefault().unregister(this);
    }
    /**
     * An empty list posts message 0 to postHandler, which shows the identity-verification hint. A
     * non-empty list is grouped by project; an empty title means no project has been chosen yet,
     * so the first key becomes the title and gets a fresh adapter, while otherwise the existing
     * adapter is rebound and refreshed.
     */
    private void setdatas(List<Gate> gates) {
        if(gates.size()>0){
            onekey_none.setVisibility(View.GONE);
            onekey_allview.setVisibility(View.VISIBLE);
            try {
                listmap = TitleUtil.groupGatesByProject(gates);
                if(listmap!=null){
                    mapKeyList = new ArrayList<String>(listmap.keySet());
                    if(titleView.getText().equals("")){
                        titleView.setText(""+mapKeyList.get(0));
                        adapter = new OneKeyAdapter(mContext,listmap.get(mapKeyList.get(0)));
                        mRecyclerView.setAdapter(adapter);
                    }else{
                        if(adapter!=null){
                            mRecyclerView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // The next arrow appears and becomes clickable whenever the grouping gives at
                    // least one project key.
                    if(!mapKeyList.isEmpty()){
                        next.setVisibility(View.VISIBLE);
                        next.setOnClickListener(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            postHandler.sendMessage(postHandler.obtainMessage(0,""));
        }


    }

    /**
     * Shared across the asynchronous flow: queryLocalDate and getGating replace it, each
     * getGatingList success appends to it, and setdatas and onActivityResult group it by project.
     */
    private List<Gate> gates= new ArrayList<>();
    /**
     * Scans every cached row and keeps only rows whose loginname matches the current user,
     * lowercasing gatingCode the same way getGating does when it stores it. A null cursor or zero
     * matching rows sends the flow to the server; otherwise it goes straight to the authorization
     * query.
     */
    private void queryLocalDate() {
        gates = new ArrayList<>();
        Cursor cursor = dateUtil.queryAll("opendoor_db");
        if(cursor!=null){
            while (cursor.moveToNext()){
                if(loginName.equals(cursor.getString(cursor.getColumnIndex("loginname")))){
                    Gate gate = new Gate();
                    gate.setProjectId(cursor.getString(cursor.getColumnIndex("projectId")));
                    gate.setGatingCode(cursor.getString(cursor.getColumnIndex("gatingCode")).toLowerCase());
                    gate.setGatingId(cursor.getString(cursor.getColumnIndex("gatingId")));
                    gate.setProjectName(cursor.getString(cursor.getColumnIndex("projectName")));
                    gate.setGatingAddress(cursor.getString(cursor.getColumnIndex("gatingAddress")));
                    gates.add(gate);
                }
            }
            cursor.close();
            if(gates.size()==0){
                getGating();
            }else{
                quearyAccredit();
            }
        }else{
            getGating();
        }


    }

    private void quearyAccredit() {
        // This endpoint uses Constract.SERVER_HOST on port 8373, unlike the other requests, which
        // build on Constract.MAIN.
        String REQUEST_ADDRESS_URL = "http://"+ Constract.SERVER_HOST + ":8373/ecp-server-accredit/api/v1.0/searchAuthorized";
        if(NetUtils.isNetworkConnected(getActivity())){
            // The same millisecond string goes into both the signature input and the timestamp
            // field.
            String times =  Long.toString(System.currentTimeMillis());
            Map<String, String>  map = new HashMap<>();
            map.put("accountCode",MainActivity.accountCode);
            map.put("mobile",loginName);
            ParceSend parceSend = new ParceSend();
            parceSend.setData(map);
            // The signature is the MD5 of the data map's JSON, "&", the timestamp, "&", the stored
            // token and a fixed suffix, uppercased. The token is also sent on its own in the token
            // field.
            parceSend.setSign(Decodeutils.MD5(new String(new Gson().toJson(map) + "&" + times + "&" + PreferencesUtils.getString(getActivity(), "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase());
            parceSend.setTimestamp(times);
            parceSend.setToken(PreferencesUtils.getString(getActivity(), "token"));
            HttpRequest.post(REQUEST_ADDRESS_URL, RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec data) {
                    super.onSuccess(data);
                    Gson g = new Gson();
                    // A TypeToken is needed because the payload is a generic list. data.getData()
                    // is turned back into JSON and then parsed into typed Accredit objects.
                    Type type = new TypeToken<ArrayList<Accredit>>() {
                    }.getType();
                    List<Accredit> list_accre = g.fromJson(g.toJson(data.getData()), type);
                    if(list_accre.size()>0){
                        for (Accredit accredit :list_accre) {
                            // Only authorizations with accreditCode 2 or 3 become Assets. For
                            // example, codes [1, 2, 3] produce two entries.
                            if(accredit.getAccreditCode()==2||accredit.getAccreditCode()==3){
                                Assets assets=new Assets();
                                assets.setProjectId(accredit.getProjectId());
                                assets.setProjectName(accredit.getProjectName());
                                assets.setBuildingCode(accredit.getBuildingCode());
                                assets.setBuildingFullName(accredit.getBuildingFullName());
                                assets.setBuildingId(accredit.getBuildingId());
                                assets.setBuildingCode(accredit.getBuildingCode());
                                assets.setCompanyId(accredit.getCompanyId());
                                // The authorizing account's code is stored as owneraccount (the
                                // Chinese comment: authorization account).
                                assets.setOwneraccount(accredit.getAccreditAccountCode());//授权账号
                                // list_assets is a field and is appended to here, so its size
                                // includes any entries from earlier calls, and answered is
                                // compared against that whole size.
                                list_assets.add(assets);
                            }
                        }
                        if(list_assets.size()>0){
                            // The counter is reset before the requests go out. Each getGatingList
                            // reply, success or failure, increments it, and the reply that brings
                            // it to list_assets.size() triggers setdatas. For example, with 3
                            // buildings, the third reply to arrive, whichever it is, shows the
                            // list.
                            answered = 0;
                            for (int i = 0;i< list_assets.size();i++){
                                getGatingList(list_assets.get(i).getBuildingId(),i);
                            }
                        }else{
                            // When no authorization qualifies, only the user's own doors are
                            // shown, with duplicates removed by TitleUtil.removeDuplicate.
                            setdatas(TitleUtil.removeDuplicate(gates));
                        }

                    }else{
                        setdatas(TitleUtil.removeDuplicate(gates));
                    }

                }

                @Override
                public void onResponse(int code) {
                    super.onResponse(code);
                    // Whenever onResponse fires, the whole authorization query is sent again with
                    // a new timestamp and signature.
                    quearyAccredit();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    // Failure shows the hint view through message 0 and also toasts the server's
                    // message.
                    postHandler.sendMessage(postHandler.obtainMessage(0,msg));
                    ToastUtil.showToast(getActivity(),msg);

                }
            });
        }else {
            // Without a network, only a toast appears and the current list stays as it is.
            ToastUtil.showToast(getActivity(),"网络异常，请检查网络连接！");
        }
    }

    private List<String> listdoors = new ArrayList<>();
    private List<Assets> list_assets = new ArrayList<>();
    private int answered; // 已返回的楼栋数 (含失败)
    /**
     * Posts one buildingId to the gatingList endpoint. The signature is taken over JSON made with
     * HTML escaping disabled, so characters such as '<' or '=' appear literally in the signed
     * text.
     */
    private List<String> getGatingList(final String buildingid, final int i) {
        //查询楼栋下门禁列表
        Logger.e(buildingid);
        final String REQUEST_ADDRESS_URL = Constract.MAIN+"/gating/gatingList";
        String times = Long.toString(System.currentTimeMillis());
        Assets assets = new Assets();
        assets.setBuildingId(buildingid);
        final ParceSend parceSend = new ParceSend();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        parceSend.setData(assets);
        parceSend.setSign(Decodeutils.MD5(new String(gson.toJson(assets) + "&" + times + "&" + PreferencesUtils.getString(getActivity(), "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase());
        parceSend.setTimestamp(times);
        parceSend.setToken(PreferencesUtils.getString(getActivity(), "token"));

        HttpRequest.post(REQUEST_ADDRESS_URL, RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(ParceRec data) {
                super.onSuccess(data);
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Gate>>() {
                }.getType();
                List<Gate> list = gson.fromJson(gson.toJson(data.getData()), type);
                // Replies can arrive in any order, so the order of gates added from buildings
                // follows arrival; duplicates are removed only when setdatas is called.
                gates.addAll(list);
                if(++answered==list_assets.size()){
                    setdatas(TitleUtil.removeDuplicate(gates));
                }
            }

            @Override
            public void onResponse(int code) {
                super.onResponse(code);
                // onResponse sends the request for this same building again.
                getGatingList(buildingid, i);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtil.showToast(getActivity(),msg);
                // Failures count toward answered too, so a building that fails does not stop the
                // list from being shown once all the others have answered.
                if(++answered==list_assets.size()){
                    setdatas(TitleUtil.removeDuplicate(gates));
                }
            }
        });

        return listdoors;
    }
    /**
     * Fetches the user's own doors by accountId and mobile number, with the signature built before
     * the network check. On success it replaces the opendoor_db contents and gates, then continues
     * with quearyAccredit. Without a network it posts message 1, which postHandler does not act
     * on.
     */
    private void getGating() {
            String times =  Long.toString(System.currentTimeMillis());
            Identification identification = new Identification();
        identification.setAccountId(PreferencesUtils.getString(getActivity(),"accountId"));
            identification.setMobile(PreferencesUtils.getString(getActivity(),"uname"));
            ParceSend parceSend = new ParceSend();
            parceSend.setData(identification);
            parceSend.setSign(Decodeutils.MD5(new String(new Gson().toJson(identification) + "&" + times + "&" + PreferencesUtils.getString(getActivity(), "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase());
            parceSend.setTimestamp(times);
            parceSend.setToken(PreferencesUtils.getString(getActivity(), "token"));
        if(NetUtils.isNetworkConnected(getActivity())){
            HttpRequest.post(Constract.MAIN+"/gating/queryByMobile", RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec data) {
                    super.onSuccess(data);
                    Gson g = new Gson();
                    Type type = new TypeToken<ArrayList<Gate>>() {
                    }.getType();
                    // All cached rows are deleted before the new rows are inserted, each tagged
                    // with the current loginName, so the cache holds only the latest server
                    // answer.
                    if(dateUtil.queryAll("opendoor_db")!=null){
                        dateUtil.delete("opendoor_db");
                    }
                    String json = g.toJson(data.getData());
                    // gates is replaced here and not merged, so any earlier results are dropped
                    // before quearyAccredit adds authorized buildings.
                    gates = g.fromJson(json, type);
                    for (Gate gate :gates) {
                        ContentValues values = new ContentValues();
                        values.put("loginname",loginName);
                        values.put("projectName",gate.getProjectName());
                        values.put("gatingId",gate.getGatingId());
                        values.put("gatingAddress",gate.getGatingAddress());
                        values.put("gatingCode",gate.getGatingCode().toLowerCase());
                        dateUtil.insert("opendoor_db", values);
                    }

                    quearyAccredit();
                }

                @Override
                public void onResponse(int code) {
                    super.onResponse(code);
                    // onResponse repeats the whole door query.
                    getGating();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    postHandler.sendMessage(postHandler.obtainMessage(0,msg));

                }
            });
        }else{
            postHandler.sendMessage(postHandler.obtainMessage(1,""));
        }

    }
    /**
     * Used only to delay the unlock call by 1500 ms after a row is tapped.
     */
    private Handler poshandle = new Handler();
    /**
     * Binds the views and wires the click and refresh listeners. It also sets loginName from the
     * "uname" preference, which queryLocalDate compares cached rows against.
     */
    private void initView(View view) {
       mRecyclerView = (MyListView)view.findViewById(R.id.recycle_view);
        titleView = (TextView)view.findViewById(R.id.title_onekey);
        next = (ImageView)view.findViewById(R.id.next);
        onekey_allview = (LinearLayout)view.findViewById(R.id.onekey_allview);
        onekey_none = (TextView)view.findViewById(R.id.onekey_none);
        relayout_next = (LinearLayout)view.findViewById(R.id.relayout_next);
        re_explain = (RelativeLayout)view.findViewById(R.id.re_explain);
        explain_de = (ImageView)view.findViewById(R.id.explain_de);
        status = (TextView)view.findViewById(R.id.onkey_status);
        if(isFirstlog==1){
            re_explain.setVisibility(View.GONE);
        }else{
            re_explain.setVisibility(View.GONE);
        }
        relayout_next.setOnClickListener(this);
        explain_de.setOnClickListener(this);
		// Replaces the application-context DateUtil created in onCreateView with one built on the
		// activity context.
		dateUtil = new DateUtil(getActivity());
        loginName  = PreferencesUtils.getString(getActivity(),"uname");
        onekey_allview.setVisibility(View.GONE);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                                     // Shows a blocking progress dialog, then waits 1500
                                                     // ms before sending the command, and dismisses the
                                                     // dialog after the attempt whether or not it was
                                                     // sent.
                                                     dialog = ProgressDialog.show(getActivity(), "开门中",
                                                             "开门中,请稍后...");
                                                     poshandle.postDelayed(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             //开门请求
                                                             if (MainActivity.sip_login) {
                                                                 Openpass openpass = new Openpass();
                                                                 Gson g = new Gson();
                                                                 openpass.setCmd("onekeyunlock");
                                                                 // The tapped position is reduced by one to get the
                                                                 // adapter index. The unlock goes through
                                                                 // LinphoneManager with the door's gatingId and the
                                                                 // JSON of an Openpass whose cmd is "onekeyunlock",
                                                                 // and it is sent only while MainActivity.sip_login
                                                                 // is true.
                                                                 LinphoneManager.instance.scanopendoor(adapter.getItem(position - 1).getGatingId(), g.toJson(openpass), 222);
                                                             } else {
                                                                 ToastUtil.showToast(getActivity(), "登录失败！");
                                                             }
                                                             if (dialog != null) {
                                                                 dialog.dismiss();
                                                             }

                                                         }
                                                     }, 1500);
                                                 }
                                             }
        );
        // getGating only starts an asynchronous fetch, so notifyDataSetChanged and
        // onRefreshComplete run at once on the old data; the new doors reach the screen later
        // through setdatas.
        mRecyclerView.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
                getGating();
                adapter.notifyDataSetChanged();
                mRecyclerView.onRefreshComplete();
            }
        });

    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name, so the view
     * can be changed directly.
     */
    public void onEventMainThread(NetEvent event) {

        setNetState(event.isNet());
    }

    /**
     * The offline status label is hidden while connected and shown while disconnected.
     */
    public void setNetState(boolean isnet) {
        status.setVisibility(isnet ? View.GONE : View.VISIBLE);
    }
    private ImageView explain_de;
    private RelativeLayout re_explain;
    /**
     * Mirrors the "isfirst" preference, which defaults to 1; tapping explain_de stores 2.
     */
    private int isFirstlog = 1;

    private OneKeyAdapter adapter;
    private MyListView mRecyclerView;
    private TextView titleView;
    private ImageView next;
    private LinearLayout onekey_allview;
    private LinearLayout relayout_next;
    /**
     * Maps each project key produced by TitleUtil.groupGatesByProject to its doors; mapKeyList
     * holds the same keys and is passed to OpenAct for choosing a project.
     */
    private Map<String,List<Gate>> listmap = new HashMap<>();
    private ArrayList<String> mapKeyList;
    private String loginName;
    private DateUtil dateUtil;

    private ProgressDialog dialog;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.explain_de:
                PreferencesUtils.putInt(mContext,"isfirst",2);
                re_explain.setVisibility(View.GONE);
                break;
            case R.id.relayout_next:
               // Sends OpenAct the project keys and the current title under request code 110,
               // which onActivityResult checks for.
               Intent intent = new Intent().setClass(getActivity(),OpenAct.class);
                intent.putStringArrayListExtra("mapKeyList", mapKeyList);
                intent.putExtra("choosetext",titleView.getText().toString());
                startActivityForResult(intent,110);
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null Intent are checked, not resultCode. The returned
        // "listhouse" key becomes the title and picks that project's doors from a fresh grouping
        // of gates.
        if(requestCode==110&&data!=null){
            String listhouse = data.getStringExtra("listhouse");
            titleView.setText(""+listhouse);
            List<Gate> gates_list;
            try {
                listmap = TitleUtil.groupGatesByProject(gates);
                gates_list = listmap.get(listhouse);
                adapter = new OneKeyAdapter(mContext,gates_list);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on what 0: it shows the identity-verification hint and hides the list. The
     * message's obj text is not used.
     */
    Handler postHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                onekey_none.setVisibility(View.VISIBLE);
                onekey_allview.setVisibility(View.GONE);
                onekey_none.setText("请到管理处进行身份认证!");
            }
            super.handleMessage(msg);
        }
    };
}
