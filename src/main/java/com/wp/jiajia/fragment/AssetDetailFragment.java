/*
 * Shows the details of one asset picked in AssetsFrament. The project and building names, and a QR
 * code of the house account, come straight from AssetsFrament's static fields. A signed POST by
 * building id then fills the room fields and the owners list. onCreateView inflates the layout and
 * calls initView, which binds every view and wires the title bar before initData runs, so the
 * views exist before any text or network result is written to them. After the owners adapter is
 * set, setListViewHeightBasedOnChildren sizes the owners list to its full content height.
 */
package com.wp.jiajia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wp.jiajia.activity.BaseActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.AssetDetailAdapter;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.House;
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
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.util.ZxingImageCode;

import java.util.HashMap;
import java.util.Map;

public class AssetDetailFragment extends BaseFragment {
	private TextView asset_text1,asset_text2,asset_text3,asset_text4,asset_text5,
	asset_text6,asset_text7,asset_text8;
	private ListView asset_list;
	private ImageView asset_code;
	private AssetDetailAdapter detailAdapter;
	
	/**
	 * Holds the last House returned by queryHouse, and is set to null when the device has no
	 * network.
	 */
	private House house;
	
	
	/**
	 * Attaches an empty argument Bundle; nothing in this class reads arguments, because the detail
	 * data travels through AssetsFrament's static fields.
	 */
	public static AssetDetailFragment newInstance(){
		Bundle args = new Bundle();
		AssetDetailFragment fragment = new AssetDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_assetdetail, container, false);
		initView(view);
		return view;
	}

	/**
	 * Sets the ListView's layout height to the sum of every row's measured height plus the
	 * dividers between rows, so all rows show at once. Each row is built with getView(i, null,
	 * listView) and measured with unspecified size specs. Example: 3 rows of 100px with 2px
	 * dividers give 300 + 2*2 = 304px. The method returns unchanged when the view or its adapter
	 * is null.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {  
        if (listView == null) {  
            return;  
        }  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            // 计算子项View 的宽高  
            listItem.measure(0, 0);   
            // 统计所有子项的总高度  
            totalHeight += listItem.getMeasuredHeight();   
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
                // listView.getDividerHeight()获取子项间分隔符占用的高度  
                // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }  
	
	/**
	 * Posts the building id to /assets/getInfoByBuildingId and, on success, fills the detail
	 * fields and owners list from the reply. The sign is the uppercased MD5 of the data map's
	 * JSON, the timestamp and the stored token joined by '&', with a fixed suffix appended. The
	 * same timestamp and token are also sent as their own fields.
	 */
	private void queryHouse(final String buildingId){
	    MyApplication application=MyApplication.getInstance();
	    if(NetUtils.isNetworkConnected(application)){
	        String timestamp=Long.toString(System.currentTimeMillis());
	        Map<String,String> map=new HashMap<>();
	        map.put("buildingId",buildingId);
	        ParceSend<Map<String,String>> send=new ParceSend<>();
	        send.setData(map);
	        StringBuffer sb=new StringBuffer();
	        sb.append(new Gson().toJson(map)).append("&").append(timestamp).append("&").append(PreferencesUtils.getString(application,"token")).append("*1**everwing-cloud**1*");
	        send.setSign(Decodeutils.MD5(new String(sb)).toUpperCase());
	        send.setTimestamp(timestamp);
	        send.setToken(PreferencesUtils.getString(application,"token"));
	        HttpRequest.post(Constract.MAIN+"/assets/getInfoByBuildingId", RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>(){
	            @Override
	            public void onSuccess(ParceRec parceRec) {
	                super.onSuccess(parceRec);
	                // fromJsonObject maps the reply data to a House; a null result leaves every
	                // view as it was.
	                house= ParceRec.fromJsonObject(parceRec,House.class);
	                if(house!=null){
	                    // The owners list feeds the adapter. The list height is measured from the
	                    // adapter's rows, so it can only be recalculated after setAdapter.
	                    detailAdapter=new AssetDetailAdapter(getActivity(),house.getOwners());
	                    asset_list.setAdapter(detailAdapter);
	                    setListViewHeightBasedOnChildren(asset_list);
	                    asset_text3.setText(house.getRoomNumber());
	                    asset_text4.setText(house.getHouseType());
	                    // Appending an empty string turns the area values into text for setText.
	                    asset_text5.setText(house.getBuildingArea()+"");
	                    asset_text6.setText(house.getInnerArea()+"");
	                    asset_text7.setText(house.getCompletionTime());
	                    asset_text8.setText(house.getCccupationTime());
	                }
	            }

	            @Override
	            public void onResponse(int statusCode) {
	                super.onResponse(statusCode);
	                queryHouse(buildingId);
	            }

	            @Override
	            public void onFailure(int errorCode, String msg) {
	                super.onFailure(errorCode, msg);
	            }
	        });
	    }else {
	        // With no network, the previous House is dropped and only a toast is shown; no request
	        // is made.
	        house=null;
	        ToastUtil.showToast(BaseActivity.getInstance(),"网络异常，请检查网络连接！");
	    }
	}
	/**
	 * Reads what AssetsFrament.onItemClick stored in its static fields. Those must be set before
	 * this fragment starts, or the texts and building id are whatever was stored last, or null.
	 */
	private void initData() {
		asset_text1.setText(AssetsFrament.projectName);
		asset_text2.setText(AssetsFrament.buildingFullName);
		ZxingImageCode.createQRImage(AssetsFrament.houseAccount,asset_code);
		queryHouse(AssetsFrament.buildid);
		
		
	}
	private void initView(View view) {
		asset_text1=(TextView) view.findViewById(R.id.asset_text1);
		asset_text2=(TextView) view.findViewById(R.id.asset_text2);
		asset_text3=(TextView) view.findViewById(R.id.asset_text3);
		asset_text4=(TextView) view.findViewById(R.id.asset_text4);
		asset_text5=(TextView) view.findViewById(R.id.asset_text5);
		asset_text6=(TextView) view.findViewById(R.id.asset_text6);
		asset_text7=(TextView) view.findViewById(R.id.asset_text7);
		asset_text8=(TextView) view.findViewById(R.id.asset_text8);
		asset_list=(ListView) view.findViewById(R.id.asset_list);
		asset_code=(ImageView) view.findViewById(R.id.asset_code);
		LinearLayout title_layout=(LinearLayout) view.findViewById(R.id.title_layout);
		TextView title_text=(TextView) view.findViewById(R.id.title_text);
		TextView title_righttext=(TextView) view.findViewById(R.id.title_righttext);
		// Tapping the title bar starts a new asset list fragment, and the right-hand text opens
		// AccreditFragment.
		title_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			         start(new AssetsFrament());
			}
		});
		
		title_text.setText("资产详情");
		
		title_righttext.setVisibility(View.VISIBLE);
		title_righttext.setText("授权");
		title_righttext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			      start(new AccreditFragment());
				
			}
		});
		// Runs last, so every view field above is bound before initData writes to it.
		initData();
		
	}

}
