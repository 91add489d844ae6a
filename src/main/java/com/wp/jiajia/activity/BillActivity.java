/*
 * Lists the signed-in user's buildings, then the water or electricity meters of a chosen building,
 * and opens the reading screen for a chosen meter. onCreate reads the "function" extra (0 means
 * water, any other value electricity) and loads the building list from the local asset_db table.
 * When that gives no rows, it loads the list from the server instead. One ListView is reused: the
 * first tap swaps the buildings for meter codes, and a later tap starts BillDeatilActivity. The
 * chosen building's companyId and full name are kept in static fields for that screen to read.
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends BaseActivity{

	private TitleUtil titleUtil;
	private Context context;
	private DateUtil dateUtil;
	private String loginname;
	private MyAdapter adapter;
	private ListView listView;
	private String meterCode;
	private List<Assets> list_assets;
	/**
	 * Stays empty until a meter query succeeds. onItemClick uses its emptiness to tell whether the
	 * list is showing buildings or meter codes.
	 */
	private List<String> meterCodes = new ArrayList<String>();
	/**
	 * 0 selects the water endpoints and titles; any other value selects electricity.
	 */
	private int function = 0;
	/**
	 * Static so that BillDeatilActivity can read them after a building has been tapped here; both
	 * stay null until then.
	 */
	public static String companyId,buildingfullname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_houseinfo);
		context = this;
		dateUtil = new DateUtil(getBaseContext());
		titleUtil = new TitleUtil(this);
		function = getIntent().getIntExtra("function", 0);
		if (function == 0) {
			titleUtil.title("水表");
		} else {
			titleUtil.title("电表");
		}
		// initView must run before queryLocalDate, because queryLocalDate clears the adapter that
		// initView creates.
		initView();
		queryLocalDate();
		onClick();
	}
	
	/**
	 * Builds Assets from asset_db rows and shows them through MyAdapter. When the cursor is null
	 * or no row matches, it falls back to the server query.
	 */
	private void queryLocalDate(){
		adapter.clear();
		list_assets = new ArrayList<Assets>();
		list_assets.clear();
		Cursor cursor = dateUtil.queryAll("asset_db");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Keeps only rows whose loginname column equals the stored "uname" preference, so
				// other users' cached buildings are skipped.
				if (loginname.equals(cursor.getString(cursor.getColumnIndex("loginname")))) {
					Assets asset = new Assets();
					asset.setBuildingId(cursor.getString(cursor.getColumnIndex("buildingId")));
					asset.setBuildingCode(cursor.getString(cursor.getColumnIndex("buildingCode")));
					asset.setBuildingFullName(cursor.getString(cursor.getColumnIndex("buildingFullName")));
					asset.setBuildingType(cursor.getString(cursor.getColumnIndex("buildingType")));
					asset.setProjectName(cursor.getString(cursor.getColumnIndex("projectName")));
					asset.setPassword(cursor.getString(cursor.getColumnIndex("password")));
					asset.setHouseAccount(cursor.getString(cursor.getColumnIndex("houseAccount")));
					asset.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
					list_assets.add(asset);
				}
			}
			cursor.close();
			if (list_assets.isEmpty()) {
				queryHouseInfo();
			} else {
				adapter.addAll(list_assets);
				listView.setAdapter(adapter);
			}
			
		}else {
			queryHouseInfo();
		}
	}
	
	/**
	 * Posts buildingCode and companyId to the water-meter endpoint and, on success, replaces the
	 * building list with the returned meter codes.
	 */
	private void queryBillW(final String buildingCode,final String companyId){
		if (NetUtils.isNetworkConnected(context)) {
			String timestamp = Long.toString(System.currentTimeMillis());
			Map<String, String> map = new HashMap<String, String>();
			map.put("buildingCode", buildingCode);
			map.put("companyId", companyId);
			ParceSend<Map<String, String>> parce = new ParceSend<Map<String, String>>();
			parce.setData(map);
			String stringA = new Gson().toJson(map);
			// The signature input is the Gson JSON of the same map that is sent, then "&", the
			// timestamp, "&", the stored token and a fixed suffix. Its Decodeutils.MD5 result is
			// upper-cased before use.
			String stringB = stringA + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "YOUR_SIGN_SALT";
			parce.setSign(Decodeutils.MD5(stringB).toUpperCase());
			parce.setTimestamp(timestamp);
			parce.setToken(PreferencesUtils.getString(context, "token"));
			HttpRequest.post(
				Constract.MAIN+ "/waterMeter/getWaterMeter", RequestParams.getParams(parce),
				new BaseHttpRequestCallback<Packet>() {
	
					@Override
					public void onSuccess(ParceRec rec) {
						super.onSuccess(rec);
						JSONArray jsonArray;
						try {
							// Cleared before parsing, so a repeated success does not append
							// duplicate codes.
							meterCodes.clear();
							jsonArray = new JSONArray(rec.getData().toString());		
							for (int i = 0; i < jsonArray.length(); i++){     
								JSONObject jsonObject=jsonArray.getJSONObject(i);  		
								meterCode = jsonObject.getString("waterMeterCode");
								meterCodes.add(meterCode);    
							}
							// A plain ArrayAdapter over meterCodes replaces MyAdapter, so list
							// positions now index meterCodes rather than list_assets.
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_expandable_list_item_1, meterCodes);
							listView.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}     
					}
					
					@Override
					public void onResponse(int errorCode) {
						super.onResponse(errorCode);
						// Sends the same request again with the same arguments; when this callback
						// fires depends on BaseHttpRequestCallback.
						queryBillW(buildingCode, companyId);
					}
					
					@Override
					public void onFailure(int errorCode, String errorString) {
						super.onFailure(errorCode, errorString);
						ToastUtil.showToast(BillActivity.this, "查询读数失败");
			
					}
			});
		} else {
			ToastUtil.showToast(this, "网络异常，请检查网络连接！");
		}
	}
	
	/**
	 * Works like queryBillW, but uses the electricity endpoint and the elcMeterCode field. Here
	 * super.onSuccess runs after the list is built rather than before.
	 */
	private void queryBillE(final String buildingCode,final String companyId){
		if (NetUtils.isNetworkConnected(context)) {
			String timestamp = Long.toString(System.currentTimeMillis());
			Map<String, String> map = new HashMap<String, String>();
			map.put("buildingCode", buildingCode);
			map.put("companyId", companyId);
			ParceSend<Map<String, String>> parce = new ParceSend<Map<String, String>>();
			parce.setData(map);
			String stringA = new Gson().toJson(map);
			String stringB = stringA + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "YOUR_SIGN_SALT";
			parce.setSign(Decodeutils.MD5(stringB).toUpperCase());
			parce.setTimestamp(timestamp);
			parce.setToken(PreferencesUtils.getString(context, "token"));
			HttpRequest.post(
				Constract.MAIN+ "/elcMeter/getElcMeter", RequestParams.getParams(parce),
				new BaseHttpRequestCallback<Packet>() {
				
				@Override
				public void onSuccess(ParceRec rec) {
					JSONArray jsonArray;
					try {
						meterCodes.clear();
						jsonArray = new JSONArray(rec.getData().toString());		
						for (int i = 0; i < jsonArray.length(); i++){     
							JSONObject jsonObject=jsonArray.getJSONObject(i);  		
							meterCode = jsonObject.getString("elcMeterCode");
							meterCodes.add(meterCode);  
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_expandable_list_item_1, meterCodes);
						listView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}     
					super.onSuccess(rec);
				}
				
				@Override
				public void onResponse(int errorCode) {
					super.onResponse(errorCode);
					queryBillE(buildingCode, companyId);
				}
				
				@Override
				public void onFailure(int errorCode, String errorString) {
					super.onFailure(errorCode, errorString);
					ToastUtil.showToast(BillActivity.this, "查询读数失败");
	
				}
			});
		} else {
			ToastUtil.showToast(this, "网络异常，请检查网络连接！");
		}
	}
	
	/**
	 * Fetches the user's assets from the server using the stored accountId and uname, and shows
	 * them through MyAdapter. The request is signed the same way as the meter queries.
	 */
	private void queryHouseInfo() {
		if (NetUtils.isNetworkConnected(context)) {
			// Clearing first keeps a retry or a second call from doubling the rows that addAll
			// adds on success.
			adapter.clear();
			String timestamp = Long.toString(System.currentTimeMillis());
			Identification iden = new Identification();
			iden.setAccountId(PreferencesUtils.getString(context, "accountId"));
			iden.setMobile(PreferencesUtils.getString(context, "uname"));
			ParceSend<Identification> parcel = new ParceSend<Identification>();
			parcel.setData(iden);
			String stringA = new Gson().toJson(iden);
			String stringB = stringA + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token")  + "YOUR_SIGN_SALT";
			parcel.setSign(Decodeutils.MD5(stringB).toUpperCase());
			parcel.setTimestamp(timestamp);
			parcel.setToken(PreferencesUtils.getString(context, "token"));
			HttpRequest.post(Constract.MAIN + "/assets/queryByMobile",
					RequestParams.getParams(parcel),
				new BaseHttpRequestCallback<Packet>() {

					@Override
					public void onSuccess(ParceRec rec) {
						super.onSuccess(rec);
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<Assets>>(){}.getType();
						// rec.getData() is serialized back to JSON and parsed with a TypeToken so
						// that the result becomes a list of Assets.
						String data = gson.toJson(rec.getData());
						list_assets = gson.fromJson(data, type);
						adapter.addAll(list_assets);
						listView.setAdapter(adapter);
		
					}
					@Override
					public void onResponse(int errorCode) {
						super.onResponse(errorCode);
						queryHouseInfo();
					}
					@Override
					public void onFailure(int errorCode, String errorString) {
						super.onFailure(errorCode, errorString);
						ToastUtil.showToast(BillActivity.this, "获取数据失败");
			
					}
			});
		} else {
			ToastUtil.showToast(this, "网络异常，请检查网络连接！");
		}
	}
	
	/**
	 * Reads loginname before queryLocalDate needs it for row matching.
	 */
	private void initView(){
		loginname = PreferencesUtils.getString(context, "uname");
		listView = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter(context);
	}
	
	private void onClick(){
		listView.setOnItemClickListener(new OnItemClickListener() {
			   
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
				// An empty meterCodes means the list still shows buildings, so position indexes
				// list_assets.
				if (meterCodes.isEmpty()) {
					// Stored in the statics before the request, because BillDeatilActivity reads
					// them later.
					companyId = list_assets.get(position).getCompanyId();
					buildingfullname = list_assets.get(position).getBuildingFullName();
					if (function == 0) {
						queryBillW(list_assets.get(position).getBuildingCode(), companyId);
					} else {
						queryBillE(list_assets.get(position).getBuildingCode(), companyId);
					}

				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(context, BillDeatilActivity.class);
					// Reached only after a meter query has filled meterCodes, so position indexes
					// that list.
					bundle.putString("billnumber", meterCodes.get(position));
					bundle.putInt("function", function);
					intent.putExtras(bundle);
					BillActivity.this.startActivity(intent);
				}
		    	
		    }
		});
	}
	
	/**
	 * Shows each Assets as one row with its building full name. It reuses recycled rows through a
	 * ViewHolder kept in the view tag.
	 */
	class MyAdapter extends ArrayAdapter<Assets>{

		private Context context;

		public MyAdapter(Context context) {
			// Resource 0 is passed because getView inflates its own item layout and never uses the
			// base adapter's.
			super(context, 0);
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			Assets asset = getItem(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_houseinfo_item, null);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.password = (TextView) convertView.findViewById(R.id.password);
				convertView.setTag(holder);
			} else {	
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every call, including for recycled views, so a reused row does not keep an
			// earlier building's name.
			holder.address.setText(asset.getBuildingFullName());
			return convertView;
		}
	}
		
	class ViewHolder {
		TextView address,password;
	}

}
