/*
 * Shows one meter's readings for a selected year, as a table of month rows with total reading,
 * correction and dosage. onCreate reads the "function" and "billnumber" extras. initView then
 * fills the header from them and BillActivity's static buildingfullname, and queries the current
 * year. Tapping the year opens a YearSelector; the chosen year clears the rows and queries again.
 * A response whose year no longer matches the shown year is ignored, so only the latest selection
 * is drawn.
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wp.jiajia.bean.Meter;
import com.wp.jiajia.dialog.YearSelector;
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
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillDeatilActivity extends BaseActivity implements OnClickListener {

	private TextView num_t, billd_t, billd_t1, num_dec, num_year;
	private Context context;
	private String billnumber = null;
	/**
	 * Lower bound passed to YearSelector for the years that can be picked.
	 */
	public static String startTime = "1980-1-1 00:00:00";
	private TitleUtil titleUtil;
	/**
	 * Holds the most recent parsed response. Each query clears it first and replaces it when the
	 * response arrives.
	 */
	private List<Meter> meters = new ArrayList<Meter>();
	private LinearLayout billd_llayout, llAreas;
	private YearSelector yearSelector;
	private int function = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_billnum);
		context = this;
		titleUtil = new TitleUtil(this);
		function = getIntent().getIntExtra("function", 0);
		billnumber = getIntent().getStringExtra("billnumber");
		if (function == 0) {
			titleUtil.title("水表读数");
		} else {
			titleUtil.title("电表读数");
		}
		initView();
		onClick();
	}
	
	/**
	 * Posts companyId, meterCode and year to the water endpoint. companyId comes from
	 * BillActivity's static field, which a building tap there sets.
	 */
	private void queryWater(String year, String meterCode){
		meters.clear();
		if (NetUtils.isNetworkConnected(context)) {
			String timestamp = Long.toString(System.currentTimeMillis());
			Map<String, String> map = new HashMap<String, String>();
			map.put("companyId", BillActivity.companyId);
			map.put("meterCode", meterCode);
			map.put("year", year);
			ParceSend<Map<String, String>> parcel = new ParceSend<Map<String, String>>();
			parcel.setData(map);
			String stringA = new Gson().toJson(map);
			String stringB = stringA + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "YOUR_SIGN_SALT";
			parcel.setSign(Decodeutils.MD5(stringB).toUpperCase());
			parcel.setTimestamp(timestamp);
			parcel.setToken(PreferencesUtils.getString(context, "token"));
			HttpRequest.post(Constract.MAIN + "/waterMeter/getWaterMeterByYear",
				RequestParams.getParams(parcel), new BaseHttpRequestCallback<Packet>() {

				@Override
				public void onSuccess(ParceRec rec) {
					super.onSuccess(rec);
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Meter>>() {
					}.getType(); 
					String data = gson.toJson(rec.getData());
					// Gson gives null for a JSON null, so the next line swaps in an empty list.
					meters = gson.fromJson(data, type);
					if (meters == null) {
						meters = new ArrayList<Meter>();
					}
					// The user may have picked another year while this request was in flight. For
					// example, a 2-row response for the old year is dropped instead of being drawn
					// under the new year.
					if (!year.equals(num_year.getText().toString())) {
						return;
					}
					// No size check is needed here because splitMeters ignores an empty list.
					splitMeters(meters);
				}
				
				@Override
				public void onResponse(int errorCode) {
					super.onResponse(errorCode);
					// Sends the same year and meter again.
					queryWater(year, meterCode);
				}
				
				@Override
				public void onFailure(int errorCode, String errorString) {
					super.onFailure(errorCode, errorString);
					ToastUtil.showToast(BillDeatilActivity.this, "获取读数失败");
				}
					
			});
		} else {
			ToastUtil.showToast(this, "网络异常，请检查网络连接！");
		}
	}
	
	/**
	 * Works like queryWater, but uses the electricity endpoint.
	 */
	private void queryElec(String year, String meterCode){
		meters.clear();
		if (NetUtils.isNetworkConnected(context)) {
			String timestamp = Long.toString(System.currentTimeMillis());
			Map<String, String> map = new HashMap<String, String>();
			map.put("companyId", BillActivity.companyId);
			map.put("meterCode", meterCode);
			map.put("year", year);
			ParceSend<Map<String, String>> parcel = new ParceSend<Map<String, String>>();
			parcel.setData(map);
			String stringA = new Gson().toJson(map);
			String stringB = stringA + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "YOUR_SIGN_SALT";
			parcel.setSign(Decodeutils.MD5(stringB).toUpperCase());
			parcel.setTimestamp(timestamp);
			parcel.setToken(PreferencesUtils.getString(context, "token"));
			HttpRequest.post(Constract.MAIN + "/elcMeter/getElcMeterByYear",
				RequestParams.getParams(parcel), new BaseHttpRequestCallback<Packet>() {

				@Override
				public void onSuccess(ParceRec rec) {
					super.onSuccess(rec);
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Meter>>() {
					}.getType(); 
					String data = gson.toJson(rec.getData());
					meters = gson.fromJson(data, type);
					if (meters == null) {
						meters = new ArrayList<Meter>();
					}
					if (!year.equals(num_year.getText().toString())) {
						return;
					}
					if (meters.size() >0) {
						splitMeters(meters);
					} 
				}
				
				@Override
				public void onResponse(int errorCode) {
					super.onResponse(errorCode);
					queryElec(year, meterCode);
				}
				
				@Override
				public void onFailure(int errorCode, String errorString) {
					super.onFailure(errorCode, errorString);
					ToastUtil.showToast(BillDeatilActivity.this, "获取读数失败");
				}
					
			});
		} else {
			ToastUtil.showToast(this, "网络异常，请检查网络连接！");
		}
	}
	
	private void initView() {
		num_t = (TextView) findViewById(R.id.num_t);
		billd_t = (TextView) findViewById(R.id.billd_t);
		billd_t1 = (TextView) findViewById(R.id.billd_t1);
		num_dec = (TextView) findViewById(R.id.num_dec);
		num_year = (TextView) findViewById(R.id.num_year);
		llAreas = (LinearLayout) findViewById(R.id.wr_areas);
		billd_llayout = (LinearLayout) findViewById(R.id.billd_llayout);
		billd_llayout.setVisibility(View.GONE);
		
		num_year.setOnClickListener(this);
		// Keeps the text before the first "-" of the current time, which initView treats as the
		// year for the first query.
		num_year.setText(TimeUtil.getCurrentTime().split("-")[0]);
		num_t.setText(billnumber);
		num_dec.setText(BillActivity.buildingfullname);
		// The water labels come from the layout; only electricity overrides the two header labels.
		if (function == 0) {
			queryWater(num_year.getText().toString(), billnumber);
		} else {
			billd_t.setText("电表编号");
			billd_t1.setText("电表描述");
			queryElec(num_year.getText().toString(), billnumber);
		}
	}
	
	private void onClick(){
		
	}
	
	/**
	 * Shows the header and appends one inflated item row per meter to llAreas, in list order. It
	 * never removes rows, so the caller must clear llAreas before drawing a new year.
	 */
	private void splitMeters(List<Meter> meters){
		if (meters.size() >0) {
			billd_llayout.setVisibility(View.VISIBLE);
			for (int i = 0; i <meters.size(); i++) {
				Meter meter = meters.get(i);
				LinearLayout linearlayout = new LinearLayout(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				linearlayout.setLayoutParams(layoutParams);
				//读取布局文件参数设置
				LinearLayout lyparent  = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_billnum_item, null);

				LinearLayout layoutAll = (LinearLayout) lyparent.findViewById(R.id.layout_all);
				TextView tv_month = (TextView) lyparent.findViewById(R.id.tv_month);
				TextView tv_commonReading = (TextView) lyparent.findViewById(R.id.tv_commonReading);
				TextView tv_correction = (TextView) lyparent.findViewById(R.id.tv_correction);
				TextView tv_dosage = (TextView) lyparent.findViewById(R.id.tv_dosage);
				// Odd indexes get the billback colour, so with 4 meters the rows at i = 1 and i =
				// 3 are shaded, which stripes the table.
				if(i%2 !=0) {
					layoutAll.setBackgroundColor(getResources().getColor(R.color.billback));
				}
				tv_month.setText(meter.getMonth());
				// Concatenation with "" turns the values into text; passing a number straight to
				// setText would be taken as a resource id.
				tv_commonReading.setText(""+meter.getTotalReading());
				tv_correction.setText(""+meter.getCorrection());
				tv_dosage.setText(""+meter.getDosage());
				llAreas.addView(lyparent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.num_year:
			// The selector's range runs from startTime to TimeUtil.getCurrentDate(1); handle
			// receives the chosen year as a string.
			yearSelector = new YearSelector(this, new YearSelector.ResultHandler() {

								@Override
								public void handle(String time) {
									// Old rows are removed and the header hidden before the query,
									// so rows from two years never mix; splitMeters shows the
									// header again.
									llAreas.removeAllViews();
									billd_llayout.setVisibility(View.GONE);
									num_year.setText(time);
									if (function == 0) {
										queryWater(num_year.getText().toString(), billnumber);
									} else {
										queryElec(num_year.getText().toString(), billnumber);
									}
								}
							}, startTime, TimeUtil.getCurrentDate(1));
			yearSelector.show();
			break;
		default:
			break;
		}
	}

}
