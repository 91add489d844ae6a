/*
 * Lets the user pick one of their houses and then change its door password. On creation,
 * queryHouseInfo sends a signed request with the stored account id and mobile number to the
 * server. The returned houses fill the list. A tap copies the chosen house's name, password, id
 * and code into the public static fields, then starts the update page, which reads them from
 * there.
 */
package com.wp.jiajia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wp.jiajia.activity.R;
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
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁密码：选择自己的房子，修改该房子的开门密码
 */
public class DoorpassFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Shared with the password update page, which gets the selected house through these static
     * fields rather than through arguments.
     */
    public static String door;
    public static String passInfo;
    public static String buildingId;
    public static String buildingCode;
    private Context context;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter rows, so a tap position indexes this list directly.
     */
    private List<Assets> houses = new ArrayList<Assets>();

    public static DoorpassFragment newInstance() {
        Bundle args = new Bundle();
        DoorpassFragment fragment = new DoorpassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_passwordupdate, container, false);
        context = getActivity();
        new TitleUtil(getActivity()).title("门禁密码", view);
        ListView list = (ListView) view.findViewById(R.id.passwordup_list);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        queryHouseInfo();
        return view;
    }

    // 每次向服务器查询: 密码改过后本地 asset_db 不是当前的
    private void queryHouseInfo() {
        // With no network it only shows a toast; no request is sent and the list stays empty.
        if (!NetUtils.isNetworkConnected(context)) {
            ToastUtil.showToast(context, "网络异常，请检查网络连接！");
            return;
        }
        String time = Long.toString(System.currentTimeMillis());
        String token = PreferencesUtils.getString(context, "token");
        Identification identification = new Identification();
        identification.setAccountId(PreferencesUtils.getString(context, "accountId"));
        identification.setMobile(PreferencesUtils.getString(context, "uname"));
        ParceSend<Identification> send = new ParceSend<Identification>();
        send.setData(identification);
        // The sign is the upper-case MD5 of the request JSON, the timestamp, the token and a fixed
        // suffix, joined as shown. The same time value must also go into setTimestamp.
        send.setSign(Decodeutils.MD5(new Gson().toJson(identification) + "&" + time + "&" + token
                + "*1**everwing-cloud**1*").toUpperCase());
        send.setTimestamp(time);
        send.setToken(token);
        HttpRequest.post(Constract.MAIN + "/assets/queryByMobile", RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(ParceRec parceRec) {
                super.onSuccess(parceRec);
                Gson gson = new Gson();
                // The data payload is turned back into JSON and then parsed as a list of Assets,
                // giving typed objects from the untyped response data.
                List<Assets> list = gson.fromJson(gson.toJson(parceRec.getData()),
                        new TypeToken<ArrayList<Assets>>() {
                        }.getType());
                showHouses(list);
            }

            @Override
            public void onResponse(int code) {
                super.onResponse(code);
                queryHouseInfo();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Failures only show the server's message; the list is left as it was.
                ToastUtil.showToast(context, msg);
            }
        });
    }

    private void showHouses(List<Assets> list) {
        // Replaces the list reference instead of copying it, so later taps index the server's
        // list.
        houses = list;
        adapter.clear();
        for (Assets assets : houses) {
            adapter.add(assets.getBuildingFullName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The four static fields are filled before the next page starts, so that page sees this
        // house's values.
        Assets assets = houses.get(position);
        door = assets.getBuildingFullName();
        passInfo = assets.getPassword();
        buildingId = assets.getBuildingId();
        buildingCode = assets.getBuildingCode();
        start(UpdateDoorPassFragment.newInstance());
    }
}
