/*
 * Shows the signed-in user's assets in a list and opens AccessActivity for the tapped one. Each
 * time the fragment resumes, queryHouseInfo signs a request with the stored account id, mobile and
 * token and posts it to the assets endpoint. On success the response becomes Assets objects
 * backing a new ParentAdapter. onCreateView must run first, because it sets the context and the
 * list view that the query uses, and item clicks read the list filled by the last successful
 * response.
 */
package com.wp.jiajia.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wp.jiajia.activity.AccessActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.ParentAdapter;
import com.wp.jiajia.db.DateUtil;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AccessFragment extends BaseFragment {

    private ListView listView;
    /**
     * Replaced as a whole by each successful query and null before the first one; until then the
     * list has no adapter, so there are no rows to click.
     */
    private List<Assets> listHouseInfos;
    private DateUtil dateUtil;
    private ProgressDialog dialog;
    private ParentAdapter parentAdapter;
    private TitleUtil titleUtil;
    private Context context;

    public static AccessFragment newInstance() {

        Bundle args = new Bundle();
        AccessFragment fragment = new AccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_passwordupdate, container, false);

        initView(view);
        // Used for the network check, the preferences reads and the adapter; onCreateView runs
        // before onResume, so this is set before the first query.
        context = getActivity();
        titleUtil = new TitleUtil(getActivity());
        titleUtil.title("门禁管理", view);
        dateUtil = new DateUtil(context);

        return view;
    }

    private void initView(View view) {

        listView = (ListView) view.findViewById(R.id.passwordup_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AccessActivity.class);
                // Both extras come from the same position in listHouseInfos, which lines up with
                // the rows because the adapter was built from this same list.
                intent.putExtra("door", listHouseInfos.get(position).getBuildingFullName());
                // The whole Assets object goes in as an extra, so Assets has to be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("asset", listHouseInfos.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume refreshes the list when the user returns from AccessActivity.
        queryHouseInfo();
    }

    private void queryHouseInfo() {
        if (NetUtils.isNetworkConnected(context)) {
            // This one millisecond value is both sent as the timestamp and folded into the
            // signature, so the two always agree.
            String time = Long.toString(System.currentTimeMillis());
            Identification identification = new Identification();
            identification.setAccountId(PreferencesUtils.getString(context, "accountId"));
            identification.setMobile(PreferencesUtils.getString(context, "uname"));

            ParceSend<Identification> key = new ParceSend<Identification>();
            key.setData(identification);
            // The signed string is the JSON of the identification, "&", the timestamp, "&", the
            // token, then a fixed suffix; with timestamp "123" and token "abc" it starts
            // {json}&123&abc, and its MD5 hex is upper-cased before it is sent.
            String objstr = new String(new Gson().toJson(identification) + "&" + time + "&" +
                    PreferencesUtils.getString(context, "token") + "*1**everwing-cloud**1*");
            key.setSign(Decodeutils.MD5(objstr).toUpperCase());
            key.setTimestamp(time);
            key.setToken(PreferencesUtils.getString(context, "token"));

            // RequestParams.getParams turns the signed envelope into the POST parameters for the
            // queryByMobile endpoint under Constract.MAIN.
            HttpRequest.post(Constract.MAIN + "/assets/queryByMobile", RequestParams.getParams(key), new BaseHttpRequestCallback<Packet>() {

                @Override
                public void onSuccess(ParceRec parceRec) {
                    super.onSuccess(parceRec);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Assets>>() {
                    }.getType();
                    // The untyped payload is written back to JSON and parsed again with an
                    // ArrayList<Assets> TypeToken, which yields typed Assets objects.
                    String json = gson.toJson(parceRec.getData());
                    listHouseInfos = gson.fromJson(json, type);

                    parentAdapter = new ParentAdapter(listHouseInfos, context);
                    listView.setAdapter(parentAdapter);
                }

                @Override
                public void onResponse(int code) {
                    super.onResponse(code);
                    // Each onResponse callback issues the whole query again, with a new timestamp
                    // and signature.
                    queryHouseInfo();
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    // A failure only shows a toast; any adapter from an earlier success stays on
                    // screen.
                    ToastUtil.showToast(getActivity(), "获取资产为空");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            // With no network, no request is made; the dialog, if any, is closed and a toast is
            // shown.
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showToast(getActivity(), "网络异常，请检查网络连接！");
        }
    }
}
