/*
 * Lists the accredit records for the building whose id is held in AssetsFrament.buildid and lets
 * the user open one or add a new one. The query runs once the enter animation ends and again on
 * pull-to-refresh; it posts a signed map of building id, account code and mobile, then rebuilds
 * AccreditAdapter from the reply. Tapping a row copies that record's fields into public static
 * fields and then starts AccreditDetailact. Tapping add passes the authorized account codes of all
 * listed records to AccreditAddact.
 */
package com.wp.jiajia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wp.jiajia.activity.AccreditAddact;
import com.wp.jiajia.activity.AccreditDetailact;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.AccreditAdapter;
import com.wp.jiajia.bean.Accredit;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccreditFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private ImageView title_back;
    private TextView title_add;
    private AccreditAdapter adapter;
    /**
     * Starts empty and is replaced by each successful query, so tapping add before any reply sends
     * no account list.
     */
    private List<Accredit> list_release = new ArrayList<Accredit>();
    /**
     * Always the ArrayList made here and never reassigned, which is why the cast to ArrayList in
     * onClick holds.
     */
    private List<String> list_author = new ArrayList<String>();
    private Context context;
    String accountcode;
    String loginname;
    /**
     * authcode, Periods, Periodsdoor and accreditCode are public static, so they stay readable
     * from other classes after the detail activity starts; they keep the values of the last tapped
     * row.
     */
    public static String authcode;

    public static String Periods;
    //授权门
    public static String Periodsdoor;
    public static int accreditCode;
    String companyid;
    private SmartRefreshLayout smartlayout;

    public static AccreditFragment newInstance() {

        Bundle args = new Bundle();
        AccreditFragment fragment = new AccreditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressedSupport() {
        // The back press pops this fragment and starts a new AssetDetailFragment before deferring
        // to the base handling.
        pop();
        start(new AssetDetailFragment());
        return super.onBackPressedSupport();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_accredit, container, false);

        context = getActivity();
        initUI(view);
        return view;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Loading and all listeners are set up only after the enter animation, so taps on the
        // title buttons or rows do nothing before then.
        quearyAccredit(AssetsFrament.buildid);
        smartlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                quearyAccredit(AssetsFrament.buildid);
                // The refresh indicator closes after 1000 ms with success false, whether or not
                // the request has returned by then.
                refreshlayout.finishRefresh(1000, false);
            }
        });
        title_back.setOnClickListener(this);
        title_add.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record's periods object is turned into a string and parsed by Gson as a
                // plain String-to-String HashMap.
                String infos = list_release.get(position).getAccreditPeriods().toString();
                Gson gson = new Gson();
                HashMap<String, String> maps = gson.fromJson(infos, (new HashMap<String, String>()).getClass());

                authcode = list_release.get(position).getAuthorizedAccountCode();
                accreditCode = list_release.get(position).getAccreditCode();
                // The two periods values are read from the map under two fixed keys; a key absent
                // from the map leaves the matching static field null.
                Periods = maps.get("0x00000001");
                Periodsdoor = maps.get("0x00000002");
                Intent intent = new Intent(getActivity(), AccreditDetailact.class);
                startActivity(intent);
            }
        });

    }

    private void initUI(View view) {
        accountcode = PreferencesUtils.getString(context, "accountCode");
        loginname = PreferencesUtils.getString(context, "uname");
        companyid = PreferencesUtils.getString(context, "company_id");

        listView = (ListView) view.findViewById(R.id.listview);
        title_back = (ImageView) view.findViewById(R.id.title_back);
        title_add = (TextView) view.findViewById(R.id.title_add);
        smartlayout = (SmartRefreshLayout) view.findViewById(R.id.smartlayout);
    }

    private void quearyAccredit(String buildingId) {
        // The search endpoint is a full URL built from Constract.SERVER_HOST on port 8373, not
        // from Constract.MAIN.
        String url = "http://" + Constract.SERVER_HOST + ":8373/ecp-server-accredit/api/v1.0/searchAccredit";
        if (NetUtils.isNetworkConnected(context)) {
            String time = Long.toString(System.currentTimeMillis());
            // This raw map is both the request data and, as JSON, the first part of the signed
            // string, so the signature covers exactly these three entries.
            Map map = new HashMap();
            map.put("buildingId", buildingId);
            map.put("accountCode", accountcode);
            map.put("mobile", loginname);

            ParceSend<Map> send = new ParceSend<Map>();
            send.setData(map);
            // The signature follows the same scheme as elsewhere: the data JSON, "&", timestamp,
            // "&", token, a fixed suffix, then MD5 upper-cased.
            String objstr = new String(new Gson().toJson(map) + "&" + time + "&" +
                    PreferencesUtils.getString(context, "token") + "*1**everwing-cloud**1*");
            send.setSign(Decodeutils.MD5(objstr).toUpperCase());
            send.setTimestamp(time);
            send.setToken(PreferencesUtils.getString(context, "token"));
            HttpRequest.post(url, RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {

                @Override
                public void onSuccess(ParceRec parceRec) {
                    super.onSuccess(parceRec);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Accredit>>() {
                    }.getType();
                    String json = gson.toJson(parceRec.getData());

                    //解析列表数据
                    list_release = gson.fromJson(json, type);
                    // A new adapter is built on each reply rather than updating the old one.
                    adapter = new AccreditAdapter(context, list_release);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onResponse(int code) {
                    super.onResponse(code);
                    // Each onResponse callback sends the query again for the same building id.
                    quearyAccredit(buildingId);
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    // The toast shows the message text passed to onFailure unchanged.
                    ToastUtil.showToast(getActivity(), msg);
                }
            });
        } else {
            ToastUtil.showToast(getActivity(), "网络异常，请检查网络连接！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                start(new AssetDetailFragment());
                break;
            case R.id.title_add:
                Intent intent = new Intent(getActivity(), AccreditAddact.class);
                // The list is cleared first, so it holds only the codes from the current
                // list_release and no codes from earlier taps.
                list_author.clear();
                for (Accredit accredit : list_release) {
                    list_author.add(accredit.getAuthorizedAccountCode());
                }
                // The extra is added only when at least one record exists; with an empty list
                // AccreditAddact receives no "listauthor" extra at all.
                if (list_author.size() > 0) {
                    intent.putStringArrayListExtra("listauthor", (ArrayList<String>) list_author);
                }
                startActivity(intent);
                break;
        }
    }
}
