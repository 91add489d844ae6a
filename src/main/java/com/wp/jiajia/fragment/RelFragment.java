/*
 * Builds the list of 放行条 records for every house the logged-in user can act on, then shows them
 * newest first. queryLocalDate reads houses from the local asset_db table, or getHouseid fetches
 * them from the server and caches them. quearyAccredit then appends houses whose records carry
 * accredit code 1 or 3, and query fires one queryRelease per house. Each response adds to all_list
 * and increments answered. When answered reaches the size of list_assets, poshandler sorts the
 * merged list and shows it. list_assets, all_list and answered are the state shared by these
 * steps, and each reload starts again from queryLocalDate.
 */
package com.wp.jiajia.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.ReleaseAddActivity;
import com.wp.jiajia.activity.ReleaseDetailActivity;
import com.wp.jiajia.adapter.ReleaseAdapter;
import com.wp.jiajia.bean.Accredit;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.GetRelease;
import com.wp.jiajia.model.Identification;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 我的放行条列表
 */
public class RelFragment extends SupportFragment implements AdapterView.OnItemClickListener {
    /**
     * Public static, so they keep the id and uuid of the last tapped item across instances and can
     * be read without a fragment reference; onItemClick sets them before opening the detail
     * screen.
     */
    public static long relid ;
    public static String uuid;
    /**
     * Creates the fragment with an empty arguments Bundle; nothing in this class reads the
     * arguments.
     */
    public static RelFragment newInstance() {
        Bundle args = new Bundle();
        RelFragment fragment = new RelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ListView listView ;
    private TitleUtil titleUtil ;
    private ProgressDialog dialog ;
    private Context context ;
    private EditText release_search ;
    private ReleaseAdapter adapter ;
    private SmartRefreshLayout smartlayout ;
    private DateUtil dateUtil ;
    private String loginName ;
    /**
     * list_release holds only the latest single-building response, while all_list collects every
     * building's records for one reload and is what the handler displays.
     */
    private List<GetRelease> list_release = new ArrayList<>();
    private List<GetRelease> all_list = new ArrayList<>() ;
    /**
     * Houses to query: rebuilt in queryLocalDate, replaced in getHouseid and extended in
     * quearyAccredit. Its size is the count that answered must reach.
     */
    private List<Assets> list_assets ;
    private String accountcode;
    /**
     * Reset to 0 in query; each queryRelease success or failure adds one.
     */
    private int answered; // 已返回的房屋数

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_release,container,false);
        context = getActivity();
        // dateUtil must exist before queryLocalDate reads asset_db.
        dateUtil = new DateUtil(context);
        initView(view);

