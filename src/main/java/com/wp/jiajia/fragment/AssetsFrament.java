/*
 * Lists the logged-in user's assets. It reads them first from the local asset_db table and falls
 * back to a signed POST to /assets/queryByMobile when no matching rows exist. A network reply is
 * written back to that table and shown through MyAdapter, which draws each asset's project,
 * building and house account with a QR code. Loading starts in onEnterAnimationEnd, after
 * onCreateView has built the title and views, while pull-to-refresh goes straight to the network.
 * Choosing a row copies its fields into public static fields that AssetDetailFragment reads when
 * it starts.
 */
package com.wp.jiajia.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wp.jiajia.activity.R;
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
import com.wp.jiajia.xmpp.util.ZxingImageCode;
import com.wp.jiajia.xmpp.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

//我的资产
public class AssetsFrament extends SupportFragment implements AdapterView.OnItemClickListener, MyListView.OnRefreshListener {
	private MyListView listView;
	private LinearLayout  nodate;
	private MyAdapter adapter;
	/**
	 * Backs both the adapter and onItemClick. It is replaced by each local load and each network
	 * reply, so row positions index into the most recent list.
	 */
	private List<Assets> list_assets;
	private Context context;
	private String  loginname, accountCode;
	/**
	 * Shared with AssetDetailFragment: onItemClick sets these just before the detail fragment
	 * starts.
	 */
	public static String houseAccount, buildid,buildingFullName,projectId, projectName, buildcode, companyId;
	private TitleUtil titleUtil;
	private DateUtil dateUtil;
	public static AssetsFrament newInstance(){
		Bundle args = new Bundle();
		AssetsFrament fragment = new AssetsFrament();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_assetmanagement, container, false);
		context=getActivity();
		dateUtil=new DateUtil(context);
		titleUtil=new TitleUtil(getActivity());
		titleUtil.title(getString(R.string.assetmanager), view);
		initView(view);
		return view;
	}
	private void initView(View view) {
		listView= (MyListView) view.findViewById(R.id.listView);
		nodate=(LinearLayout) view.findViewById(R.id.nodate);
		// The current user's login name. queryLocalDate filters local rows by it, and every
		// inserted row is tagged with it.
		loginname= PreferencesUtils.getString(context,"uname");
		accountCode= PreferencesUtils.getString(context,"accountCode");
		listView.setonRefreshListener(this);
		// The nodate layout shows while the list has no rows to display.
		listView.setEmptyView(nodate);
		adapter=new MyAdapter(context);
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onEnterAnimationEnd(Bundle savedInstanceState) {
		super.onEnterAnimationEnd(savedInstanceState);
		// Runs after onCreateView, so context, dateUtil, loginname and adapter are already set.
		queryLocalDate();

	}

	private void queryLocalDate() {
		adapter.clear();
		list_assets=new ArrayList<>();
		list_assets.clear();
		// Scans every row of asset_db and keeps only those whose loginname column equals the
		// current user's. If none match, or the cursor is null, the list is fetched from the
		// server instead.
		Cursor cursor=dateUtil.queryAll("asset_db");
		if(cursor!=null){
			while (cursor.moveToNext()){
				if(loginname.equals(cursor.getString(cursor.getColumnIndex("loginname")))){
					Assets assets=new Assets();
					assets.setBuildingId(cursor.getString(cursor.getColumnIndex("buildingId")));
					assets.setBuildingCode(cursor.getString(cursor.getColumnIndex("buildingCode")));
					assets.setBuildingFullName(cursor.getString(cursor.getColumnIndex("buildingFullName")));
					assets.setBuildingType(cursor.getString(cursor.getColumnIndex("buildingType")));
					assets.setProjectName(cursor.getString(cursor.getColumnIndex("projectName")));
					assets.setProjectId(cursor.getString(cursor.getColumnIndex("projectId")));
					assets.setPassword(cursor.getString(cursor.getColumnIndex("password")));
					assets.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
					assets.setHouseAccount(cursor.getString(cursor.getColumnIndex("houseAccount")));
					list_assets.add(assets);
				}
			}
			if(list_assets.isEmpty()){
				queryHouseInfo();
			}else {
				adapter.addAll(list_assets);
				listView.setAdapter(adapter);
			}
		}else {
			queryHouseInfo();
		}
	}
	/**
	 * Sends the account id and the stored uname as mobile. The sign is built the same way as the
	 * detail request: uppercased MD5 of the data JSON, '&', timestamp, '&', token and a fixed
	 * suffix.
	 */
	private void queryHouseInfo(){
		if(NetUtils.isNetworkConnected(context)) {
			adapter.clear();
            String timestamp=Long.toString(System.currentTimeMillis());
			Identification identification=new Identification();
			identification.setAccountId(PreferencesUtils.getString(context,"accountId"));
			identification.setMobile(PreferencesUtils.getString(context,"uname"));
			ParceSend<Identification> send=new ParceSend<>();
			send.setData(identification);
			StringBuffer sb=new StringBuffer();
			sb.append(new Gson().toJson(identification)).append("&").append(timestamp).append("&")
					.append(PreferencesUtils.getString(context,"token")).append("*1**everwing-cloud**1*");
			send.setSign(Decodeutils.MD5(new String(sb)).toUpperCase());
			send.setTimestamp(timestamp);
			send.setToken(PreferencesUtils.getString(context,"token"));
			HttpRequest.post(Constract.MAIN+"/assets/queryByMobile", RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>(){
				@Override
				public void onSuccess(ParceRec parceRec) {
					super.onSuccess(parceRec);
					Gson gson=new Gson();
					Type type=new TypeToken<ArrayList<Assets>>(){}.getType();
					String json=gson.toJson(parceRec.getData());
					// delete is called on asset_db before the reply's rows are inserted, and each
					// inserted row carries the current loginname so queryLocalDate can find it
					// next time.
					if(dateUtil.queryAll("asset_db")!=null){
						dateUtil.delete("asset_db");
					}
					// The reply data is turned back into JSON so Gson can rebuild it as a typed
					// ArrayList<Assets>.
					list_assets= gson.fromJson(json, type);
					for(Assets assets:list_assets){
						ContentValues cv = new ContentValues();
						cv.put("loginname", loginname);
						cv.put("buildingId", assets.getBuildingId());
						cv.put("buildingCode", assets.getBuildingCode());
						cv.put("buildingFullName", assets.getBuildingFullName());
						cv.put("projectName", assets.getProjectName());
						cv.put("projectId", assets.getProjectId());
						cv.put("buildingType", assets.getBuildingType());
						cv.put("password", assets.getPassword());
						cv.put("companyId", assets.getCompanyId());
						cv.put("houseAccount", assets.getHouseAccount());
						dateUtil.insert("asset_db",cv);
					}
					adapter.addAll(list_assets);
					listView.setAdapter(adapter);
				}

				@Override
				public void onResponse(int statusCode) {
					super.onResponse(statusCode);
					queryHouseInfo();
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					super.onFailure(errorCode, msg);
					// Shows the failure message passed to onFailure.
					ToastUtil.showToast(getActivity(),msg);
				}
			});
        }else {
			ToastUtil.showToast(getActivity(),"网络异常，请检查网络连接！");
		}
	}
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView housename,ownerstyle,status;
		ImageView indoor_code;
	}


	class MyAdapter extends ArrayAdapter<Assets>{
		private Context context;
		
		public MyAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Assets assets=getItem(position);
			ViewHolder holder;
			if(convertView == null){
				convertView=LayoutInflater.from(context).inflate(R.layout.activity_assetmanagement_item,null);
				holder=new ViewHolder();
				holder.housename=(TextView) convertView.findViewById(R.id.housename);
				holder.status=(TextView) convertView.findViewById(R.id.status);
				holder.ownerstyle=(TextView) convertView.findViewById(R.id.ownerstyle);
				holder.indoor_code=(ImageView) convertView.findViewById(R.id.indoor_code);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.ownerstyle.setText(assets.getProjectName());
			holder.housename.setText(assets.getBuildingFullName());
			holder.status.setText("室内机编号:"+assets.getHouseAccount());
			// Generates a QR code from the house account every time a row is bound, including for
			// recycled rows.
			ZxingImageCode.createQRImage(assets.getHouseAccount(),holder.indoor_code);

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is not treated as an asset, so position p maps to list_assets index p-1. For
		// example, tapping position 2 selects the second asset.
		if(position>0) {
			houseAccount = list_assets.get(position-1).getHouseAccount();
			buildid = list_assets.get(position-1).getBuildingId();
			buildingFullName = list_assets.get(position-1).getBuildingFullName();
			projectId=list_assets.get(position-1).getProjectId();
			projectName = list_assets.get(position-1).getProjectName();
			companyId = list_assets.get(position-1).getCompanyId();
			buildcode = list_assets.get(position-1).getBuildingCode();

			start(new AssetDetailFragment());
		}
	}

	@Override
	public void onRefresh() {
		queryHouseInfo();
		// onRefreshComplete is called right after the request is sent, without waiting for its
		// reply.
		listView.onRefreshComplete();
	}

}
