/*
 * Lets the signed-in user create a release pass (放行条) for one of their buildings. It loads the
 * buildings the user owns or is authorized on and shows them grouped by project. It checks arrears
 * and authorized date windows, uploads attached photos and posts the pass. Startup runs
 * queryLocalDate (local table asset_db, or getHouseid from the server), then quearyAccredit,
 * removeDuplicate, setdata and quaryquota, which fills billNumber. Submission runs AddData,
 * isNull, queryHouse and AddRelease, which closes the screen with result 1016. Network callbacks
 * and chooser results write the shared fields listbuild, choosed_seets, objs, billNumber and
 * pathlist, and submission reads them.
 */
package com.wp.jiajia.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidong.photopicker.ImageCaptureManager;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.wp.jiajia.adapter.BitmapAdapter;
import com.wp.jiajia.adapter.RightSideslipLayChildAdapter;
import com.wp.jiajia.bean.Accredit;
import com.wp.jiajia.bean.Balance;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.dialog.DateSelector;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.AttrList;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.GetRelease;
import com.wp.jiajia.model.House;
import com.wp.jiajia.model.Identification;
import com.wp.jiajia.model.ImagePath;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParameterizedTypeImpl;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.ui.MyGridView;
import com.wp.jiajia.ui.RightSideslipLay;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.FileUtils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.constant.MyApplication;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseAddActivity extends BaseActivity implements View.OnClickListener {

	private TextView release_add, release_smthing1, tv_addpage, release_one, release_pro, release_date, release_enddate;
	private EditText release_pho, release_smthing, release_car;
	private ImageView releaseadd_back;
	private Context context;
	/**
	 * Project names offered by the project chooser, taken from the keys of listmap.
	 */
	private List<String> listpro = new ArrayList<String>();
	/**
	 * Full names of the current project's buildings, in listbuild order, passed to the building
	 * chooser.
	 */
	private List<String> listasset = new ArrayList<String>();
	/**
	 * Buildings of the project now shown; submission finds the chosen building here by its full
	 * name.
	 */
	private List<Assets> listbuild = new ArrayList<Assets>();
	/**
	 * All of the user's buildings: locally stored or server ones first, authorized ones appended,
	 * then deduplicated by building id in place.
	 */
	private List<Assets> list_assets = new ArrayList<Assets>();
	/**
	 * Building whose full name matches release_one; when several share that name the last match
	 * wins.
	 */
	private Assets choosed_seets;
	/**
	 * Buildings grouped by project name, rebuilt by setdata and by the project chooser result.
	 */
	private Map<String, List<Assets>> listmap = new HashMap<String, List<Assets>>();
	private String pho, car;
	private MyGridView gridView;
	private BitmapAdapter badapter;
	/**
	 * Progress dialog shown while a pass is created; dismissed by the request callbacks or after
	 * five seconds, whichever comes first.
	 */
	private static ProgressDialog dialog;
	private String content, date, enddate;
	public static final int REQUEST_CAMERA_CODE = 10;
	public static final int REQUEST_PREVIEW_CODE = 20;
	/**
	 * Grid contents: chosen photo paths plus the sentinel entry "plus", kept last and only while
	 * fewer than 9 photos are chosen.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();
	/**
	 * Compressed copies under Constract.PNGPATH that Batchupload sends.
	 */
	private List<File> fileList = new ArrayList<File>();
	/**
	 * Server paths from the last upload that returned; serialized into the pass at submit time, so
	 * photos count only once their upload has answered.
	 */
	private List<String> pathlist = new ArrayList<String>();
	private String loginName;
	private List<String> buildingcodes = new ArrayList<String>();// 房屋code列表
	/**
	 * Authorization records from the last quearyAccredit reply; isNull reads their period strings.
	 */
	private List<Accredit> listaccredit;
	/**
	 * Arrears entries from quaryquota, searched by building code to get billNumber.
	 */
	private List<Balance.Obj> objs = new ArrayList<Balance.Obj>();
	/**
	 * Balance of the chosen building; a negative value blocks submission, and the default 0 lets
	 * it through until quaryquota replies.
	 */
	private Double billNumber = 0d;

	private DrawerLayout drawer;
	private LinearLayout navigationView;
	private DateSelector dateSelector;
	private JSONObject object;
	/**
	 * peridos holds the authorization JSON of the chosen building and timeall the start~end range
	 * read from it; both are reset on each submit.
	 */
	private String peridos, timeall;
	private House house;

	/**
	 * Drawer content where items are picked; its callbacks fill release_smthing1 and close the
	 * drawer.
	 */
	private RightSideslipLay menuHeaderView;

	private String accountcode;

	private DateUtil dateUtil;

	/**
	 * initUI must run before queryLocalDate, which reads loginName, accountcode and dateUtil set
	 * there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_releaseadd);
		context = this;
		initUI();// 初始化各控件
		queryLocalDate();// 获取资产列表

	}

	/**
	 * 提交
	 */
	private void AddData() {
		// Reads the form into fields before validation; content joins the picked-items text with
		// the typed text, so it is empty only when both are empty.
		pho = release_pho.getText().toString();
		car = release_car.getText().toString();
		date = release_date.getText().toString();
		enddate = release_enddate.getText().toString();
		content = release_smthing1.getText().toString() + release_smthing.getText().toString();
		isNull();
	}

	/**
	 * 验证并补全信息
	 */
	private void isNull() {
		// Checks run in order and stop at the first failure, posting message 0 with the reason to
		// basehandler; later steps run only once every field is filled.
		if (TextUtils.isEmpty(toStr(release_pro))) {
			basehandler.sendMessage(basehandler.obtainMessage(0, "项目不能为空"));
			return;
		} else if (TextUtils.isEmpty(toStr(release_one))) {
			basehandler.sendMessage(basehandler.obtainMessage(0, "对象不能为空"));
			return;
		} else if (TextUtils.isEmpty(pho)) {
			basehandler.sendMessage(basehandler.obtainMessage(0, "电话不能为空"));
			return;
		} else if (TextUtils.isEmpty(date)) {
			basehandler.sendMessage(basehandler.obtainMessage(0, "申请日期不能为空"));
			return;
		} else if (TextUtils.isEmpty(enddate)) {
			basehandler.sendMessage(basehandler.obtainMessage(0, "截止日期不能为空"));
			return;
		} else if (TextUtils.isEmpty(content)) {

			basehandler.sendMessage(basehandler.obtainMessage(0, "选择物品不能为空"));
			return;
		}

		// billNumber comes from quaryquota or a chooser result; for example -12.5 stops here while
		// 0 passes.
		if (billNumber < 0) {
			basehandler.sendMessage(basehandler.obtainMessage(0, "该资产欠费，无法创建放行条，请联系管理处！"));
			return;
		}

		// Resolves the building by its displayed name; if no name matches, choosed_seets keeps its
		// previous value.
		for (Assets assets : listbuild) {
			if (assets.getBuildingFullName().equals(toStr(release_one))) {
				choosed_seets = assets;
			}
		}

		peridos = null;// 本次所选房屋的授权时间
		timeall = null;
		// Takes the period string of the last authorization record with a matching building code;
		// with no matching record peridos stays null.
		for (Accredit accredit : listaccredit) {
			if (choosed_seets.getBuildingCode().equals(accredit.getBuildingCode())) {
				peridos = accredit.getAccreditPeriods();
			}
		}

		if (peridos != null) {
			try {
				// A period string that is not valid JSON or lacks this key lands in the catch with
				// timeall still null.
				object = new JSONObject(peridos);
				timeall = object.getString("0x00000001");

			} catch (JSONException e) {
				e.printStackTrace();// 没有放行条授权时间, 不限日期
			}
		}
		if (timeall != null) {
			// The range reads "start~end". A pass is refused if it ends after the range end or
			// starts before the range start. Both bounds are inclusive: a pass starting on the
			// start day and ending on the end day is accepted.
			String timerange[] = timeall.split("~");
			Date start = Decodeutils.stringToDay(timerange[0]);// 设置开始日期
			Date end = Decodeutils.stringToDay(timerange[1]);// 设置结束时间
			Date d_date = Decodeutils.stringToDay(date);// 申请时间
			Date d_enddate = Decodeutils.stringToDay(enddate);// 设置结束时间
			if (end.before(d_enddate) || d_date.before(start)) {
				basehandler.sendMessage(basehandler.obtainMessage(0, "创建时间在" + timerange[0] + "~" + timerange[1] + "之间"));
				return;
			} else {

				// The delayed task dismisses the dialog after 5000 ms even if requests are still
				// running; queryHouse goes on to AddRelease when it succeeds.
				dialog = ProgressDialog.show(context, "创建放行条", "创建放行条中,请稍后...");
				queryHouse(choosed_seets.getBuildingId());
				basehandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (null != dialog)
							dialog.dismiss();
					}
				}, 5000);
			}

		} else {
			// Same path as above for buildings with no date range.
			dialog = ProgressDialog.show(context, "创建放行条", "创建放行条中,请稍后...");
			queryHouse(choosed_seets.getBuildingId());
			basehandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (null != dialog)
						dialog.dismiss();
				}
			}, 5000);
		}

	}

	/**
	 * 初始化各控件
	 */
	private void initUI() {
		// loginName also serves as the mobile number: it prefills the phone field and is sent as
		// the mobile and applicant fields.
		loginName = PreferencesUtils.getString(this, "uname");// 登陆账户名
		accountcode = PreferencesUtils.getString(this, "accountCode");// 登陆账户id
		dateUtil = new DateUtil(MyApplication.getInstance().getBaseContext());
		releaseadd_back = (ImageView) findViewById(R.id.releaseadd_back);// 退出键
		release_add = (TextView) findViewById(R.id.release_add);// 提交
		release_pro = (TextView) findViewById(R.id.release_pro);// 项目选择
		release_one = (TextView) findViewById(R.id.release_one);// 对象选择
		release_pho = (EditText) findViewById(R.id.release_pho);// 电话
		release_date = (TextView) findViewById(R.id.release_date);// 申请日期
		release_enddate = (TextView) findViewById(R.id.release_enddate);// 截至日期
		release_car = (EditText) findViewById(R.id.release_car);// 车牌号
		release_smthing = (EditText) findViewById(R.id.release_smthing);// 选择物品（输入）
		release_smthing1 = (TextView) findViewById(R.id.release_smthing1);// 选择物品（选择）

		gridView = (MyGridView) findViewById(R.id.gridView);

		// Columns equal the screen width in whole inches, at least 3: 1080 px at 480 dpi gives 2,
		// raised to 3; 1440 px at 320 dpi gives 4.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		int mItemSize = screenWidth / screenDensity < 3 ? 3 : screenWidth / screenDensity;
		gridView.setNumColumns(mItemSize);
		// Seeds the grid with the sentinel so the first cell opens the picker.
		imagePaths.add("plus");
		badapter = new BitmapAdapter(imagePaths, getBaseContext());
		gridView.setAdapter(badapter);

		tv_addpage = (TextView) findViewById(R.id.tv_addpage);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (LinearLayout) findViewById(R.id.nav_view);

		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams layoutParams = navigationView.getLayoutParams();
		// The drawer panel takes the full screen height and the screen width minus 80 px.
		layoutParams.width = width - 80;
		layoutParams.height = height;
		navigationView.setLayoutParams(layoutParams);

		// Locked closed, so swipes cannot open it; openMenu still opens it from code.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		menuHeaderView = new RightSideslipLay(this);
		navigationView.addView(menuHeaderView);

		release_pro.setOnClickListener(this);
		release_one.setOnClickListener(this);
		release_enddate.setOnClickListener(this);
		releaseadd_back.setOnClickListener(this);
		release_add.setOnClickListener(this);

		release_pho.setText(loginName + "");
		release_date.setText(TimeUtil.getCurrentDate(0));
		menuHeaderView.setCloseMenuCallBack(new RightSideslipLay.CloseMenuCallBack() {

			@Override
			public void setupCloseMean() {
				closeMenu();
			}
		});
		menuHeaderView.setdataCallBack(new RightSideslipLay.DataCallBack() {

			@Override
			public void setupData(List<AttrList.Attr.Vals> mCount) {
				// removegood filters the picked values, then each becomes its value followed by
				// its count, and the results are joined for display.
				List<String> str = setupSelectDataStr(RightSideslipLayChildAdapter.removegood(mCount));
				String show = TitleUtil.setupSelectStr(str);
				release_smthing1.setText(show);
			}
		});
		// 绑定监听器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the sentinel cell opens the multi-select picker; any other cell opens
				// the preview at that position.
				if ("plus".equals(parent.getItemAtPosition(position))) {
					PhotoPickerIntent intent = new PhotoPickerIntent(ReleaseAddActivity.this);
					intent.setSelectModel(SelectModel.MULTI);
					intent.setShowCarema(true); // 是否显示拍照
					// size counts the sentinel, so the limit is 9 minus the photos already chosen:
					// 3 photos plus the sentinel give size 4 and a limit of 6.
					if (imagePaths.size() > 0 && imagePaths.size() < 10) {
						intent.setMaxTotal(10 - imagePaths.size()); // 最多选择照片数量
					} else {
						intent.setMaxTotal(0);
					}
					intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
					startActivityForResult(intent, REQUEST_CAMERA_CODE);
				} else {
					PhotoPreviewIntent intent = new PhotoPreviewIntent(ReleaseAddActivity.this);
					intent.setCurrentItem(position);
					// The sentinel is removed so the preview sees only real paths;
					// onActivityResult adds it back.
					if (imagePaths.contains("plus")) {
						imagePaths.remove("plus");
					}
					intent.setPhotoPaths(imagePaths);
					startActivityForResult(intent, REQUEST_PREVIEW_CODE);
				}
			}
		});
		tv_addpage.setOnClickListener(this);
	}

	// 通过传过来的数据组装List<String>
	private List<String> setupSelectDataStr(List<AttrList.Attr.Vals> mList) {
		// Null input gives null; otherwise each value is joined with its count, in input order.
		List<String> mStr = new ArrayList<String>();
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				mStr.add(mList.get(i).getV() + mList.get(i).getNum());
			}
			return mStr;
		} else {
			return null;
		}
	}

	/**
	 * 获取本地资产列表
	 */
	private void queryLocalDate() {

		// asset_db holds rows of several logins, so only rows for loginName are kept, each marked
		// as owned by the current account code.
		Cursor c = dateUtil.queryAll("asset_db");
		if (c != null) {
			while (c.moveToNext()) {
				if (loginName.equals(c.getString(c.getColumnIndex("loginname")))) {// 过滤不同用户信息
					Assets assets = new Assets();
					assets.setBuildingId(c.getString(c.getColumnIndex("buildingId")));
					assets.setBuildingCode(c.getString(c.getColumnIndex("buildingCode")));
					assets.setBuildingFullName(c.getString(c.getColumnIndex("buildingFullName")));
					assets.setProjectName(c.getString(c.getColumnIndex("projectName")));
					assets.setProjectId(c.getString(c.getColumnIndex("projectId")));
					assets.setCompanyId(c.getString(c.getColumnIndex("companyId")));
					assets.setOwneraccount(accountcode);
					list_assets.add(assets);// 获取列表
				}
			}
			quearyAccredit();// 获取授权列表
		} else {
			// Without a cursor the buildings come from the server; getHouseid also calls
			// quearyAccredit itself when it succeeds.
			getHouseid();// 获取房产id列表
			quearyAccredit();// 获取授权列表
		}
	}

	/**
	 * 获取授权信息
	 */
	private void quearyAccredit() {
		// Runs after the building list is loaded; it appends buildings the account is authorized
		// on and then drives setdata.
		String url = "http://" + Constract.SERVER_HOST + ":8373/ecp-server-accredit/api/v1.0/searchAuthorized";

		if (NetUtils.isNetworkConnected(context)) {
			String timestamp = Long.toString(System.currentTimeMillis());// 获取timestamp
			Map<String, String> datas = new HashMap<>();
			datas.put("accountCode", accountcode);
			datas.put("mobile", loginName);

			ParceSend<Map<String, String>> parceSend = new ParceSend<>();
			parceSend.setData(datas);
			// The sign is the upper-case MD5 of the data JSON, timestamp and token joined by "&",
			// followed by a fixed suffix; the other requests here sign the same way.
			parceSend.setSign(Decodeutils.MD5(new String(
					new Gson().toJson(datas) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase());// 获取sign
			parceSend.setTimestamp(timestamp);
			parceSend.setToken(PreferencesUtils.getString(context, "token"));

			HttpRequest.post(url, RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {

				@Override
				public void onSuccess(ParceRec parce) {
					super.onSuccess(parce);

					Gson gson = new Gson();
					Type accredittype = new TypeToken<ArrayList<Accredit>>() {
					}.getType();
					String accredit = gson.toJson(parce.getData());
					listaccredit = gson.fromJson(accredit, accredittype);

					// Only records with accredit code 1 or 3 add a building; its owner is the
					// granting account, which AddRelease later compares to accountcode.
					if (listaccredit.size() > 0) {

						for (Accredit accredit1 : listaccredit) {
							if (accredit1.getAccreditCode() == 1 || accredit1.getAccreditCode() == 3) {
								Assets assets = new Assets();
								assets.setProjectId(accredit1.getProjectId());
								assets.setProjectName(accredit1.getProjectName());
								assets.setBuildingCode(accredit1.getBuildingCode());
								assets.setBuildingFullName(accredit1.getBuildingFullName());
								assets.setBuildingId(accredit1.getBuildingId());
								assets.setBuildingCode(accredit1.getBuildingCode());
								assets.setCompanyId(accredit1.getCompanyId());
								assets.setOwneraccount(accredit1.getAccreditAccountCode());
								list_assets.add(assets);
							}
						}
					}
					// Deduplication keeps the first entry per building id, so a building already
					// listed from asset_db or the server keeps its own owner over an authorized
					// copy.
					setdata(ReleaseAddActivity.removeDuplicate(list_assets));// 对资产列表去重后设置数据
				}

				@Override
				public void onResponse(int statusCode) {
					super.onResponse(statusCode);
					// Every onResponse call sends the same request again.
					quearyAccredit();// 调用自身
				}

				@Override
				public void onFailure(int statusCode, String errorMsg) {
					super.onFailure(statusCode, errorMsg);
					ToastUtil.showToast(ReleaseAddActivity.this, errorMsg);
				}
			});

		} else {

			ToastUtil.showToast(this, "网络异常，请检查网络连接！");
		}

	}

	/**
	 * Shows the first project and its first building, fills the chooser lists and asks quaryquota
	 * for the arrears of all that project's buildings. An empty list leaves the form blank and
	 * sends no quota request.
	 */
	private void setdata(List<Assets> lista) {

		if (lista.size() > 0) {// 判断资产列表是否为空

			try {

				listmap = TitleUtil.groupAssetsByProject(lista);
				listpro = new ArrayList<String>(listmap.keySet());

				if (listpro.size() > 0) {

					release_pro.setText(listpro.get(0) + "");
					listbuild = listmap.get(listpro.get(0));
					release_one.setText(listbuild.get(0).getBuildingFullName() + "");

					for (Assets assset : listbuild) {// 列表传值
						listasset.add(assset.getBuildingFullName());
						buildingcodes.add(assset.getBuildingCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Copies the building codes, all from the first project, into an array for the quota
			// request body.
			String[] buildingcode = new String[buildingcodes.size()];
			for (int i = 0; i < buildingcodes.size(); i++) {
				buildingcode[i] = buildingcodes.get(i);
			}
			quaryquota(buildingcode, listbuild.get(0).getCompanyId());
		}

	}

	/**
	 * 获取房屋列表
	 */
	private void getHouseid() {

		// Fetches the buildings for the stored account id and mobile, stores them in asset_db and
		// then loads authorizations.
		String timestamp = Long.toString(System.currentTimeMillis());// 获取timestamp
		Identification identi = new Identification();
		identi.setAccountId(PreferencesUtils.getString(this, "accountId"));// 账户id
		identi.setMobile(PreferencesUtils.getString(this, "uname"));// 手机号

		ParceSend<Identification> parceSend = new ParceSend<>();
		parceSend.setData(identi);
		parceSend.setSign(Decodeutils.MD5(new String(
				new Gson().toJson(identi) + "&" + timestamp + "&" + PreferencesUtils.getString(this, "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase());// 获取sign
		parceSend.setTimestamp(timestamp);// 获取timestamp
		parceSend.setToken(PreferencesUtils.getString(this, "token"));

		if (NetUtils.isNetworkConnected(this)) {

			HttpRequest.post(Constract.MAIN + "/assets/queryByMobile", RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {

				@Override
				public void onSuccess(ParceRec parce) {
					super.onSuccess(parce);

					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Assets>>() {
					}.getType();

					Cursor query = dateUtil.queryAll("asset_db");
					String json = gson.toJson(parce.getData());

					// Old rows are removed through dateUtil.delete before the fresh list replaces
					// list_assets and is written row by row, tagged with loginName.
					if (query != null) {
						dateUtil.delete("asset_db");
					}
					list_assets = gson.fromJson(json, type);// 获取json列表

					for (Assets assets : list_assets) {
						// Buildings from the server are treated as owned by the current account.
						assets.setOwneraccount(accountcode);
						ContentValues cv = new ContentValues();// 写入数据库须要创建ContentValues对象
						cv.put("loginname", loginName);
						cv.put("buildingId", assets.getBuildingId());
						cv.put("buildingCode", assets.getBuildingCode());
						cv.put("buildingFullName", assets.getBuildingFullName());
						cv.put("projectName", assets.getProjectName());
						cv.put("projectId", assets.getProjectId());
						cv.put("buildingType", assets.getBuildingType());
						cv.put("password", assets.getPassword());
						cv.put("companyId", assets.getCompanyId());
						cv.put("houseAccount", assets.getHouseAccount());
						dateUtil.insert("asset_db", cv);
					}
					quearyAccredit();// 获取授权列表
				}

				@Override
				public void onResponse(int statusCode) {
					super.onResponse(statusCode);
					// Every onResponse call repeats this request.
					getHouseid();
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					super.onFailure(errorCode, errorMsg);
					ToastUtil.Toast(ReleaseAddActivity.this, errorMsg);// 网络返回消息
				}
			});
		} else {
			ToastUtil.Toast(this, "网络连接异常");
		}
	}

	/**
	 * 申请放行条
	 */
	private void AddRelease(House house) {
		// Builds the pass from the chosen building, the house owners from queryHouse, the form
		// fields and the uploaded image paths.
		String url = "http://" + Constract.SERVER_HOST + ":8373/ecp-server-greenlight/api/v1.0/addGreenLightItem";
		// HTML escaping is off, so the owners JSON and the signed JSON keep characters such as <
		// and = unescaped.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		if (NetUtils.isNetworkConnected(context)) {
			String timestamp = Long.toString(System.currentTimeMillis());
			GetRelease getrelease = new GetRelease();
			for (Assets assets : listbuild) {
				if (assets.getBuildingFullName().equals(toStr(release_one))) {
					choosed_seets = assets;
				}
			}
			getrelease.setProjectId(choosed_seets.getProjectId());
			getrelease.setProjectName(choosed_seets.getProjectName());
			getrelease.setBuildingId(choosed_seets.getBuildingId());
			getrelease.setCompanyId(choosed_seets.getCompanyId());
			getrelease.setBuildingFullName(toStr(release_one));
			getrelease.setOwnersAccountCode(choosed_seets.getOwneraccount());
			getrelease.setOwners(gson.toJson(house.getOwners()));
			getrelease.setApplicantAccountCode(loginName);
			getrelease.setApplicantMobile(loginName);
			getrelease.setApplyTime("");
			getrelease.setApplicantCard("");
			getrelease.setApplicantCardImg("");
			// The building's owner applies with identity 1 and verify status 1; anyone applying
			// through an authorization gets 0 and 0.
			if (choosed_seets.getOwneraccount().equals(accountcode)) {
				getrelease.setApplicantIdentity("1");// 申请人身份
				getrelease.setVerifyStatus("1");
			} else {
				getrelease.setApplicantIdentity("0");
				getrelease.setVerifyStatus("0");
			}

			// Replaces the empty apply time set above.
			getrelease.setApplyTime(date);// 申请日期
			getrelease.setEndTime(enddate);// 截至日期
			// pathlist holds whatever the last returned upload gave back.
			getrelease.setImage(new Gson().toJson(pathlist));// 图片地址
			getrelease.setLicensePlate(car);// 车牌号
			getrelease.setContent(release_smthing1.getText().toString() + release_smthing.getText().toString());// 内容
			getrelease.setChannel("1");

			ParceSend<GetRelease> parceSend = new ParceSend<>();
			parceSend.setData(getrelease);
			parceSend.setSign(Decodeutils.MD5(new String(
					gson.toJson(getrelease) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "SIGN_SALT_PLACEHOLDER"))
					.toUpperCase());// 获取sign
			parceSend.setTimestamp(timestamp);
			parceSend.setToken(PreferencesUtils.getString(context, "token"));

			HttpRequest.post(url, RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {

				@Override
				public void onSuccess(ParceRec parce) {
					super.onSuccess(parce);
					if (null != dialog)
						dialog.dismiss();
					Intent intent = new Intent();
					// The caller receives result code 1016 with a UUID extra before this screen
					// closes.
					intent.putExtra("UUID", "uuId");
					setResult(1016, intent);
					ReleaseAddActivity.this.finish();
				}

				@Override
				public void onResponse(int statusCode) {
					super.onResponse(statusCode);

				}

				@Override
				public void onFailure(int statusCode, String errorMsg) {
					super.onFailure(statusCode, errorMsg);
					if (null != dialog)
						dialog.dismiss();
					ToastUtil.showToast(ReleaseAddActivity.this, errorMsg);
				}
			});

		} else {

			ToastUtil.showToast(this, "网络异常，请检查网络连接！");
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The chooser screens get the option list and the current choice, and reply through
		// onActivityResult with request codes 110 and 120.
		case R.id.tv_addpage:
			openMenu();
			break;
		case R.id.releaseadd_back:
			finish();
			break;
		case R.id.release_add:// 提交数据
			AddData();
			break;

		case R.id.release_pro:// 所属项目
			intent = new Intent().setClass(this, OpenAct.class);
			// These casts hold because listpro and listasset are only ever created as ArrayList.
			intent.putStringArrayListExtra("mapKeyList", (ArrayList<String>) listpro);// 值传递
			intent.putExtra("choosetext", release_pro.getText().toString());
			startActivityForResult(intent, 110);
			break;

		case R.id.release_one:// 所属对象
			intent = new Intent().setClass(this, OpenAct.class);
			intent.putStringArrayListExtra("mapKeyList", (ArrayList<String>) listasset);// 值传递
			intent.putExtra("choosetext", release_one.getText().toString());
			startActivityForResult(intent, 120);
			break;

		case R.id.release_enddate:// 选择时间
			// The end date can be picked from today up to Constract.EndTime.
			dateSelector = new DateSelector(this, new DateSelector.ResultHandler() {
				@Override
				public void handle(String time) {

					release_enddate.setText(time);
				}
			}, TimeUtil.getCurrentDate(0), Constract.EndTime);
			dateSelector.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 去除重复项
	 */
	public static List<Assets> removeDuplicate(List<Assets> list) {
		// Removes each later item whose building id equals an earlier one, in place, and returns
		// the same list: ids a,b,a,c,b become a,b,c. getBuildingId must not be null for any item
		// compared.
		if (list.size() > 0) {
			for (int i = 0; i < list.size() - 1; i++) {
				// Walking j downward keeps the remaining indexes valid after each removal.
				for (int j = list.size() - 1; j > i; j--) {
					if (list.get(j).getBuildingId().equals(list.get(i).getBuildingId())) {
						list.remove(j);
					}
				}
			}

		}
		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Project chosen: regroups all buildings, shows that project's first building and takes
		// its balance from objs of the earlier arrears query.
		if (requestCode == 110) {
			if (data != null) {
				String listhouse = data.getStringExtra("listhouse");
				release_pro.setText(listhouse + "");
				listbuild.clear();
				listasset.clear();
				buildingcodes.clear();
				try {
					listmap = TitleUtil.groupAssetsByProject(list_assets);
				} catch (Exception e) {
					e.printStackTrace();
				}

				listbuild = listmap.get(listhouse);
				release_one.setText(listbuild.get(0).getBuildingFullName());

				for (Assets assset : listbuild) {// 列表传值
					listasset.add(assset.getBuildingFullName());
					buildingcodes.add(assset.getBuildingCode());
				}
				billNumber = NetUtils.getBal(objs, listbuild.get(0).getBuildingCode());

			}
		} else if (requestCode == 120) {
			// Building chosen: finds it by name and takes its balance from objs.
			if (data != null) {
				String choosetext = data.getStringExtra("listhouse");
				release_one.setText("" + choosetext);
				for (Assets assets : listbuild) {
					if (assets.getBuildingFullName().equals(toStr(release_one))) {
						choosed_seets = assets;
					}
				}

				billNumber = NetUtils.getBal(objs, choosed_seets.getBuildingCode());

			}
		} else if (requestCode == REQUEST_CAMERA_CODE) {
			if (data != null) {
				ArrayList<String> list = data.getStringArrayListExtra("select_result");
				loadAdpater(list);
			}
		} else if (requestCode == REQUEST_PREVIEW_CODE) {
			// The preview result replaces the photo list and re-adds the sentinel if fewer than 9
			// photos remain. The kept photos are then uploaded again from their compressed copies
			// so pathlist matches what remains.
			if (data != null) {
				ArrayList<String> ListExtra = data.getStringArrayListExtra("preview_result");
				if (null != this.imagePaths) {
					this.imagePaths.clear();
				}
				if (ListExtra.contains("plus")) {
					ListExtra.remove("plus");
				}
				this.imagePaths.addAll(ListExtra);
				if (imagePaths.size() < 9) {
					imagePaths.add("plus");
				}
				badapter = new BitmapAdapter(imagePaths, getBaseContext());
				gridView.setAdapter(badapter);
				// 留下的图片重新上传, 换掉已上传的地址
				pathlist.clear();
				fileList.clear();
				for (String string : ListExtra) {
					// Files are rebuilt from names under Constract.PNGPATH, relying on loadAdpater
					// having compressed them there.
					fileList.add(new File(Constract.PNGPATH + FileUtils.getFileName(string)));
				}
				Batchupload(fileList);
			}
		}
	}

	/**
	 * 查询房屋信息
	 * 
	 * @param buildingId
	 */
	public void queryHouse(final String buildingId) {
		// Fetches the building's house record, whose owners go into the pass; success moves
		// straight on to AddRelease.
		final MyApplication mApp = MyApplication.getInstance();
		if (NetUtils.isNetworkConnected(mApp)) {
			String timestamp = Long.toString(System.currentTimeMillis());
			Map<String, String> datas = new HashMap<>();
			datas.put("buildingId", buildingId);

			ParceSend<Map<String, String>> parceSend = new ParceSend<>();
			parceSend.setData(datas);
			parceSend.setSign(Decodeutils.MD5(new String(
					new Gson().toJson(datas) + "&" + timestamp + "&" + PreferencesUtils.getString(mApp, "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase());// 获取sign
			parceSend.setTimestamp(timestamp);// 获取timestamp
			parceSend.setToken(PreferencesUtils.getString(mApp, "token"));

			HttpRequest.post(Constract.MAIN + "/assets/getInfoByBuildingId", RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
				@Override
				public void onSuccess(ParceRec parce) {
					super.onSuccess(parce);
					House data = ParceRec.fromJsonObject(parce, House.class);
					AddRelease(data);

				}

				@Override
				public void onResponse(int statusCode) {
					super.onResponse(statusCode);
					// Every onResponse call repeats the request with the same building id.
					queryHouse(buildingId);
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					super.onFailure(errorCode, errorMsg);
					if (null != dialog)
						dialog.dismiss();
					ToastUtil.showToast(ReleaseAddActivity.this, errorMsg);
				}
			});

		} else {
			ToastUtil.showToast(BaseActivity.getInstance(), "网络异常，请检查网络连接！");
		}
	}

	/**
	 * 查询房屋欠费
	 * 
	 * @param buildingcode
	 * @param companyid
	 */
	public void quaryquota(String[] buildingcode, String companyid) {
		// Asks for arrears of the given building codes; the reply sets objs and the balance of the
		// first building in listbuild, which setdata shows.
		final MyApplication mApp = MyApplication.getInstance();
		if (NetUtils.isNetworkConnected(mApp)) {
			String timestamp = Long.toString(System.currentTimeMillis());
			Map<String, Object> datas = new HashMap<>();
			datas.put("buildingCodes", buildingcode);
			datas.put("companyId", companyid);

			ParceSend<Map<String, Object>> parceSend = new ParceSend<>();
			parceSend.setData(datas);
			parceSend.setSign(Decodeutils.MD5(new String(
					new Gson().toJson(datas) + "&" + timestamp + "&" + PreferencesUtils.getString(mApp, "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase());// 获取sign
			parceSend.setTimestamp(timestamp);// 获取timestamp
			parceSend.setToken(PreferencesUtils.getString(mApp, "token"));

			HttpRequest.post(Constract.MAIN + "/fee/buildingArrearsQuota", RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
				@Override
				public void onSuccess(ParceRec parce) {
					super.onSuccess(parce);
					Balance data = ParceRec.fromJsonObject(parce, Balance.class);
					objs = data.getObj();
					billNumber = NetUtils.getBal(objs, listbuild.get(0).getBuildingCode());
				}

				@Override
				public void onResponse(int statusCode) {
					super.onResponse(statusCode);
					// Every onResponse call repeats the request with the same codes.
					quaryquota(buildingcode, companyid);
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					super.onFailure(errorCode, errorMsg);
				}
			});

		} else {
			ToastUtil.showToast(BaseActivity.getInstance(), "网络异常，请检查网络连接！");
		}
	}

	/**
	 * Appends the picked paths, then compresses every path in the list, not only the new ones,
	 * into Constract.PNGPATH. It uploads the whole set, so pathlist describes all photos.
	 */
	private void loadAdpater(ArrayList<String> paths) {
		if (imagePaths.contains("plus")) {
			imagePaths.remove("plus");
		}
		imagePaths.addAll(paths);
		fileList.clear();
		for (String string : imagePaths) {
			File file = new File(Constract.PNGPATH + FileUtils.getFileName(string));
			ImageCaptureManager.compressImage(string, file.getPath());
			fileList.add(file);
		}
		Batchupload(fileList);
		// At 9 or more photos the sentinel cell is left out and no more photos can be added.
		if (imagePaths.size() < 9) {
			imagePaths.add("plus");
		}
		// A new adapter is set because the list was changed in place.
		badapter = new BitmapAdapter(imagePaths, getBaseContext());
		gridView.setAdapter(badapter);
	}

	private void Batchupload(List<File> lists) {

		// Sends the files as multipart parts named "file"; the success body is parsed into
		// ImagePath and its data replaces pathlist.
		String url = "http://" + Constract.SERVER_HOST + ":8372/batchUpload";
		RequestParams params = new RequestParams("ss");
		params.addFormDataPartFiles("file", lists);
		HttpRequest.post(url, params, new BaseHttpRequestCallback<Packet>() {

			@Override
			protected void onSuccess(String json) {
				super.onSuccess(json);
				ImagePath path = new Gson().fromJson(json, new ParameterizedTypeImpl(ImagePath.class, new Class[] { ImagePath.class }));
				pathlist = path.getData();
			}

			@Override
			public void onFailurepacket(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);

			}
		});
	}

	/**
	 * END is the right side in left-to-right layouts, matching the drawer locked at RIGHT.
	 */
	public void closeMenu() {
		drawer.closeDrawer(GravityCompat.END);
	}

	public void openMenu() {
		drawer.openDrawer(GravityCompat.END);
	}

}