        // Runs after initView because queryLocalDate uses adapter, loginName and accountcode,
        // which initView sets up.
        queryLocalDate();
        return view;
    }

    private void initView(View view){
        // loginName filters cached rows and is sent as mobile; accountcode becomes the owner of
        // the user's own houses and decides applicantIdentity in queryRelease.
        loginName = PreferencesUtils.getString(context,"uname");
       accountcode = PreferencesUtils.getString(context,"accountCode");
        //标题栏返回
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        TextView titleText = (TextView)view.findViewById(R.id.title_text);
        //返回键
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                TitleUtil.hideKeyBoard(titleLayout);
            }
        });
        titleText.setText("放行条");
        //新建放行条
        TextView add = (TextView)view.findViewById(R.id.title_add);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares request code 1016 with the detail screen, so onActivityResult reloads
                // after either one returns data.
                startActivityForResult(new Intent(context,ReleaseAddActivity.class),1016);
            }
        });

        listView = (ListView)view.findViewById(R.id.release_listview);
        release_search = (EditText) view.findViewById(R.id.release_search);
        adapter = new ReleaseAdapter(context);
        listView.setAdapter(adapter);

        smartlayout = (SmartRefreshLayout)view.findViewById(R.id.smartlayout);
        smartlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull re-runs the whole chain; finishRefresh(1500,false) closes the header
                // after 1500 ms whether or not the requests have finished.
                queryLocalDate();
                refreshlayout.finishRefresh(1500,false);
            }
        });

        listView.setOnItemClickListener(this);
    }

    /**
     * 查询本地资产数据
     */
    private void queryLocalDate(){
        // A new list on each run stops houses from an earlier run being queried again. all_list
        // and adapter are cleared for the same reason, so a reload does not show duplicates.
        list_assets = new ArrayList<Assets>();
        all_list.clear();
        adapter.clear();

        // The table can hold rows for more than one login, so each row's loginname is checked
        // against the current user below.
        Cursor cursor = dateUtil.queryAll("asset_db");

        if (cursor != null){
            //获取本地数据库房产信息
            while (cursor.moveToNext()){
                    String number = cursor.getString(cursor.getColumnIndex("loginname"));
                    //判断数据库中的记录是否属于当前登录用户
                    if (loginName.equals(number)){

                        Assets assets = new Assets();
                        assets.setBuildingId(cursor.getString(cursor.getColumnIndex("buildingId")));//房屋id
                        assets.setBuildingCode(cursor.getString(cursor.getColumnIndex("buildingCode")));//房屋code
                        assets.setBuildingFullName(cursor.getString(cursor.getColumnIndex("buildingFullName")));//楼栋名称
                        assets.setBuildingType(cursor.getString(cursor.getColumnIndex("buildingType")));//楼栋类型
                        assets.setProjectName(cursor.getString(cursor.getColumnIndex("projectName")));//项目名称
                        assets.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                        assets.setHouseAccount(cursor.getString(cursor.getColumnIndex("houseAccount")));
                        // Cached rows store no owner, so every local house gets the current
                        // account code; queryRelease then sends applicantIdentity 1 for it.
                        assets.setOwneraccount(accountcode);
                        list_assets.add(assets);
                    }

            }
            cursor.close();

            // If no cached house belongs to this user, getHouseid fetches and caches the houses
            // and then calls quearyAccredit itself; otherwise the chain goes straight to
            // quearyAccredit.
            if (list_assets.isEmpty()){
                getHouseid();
            }else {
               quearyAccredit();
            }

        }else {
            // A null cursor is handled like an empty table.
            getHouseid();
        }
    }

    /**
     * 查询被授权房屋信息
     */
    private void quearyAccredit(){
        // Uses a separate host, port and path built on SERVER_HOST, not the Constract.MAIN base
        // used by getHouseid.
        String url = "http://"+ Constract.SERVER_HOST +":8373/ecp-server-accredit/api/v1.0/searchAuthorized";
        // When offline only a toast is shown, query is never reached, and the list stays empty
        // after the clears above.
        if (NetUtils.isNetworkConnected(context)){
            String timestamp = Long.toString(System.currentTimeMillis());
            Map<String,String> map = new HashMap<>();
            map.put("accountCode",accountcode);
            map.put("mobile",loginName);

            ParceSend<Map<String,String>> send = new ParceSend<Map<String,String>>();
            send.setData(map);
            Gson gson = new Gson();
            String s = gson.toJson(map);

            // The signature input is the map's JSON, "&", the timestamp, "&", then the stored
            // token with a fixed suffix; its MD5 is uppercased. The same timestamp and token also
            // go into send, so all three stay consistent.
            String sig = new String(s+"&"+timestamp+"&"+ PreferencesUtils.getString(context,"token")+"YOUR_SIGN_SECRET");

            String sign = Decodeutils.MD5(sig).toUpperCase();

            send.setSign(sign);
            send.setTimestamp(timestamp);
            send.setToken(PreferencesUtils.getString(context,"token"));

            HttpRequest.post(url, RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec parceRec) {
                    super.onSuccess(parceRec);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Accredit>>(){}.getType();
                    List<Accredit> list = gson.fromJson(gson.toJson(parceRec.getData()),type);
                    List<Assets> assetsList = new ArrayList<>() ;
                    // list is null when the response data is null, and then nothing is added.
                    if (list != null && list.size() > 0){
                        for (Accredit a : list ) {
                            // Only accredit codes 1 and 3 become extra houses; records with any
                            // other code are skipped.
                            if (a.getAccreditCode() == 1 || a.getAccreditCode() == 3){

                                Assets assets = new Assets();
                                assets.setProjectId(a.getProjectId());
                                assets.setProjectName(a.getProjectName());
                                assets.setBuildingCode(a.getBuildingCode());
                                assets.setBuildingFullName(a.getBuildingFullName());
                                assets.setBuildingId(a.getBuildingId());
                                assets.setCompanyId(a.getCompanyId());
                                // The owner comes from the record's accredit account code. When it
                                // differs from accountcode, queryRelease sends applicantIdentity 0
                                // for that house.
                                assets.setOwneraccount(a.getAccreditAccountCode());

                                assetsList.add(assets);
                            }
                        }
                    }

                    if (assetsList.size() > 0){
                        list_assets.addAll(assetsList);
                    }
                    // Called even when no accredited house was added, so the user's own houses are
                    // still queried.
                    query(list_assets);
                }

                @Override
                public void onResponse(int httpCode) {
                    super.onResponse(httpCode);
                    quearyAccredit();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    ToastUtil.showToast(getActivity(),msg);
                }
            });

        }else {
            ToastUtil.showToast(getActivity(),"网络异常，请检查网络连接！");
        }
    }

    /**
     *  从服务器获取房产信息列表
     */
    private void getHouseid(){
        String timestamp = Long.toString(System.currentTimeMillis());
        // Identifies the user by the stored accountId and by the uname that also serves as
        // loginName.
        Identification identification = new Identification();
        identification.setAccountId(PreferencesUtils.getString(context,"accountId"));
        identification.setMobile(PreferencesUtils.getString(context,"uname"));

        ParceSend<Identification> send = new ParceSend<Identification>();
        send.setData(identification);
        Gson gson = new Gson();
        String s1 = gson.toJson(identification);

        String sig = new String(s1+"&"+timestamp+"&"+ PreferencesUtils.getString(context,"token")+"YOUR_SIGN_SECRET");

        String sign = Decodeutils.MD5(sig).toUpperCase();

        send.setSign(sign);
        send.setTimestamp(timestamp);
        send.setToken(PreferencesUtils.getString(context,"token"));
        if (NetUtils.isNetworkConnected(context)){
            HttpRequest.post(Constract.MAIN+"/assets/queryByMobile", RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
                        @Override
                        public void onSuccess(ParceRec parceRec) {
                            super.onSuccess(parceRec);
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<Assets>>(){}.getType();

                            // The cursor is only checked for null here, to decide whether to call
                            // delete on asset_db before the new rows are inserted.
                            Cursor cursor = dateUtil.queryAll("asset_db");

                            String json = gson.toJson(parceRec.getData());

                            if (cursor != null){
                                dateUtil.delete("asset_db");
                            }

                            // Replaces list_assets outright with the server's house list.
                            list_assets = gson.fromJson(json,type);

                            for (Assets assets : list_assets){
                                // Owner is set to the user's own account, matching the local-cache
                                // path so both paths send the same applicantIdentity.
                                assets.setOwneraccount(accountcode);
                                ContentValues v = new ContentValues();
                                // Tagging each row with loginName lets the filter in
                                // queryLocalDate match these rows on the next load, so that load
                                // skips the server call.
                                v.put("loginname",loginName);
                                v.put("buildingId",assets.getBuildingId());
                                v.put("buildingCode",assets.getBuildingCode());
                                v.put("buildingFullName",assets.getBuildingFullName());
                                v.put("projectName",assets.getProjectName());
                                v.put("projectId",assets.getProjectId());
                                v.put("buildingType",assets.getBuildingType());
                                v.put("password",assets.getPassword());
                                v.put("houseAccount",assets.getHouseAccount());
                                v.put("companyId",assets.getCompanyId());

                                dateUtil.insert("asset_db",v);

                            }
                            // Continues the chain; quearyAccredit appends accredited houses to the
                            // list built above.
                            quearyAccredit();
                        }

                        @Override
                        public void onResponse(int httpCode) {
                            super.onResponse(httpCode);
                            getHouseid();
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            super.onFailure(errorCode, msg);
                            ToastUtil.Toast(getActivity(),msg);
                        }
                    });
        }else {
            ToastUtil.Toast(getActivity(),"网络连接异常");
        }

    }

    private void query(List<Assets> assets){

        // Must be zeroed before any request fires, because every reply increments it. With an
        // empty list no request is sent and the handler never runs. With 3 houses, three requests
        // run at once and the third reply to arrive posts the message.
        answered = 0;
        if (assets.size() > 0){
            for (int i = 0;i < assets.size();i++){
                queryRelease(assets.get(i).getBuildingId(),assets.get(i).getOwneraccount(),i);
            }

        }
    }

    //数据根据时间排序
    private List<GetRelease> sortData(List<GetRelease> list) {

        // For each position i, the entry is swapped with any later entry whose applyTime is later,
        // so i ends up holding the latest remaining entry. The list is sorted in place, newest
        // first. Example with times t1<t2<t3 in the order [t1,t3,t2]: i=0, j=1 swaps to
        // [t3,t1,t2]; j=2 makes no swap; i=1, j=2 swaps to [t3,t2,t1].
        for (int i = 0; i < list.size() - 1; i++) {
            int index = i + 1;
            for (int j = index; j < list.size(); j++) {
                Date date_before = Decodeutils.stringToDate(list.get(i).getApplyTime());
                Date date_after = Decodeutils.stringToDate(list.get(j).getApplyTime());
                if (date_before.before(date_after)) {
                    GetRelease nf = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, nf);
                }
            }
        }
        return list ;
    }

    /**
     * Runs on the thread that created the fragment. arg1 == 0 marks a message that carries the
     * complete merged list.
     */
    Handler poshandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0){
                // Sorts all_list itself, since sortData works in place and returns the same list.
                List<GetRelease>getRelease = sortData((List) msg.obj) ;
                // The adapter was cleared in queryLocalDate, so the merged records are added to an
                // empty list.
                adapter.addAll(getRelease);
                listView.setAdapter(adapter);
            }

        }
    };

    private List<GetRelease> queryRelease(final String buildingId, final String owner, final int i){
        // Cleared here, but onSuccess replaces the reference with the newly parsed list rather
        // than filling this one.
        list_release.clear();
        String url = "http://"+Constract.SERVER_HOST+":8373/ecp-server-greenlight/api/v1.0/getItemsByIdAndCode";
        if (NetUtils.isNetworkConnected(context)){
            String timestamp = Long.toString(System.currentTimeMillis());
            Map<String,String> map = new HashMap<>();
            map.put("buildingId",buildingId);
            map.put("AccountCode",accountcode);
            map.put("mobile",loginName);
            // Sends applicantIdentity "1" for houses owned by the user's own account code and "0"
            // for houses whose owner is another account.
            if (owner.equals(accountcode)){
                map.put("applicantIdentity","1");
            }else {
                map.put("applicantIdentity","0");
            }
            ParceSend<Map<String,String>>send = new ParceSend<Map<String,String>>();
            send.setData(map);
            Gson gson = new Gson();
            String s = gson.toJson(map);

            String sig = new String(s+"&"+timestamp+"&"+ PreferencesUtils.getString(context,"token")+"YOUR_SIGN_SECRET");
            String sign = Decodeutils.MD5(sig).toUpperCase();

            send.setSign(sign);
            send.setTimestamp(timestamp);
            send.setToken(PreferencesUtils.getString(context,"token"));

            HttpRequest.post(url, RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec parceRec) {
                    super.onSuccess(parceRec);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // By default Gson escapes HTML-sensitive characters when it writes JSON; this
                    // instance writes the intermediate JSON without that escaping.
                    gsonBuilder.disableHtmlEscaping();
                    Gson gson = gsonBuilder.create();

                    Type type = new TypeToken<ArrayList<GetRelease>>(){}.getType();
                    String json = gson.toJson(parceRec.getData());
                    // The response data is serialized and parsed again to turn the generic payload
                    // into typed GetRelease objects.
                    list_release = gson.fromJson(json,type);

                    // Replies arrive in any order, so all_list is in arrival order until the
                    // handler sorts it.
                    all_list.addAll(list_release);

                    // The pre-increment means only the reply that brings the count to the number
                    // of houses posts the list, and it posts once per run.
                    if (++answered == list_assets.size()){
                        Message message = new Message();
                        message.obj = all_list;
                        message.arg1 = 0;
                        poshandler.sendMessage(message);
                    }
                }

                @Override
                public void onResponse(int httpCode) {
                    super.onResponse(httpCode);
                    queryRelease(buildingId,owner,i);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    ToastUtil.showToast(getActivity(),msg);
                    //查询失败的房屋也算已返回, 其余房屋的放行条照常显示
                    if (++answered == list_assets.size()){
                        poshandler.sendMessage(poshandler.obtainMessage(0, 0, 0, all_list));
                    }
                }
            });
        }else {
            // Offline, this house never adds to answered, so the count cannot reach the house
            // total and nothing is posted for this run.
            ToastUtil.showToast(getActivity(),"网络异常，请检查网络连接！");
        }

        // Returns straight away, before any reply has arrived; query ignores the value.
        return list_release;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each field of the tapped record is passed to the detail screen as its own extra.
        Intent intent = new Intent(getActivity(), ReleaseDetailActivity.class);
        intent.putExtra("release_pro", adapter.getItem(position).getProjectName());
        intent.putExtra("release_state", adapter.getItem(position).getProcessStatus());
        intent.putExtra("release_verify", adapter.getItem(position).getVerifyStatus());
        intent.putExtra("release_person", adapter.getItem(position).getApplicantAccountCode());
        intent.putExtra("release_phone",adapter.getItem(position).getApplicantMobile());
        intent.putExtra("release_date", adapter.getItem(position).getApplyTime());
        intent.putExtra("release_enddate",adapter.getItem(position).getEndTime());
        intent.putExtra("release_car", adapter.getItem(position).getLicensePlate());
        intent.putExtra("release_ownumber", adapter.getItem(position).getOwners());
        intent.putExtra("release_smthing", adapter.getItem(position).getContent());
        intent.putExtra("release_uuid", adapter.getItem(position).getUuid());
        intent.putExtra("release_id", adapter.getItem(position).getId());
        intent.putExtra("image",adapter.getItem(position).getImage());
        intent.putExtra("channel",adapter.getItem(position).getChannel());
        intent.putExtra("applicantAccountCode",adapter.getItem(position).getApplicantAccountCode());
        // The static copies are updated on every tap, before the detail screen starts.
        relid = adapter.getItem(position).getId();
        uuid = adapter.getItem(position).getUuid();
        startActivityForResult(intent,1016);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return under code 1016 that carries data triggers a full reload; resultCode is not
        // checked.
        if (requestCode == 1016 && data != null){
            queryLocalDate();
        }
    }
}
