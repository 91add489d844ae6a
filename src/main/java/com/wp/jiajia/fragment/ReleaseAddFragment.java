/*
 * Lets a user fill in and submit a release request for one of their buildings. On creation it
 * loads the user's assets from the local asset_db table, or from the server when the cursor is
 * null. It then adds buildings the user has been granted, removes duplicates by building id,
 * groups them by project and asks the server for arrears on the first project's buildings. Project
 * and building are chosen through OpenAct results, and photos through the picker and preview
 * results, each of which re-uploads files and replaces pathlist. Submitting validates the form,
 * checks arrears and any granted date range, fetches the building's owners in queryHouse and posts
 * the request in AddRelease.
 */
package com.wp.jiajia.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.wp.jiajia.activity.BaseActivity;
import com.wp.jiajia.activity.OpenAct;
import com.wp.jiajia.activity.R;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 放行条页的添加放行条界面
 */
public class ReleaseAddFragment extends BaseFragment implements View.OnClickListener {

    // 请求签名用的盐值
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private ImageView releaseadd_back;
    private TextView release_add, release_pro, release_one, release_date, release_enddate;
    private EditText release_car, release_smthing, release_pho;
    /**
     * Project names, taken from the keys of listmap and passed to the project chooser.
     */
    private List<String> listpro = new ArrayList<>();
    /**
     * Full names of the buildings in the current project, passed to the building chooser. Filled
     * in the same order as buildingcodes.
     */
    private List<String> listasset = new ArrayList<>();
    /**
     * Assets of the currently selected project. AddData and AddRelease search it by full name to
     * resolve the chosen building.
     */
    private List<Assets> listbuild = new ArrayList<>();
    /**
     * Every asset of the user: rows from the local table or the server first, then granted
     * buildings appended by quearyAccredit.
     */
    private List<Assets> list_assets = new ArrayList<>();
    /**
     * Project name to its assets, rebuilt by TitleUtil.groupAssetsByProject whenever the project
     * changes.
     */
    private Map<String, List<Assets>> listmap = new HashMap<>();
    private Context context;
    /**
     * Snapshot of the form taken by AddData; AddRelease later reads rele_obj, date, enddate and
     * car from it.
     */
    private String rele_obj, car, peridos, enddate, date, pho, pro, content, accountcode, loginName, timeall;
    private JSONObject object;
    /**
     * Selected building, found by matching its full name. When nothing matches, it keeps whatever
     * it held before.
     */
    private Assets choosed_seets;
    private DateSelector dateSelector;
    public static final int REQUEST_CAMERA_CODE = 10;
    public static final int REQUEST_PREVIEW_CODE = 20;
    private DateUtil dateUtil;
    /**
     * Grants returned by the accredit query; stays null until that query succeeds, and AddData
     * iterates it.
     */
    private List<Accredit> listaccredit;
    private MyGridView gridView;
    private BitmapAdapter badapter;
    /**
     * Paths of picked photos, followed by the sentinel "plus" that the grid click handler treats
     * as the add tile.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private List<File> fileList = new ArrayList<>();
    /**
     * Server addresses returned by the last batch upload. It is serialized as JSON into the
     * request's image field.
     */
    private List<String> pathlist = new ArrayList<>();
    /**
     * Building codes of the current project, sent as the array of the arrears query.
     */
    private List<String> buildingcodes = new ArrayList<>();
    /**
     * Arrears entries from the last quota query, reused by NetUtils.getBal when the project or
     * building changes.
     */
    private List<Balance.Obj> objs = new ArrayList<>();
    /**
     * Balance of the selected building; a negative value blocks submission. It starts at 0, so
     * submitting is allowed before the arrears query returns.
     */
    private Double billNumber = 0d;
    /**
     * Static, so one progress dialog reference is shared by every instance. It is dismissed on
     * success, on failure or by the 5000 ms timer.
     */
    private static ProgressDialog dialog;
    private DrawerLayout drawer;// 抽屉布局
    private TextView tv_addpage;
    private RightSideslipLay menuHeaderView; // 滑动菜单
    private LinearLayout navigationView;
    private House house;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initUI must run before queryLocalDate, because it creates dateUtil and reads loginName
        // and accountcode, which the queries rely on.
        View view = inflater.inflate(R.layout.activity_releaseadd, container, false);
        context = getActivity();
        initUI(view);
        queryLocalDate();
        return view;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Pops this fragment before letting the base class handle the back press.
        pop();
        return super.onBackPressedSupport();
    }

    /**
     * Reads every field into the snapshot strings, then validates them. If they pass, it shows the
     * progress dialog and starts the chain queryHouse, then AddRelease.
     */
    private void AddData() {
        pho = release_pho.getText().toString();
        car = release_car.getText().toString();
        date = release_date.getText().toString();
        enddate = release_enddate.getText().toString();
        content = release_smthing.getText().toString();
        rele_obj = release_one.getText().toString();
        pro = release_pro.getText().toString();
        //输入数据为空时
        if (TextUtils.isEmpty(rele_obj)) {
            // Each failure posts message what 0 to basehandler. The checks run in order, and only
            // the first failing one is reported.
            basehandler.sendMessage(basehandler.obtainMessage(0, "项目不能为空"));
        } else if (TextUtils.isEmpty(pro)) {
            basehandler.sendMessage(basehandler.obtainMessage(0, "对象不能为空"));
        } else if (TextUtils.isEmpty(pho)) {
            basehandler.sendMessage(basehandler.obtainMessage(0, "电话不能为空"));
        } else if (TextUtils.isEmpty(date)) {
            basehandler.sendMessage(basehandler.obtainMessage(0, "申请日期不能为空"));
        } else if (TextUtils.isEmpty(enddate)) {
            basehandler.sendMessage(basehandler.obtainMessage(0, "截止日期不能为空"));
        } else if (TextUtils.isEmpty(content)) {
            basehandler.sendMessage(basehandler.obtainMessage(0, "选择物品不能为空"));
        } else if (billNumber < 0) {
            // billNumber was derived from the arrears response for the selected building; below
            // zero means the building owes fees.
            basehandler.sendMessage(basehandler.obtainMessage(0, "该资产欠费，无法创建放行条，请联系管理处！"));
        } else {
            // Resolves the chosen building by full name; when names repeat, the last match wins.
            for (Assets assets : listbuild) {
                if (assets.getBuildingFullName().equals(rele_obj)) {
                    choosed_seets = assets;
                }
            }
            // Both values are reset so a previous submit's grant range cannot carry over.
            peridos = null;// 本次所选房屋的授权时间
            timeall = null;
            // Finds the grant for the chosen building code; the last matching grant supplies the
            // periods JSON.
            for (Accredit accredit : listaccredit) {
                if (choosed_seets.getBuildingCode().equals(accredit.getBuildingCode())) {
                    peridos = accredit.getAccreditPeriods();
                }
            }
            if (peridos != null) {
                try {
                    // accreditPeriods is a JSON object string. The entry under this fixed key
                    // holds a "start~end" range. When the key is missing, JSONException leaves
                    // timeall null.
                    object = new JSONObject(peridos);
                    timeall = object.getString("0x00000001");
                } catch (JSONException e) {
                    e.printStackTrace();// 没有放行条授权时间, 不限日期
                }
            }
            //判断授权时间是否为空
            if (timeall == null) {
                // The delayed dismiss closes the dialog after 5000 ms even when no callback of the
                // request chain arrives.
                dialog = ProgressDialog.show(context, "创建放行条", "创建放行条中,请稍后...");
                queryHouse(choosed_seets.getBuildingId());
                basehandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }, 5000);
            } else {
                // times[0] is the grant's first day and times[1] its last day. Both are parsed
                // with the same Decodeutils.stringToDay as the form dates.
                String[] times = timeall.split("~");
                java.util.Date start = Decodeutils.stringToDay(times[0]);
                java.util.Date end = Decodeutils.stringToDay(times[1]);
                java.util.Date applyDate = Decodeutils.stringToDay(date);
                // Date.before is strict, so a request ending on the grant's last day passes.
                // Ending one day later makes end.before true, and the user gets the allowed range
                // instead.
                if (end.before(Decodeutils.stringToDay(enddate)) || applyDate.before(start)) {
                    basehandler.sendMessage(basehandler.obtainMessage(0, "创建时间在" + times[0] + "~" + times[1] + "之间"));
                } else {
                    dialog = ProgressDialog.show(context, "创建放行条", "创建放行条中,请稍后...");
                    queryHouse(choosed_seets.getBuildingId());
                    basehandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }, 5000);
                }
            }
        }
    }

    /**
     * Loads the login name and account code, binds the views, sets up the photo grid and the
     * right-hand drawer, and registers all click and callback listeners.
     */
    private void initUI(View view) {
        loginName = PreferencesUtils.getString(getActivity(), "uname");
        accountcode = PreferencesUtils.getString(getActivity(), "accountCode");
        dateUtil = new DateUtil(MyApplication.getInstance().getBaseContext());
        releaseadd_back = (ImageView) view.findViewById(R.id.releaseadd_back);
        release_add = (TextView) view.findViewById(R.id.release_add);
        release_pro = (TextView) view.findViewById(R.id.release_pro);
        release_one = (TextView) view.findViewById(R.id.release_one);
        release_pho = (EditText) view.findViewById(R.id.release_pho);
        release_date = (TextView) view.findViewById(R.id.release_date);
        release_enddate = (TextView) view.findViewById(R.id.release_enddate);
        release_car = (EditText) view.findViewById(R.id.release_car);
        release_smthing = (EditText) view.findViewById(R.id.release_smthing);
        gridView = (MyGridView) view.findViewById(R.id.gridView);
        int mDensityDpi = getResources().getDisplayMetrics().densityDpi;
        int mWidth = getResources().getDisplayMetrics().widthPixels;
        // Screen width divided by density gives roughly the width in inches. For example, 1080 px
        // at 480 dpi gives 2, which the next line raises to the minimum of 3 columns.
        int columns = mWidth / mDensityDpi;
        //gridview至少三列
        columns = columns >= 3 ? columns : 3;
        gridView.setNumColumns(columns);
        // The grid starts with only the add tile.
        imagePaths.add("plus");
        badapter = new BitmapAdapter(imagePaths, getActivity());
        gridView.setAdapter(badapter);

        tv_addpage = view.findViewById(R.id.tv_addpage);
        drawer = view.findViewById(R.id.drawer_layout);
        navigationView = view.findViewById(R.id.nav_view);
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = navigationView.getLayoutParams();
        // The drawer panel spans the screen width minus 80 px at full height. A 1080 px wide
        // screen gives a 1000 px panel.
        params.width = width - 80;
        params.height = height;
        navigationView.setLayoutParams(params);
        //锁定右侧抽屉，禁止手势滑出
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        menuHeaderView = new RightSideslipLay(getActivity());
        navigationView.addView(menuHeaderView);
        release_pro.setOnClickListener(this);
        release_one.setOnClickListener(this);
        release_enddate.setOnClickListener(this);
        releaseadd_back.setOnClickListener(this);
        release_add.setOnClickListener(this);
        // The login name doubles as the default phone number.
        release_pho.setText("" + loginName);
        // The apply date defaults to today; only the end date has a picker.
        release_date.setText(TimeUtil.getCurrentDate(0));

        menuHeaderView.setCloseMenuCallBack(new RightSideslipLay.CloseMenuCallBack() {
            @Override
            public void setupCloseMean() {
                closeMenu();
            }
        });

        menuHeaderView.setdataCallBack(new RightSideslipLay.DataCallBack() {
            @Override
            public void setupData(List<AttrList.Attr.Vals> all_list) {
                // Filters the selected attributes with removegood, turns each one into value plus
                // count, and joins the strings with TitleUtil. The result fills the goods field
                // that AddData requires.
                List<AttrList.Attr.Vals> remove_list = RightSideslipLayChildAdapter.removegood(all_list);
                List<String> list = setupSelectDataStr(remove_list);
                String content = TitleUtil.setupSelectStr(list);
                release_smthing.setText(content);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add tile opens a multi-select photo picker with the camera enabled.
                if ("plus".equals(parent.getItemAtPosition(position))) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
                    intent.setSelectModel(SelectModel.MULTI);
                    intent.setShowCarema(true); // 是否显示拍照
                    // 总共选择的图片数量
                    if (imagePaths.size() > 0 && imagePaths.size() < 10) {
                        intent.setMaxTotal(10 - imagePaths.size());
                    } else {
                        intent.setMaxTotal(0);
                    }
                    intent.setSelectedPaths(imagePaths);
                    // Started on the activity, so the result reaches this fragment's
                    // onActivityResult only if the activity forwards it.
                    getActivity().startActivityForResult(intent, REQUEST_CAMERA_CODE);
                } else {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(getActivity());
                    intent.setCurrentItem(position);
                    // Removes the sentinel so the preview receives only photos. Because the
                    // sentinel is last, the tapped position still indexes the same photo.
                    if (imagePaths.contains("plus")) {
                        imagePaths.remove("plus");
                    }
                    intent.setPhotoPaths(imagePaths);
                    getActivity().startActivityForResult(intent, REQUEST_PREVIEW_CODE);

                }
            }
        });

        tv_addpage.setOnClickListener(this);
    }

    //将选择的物品 全部列出来
    private List<String> setupSelectDataStr(List<AttrList.Attr.Vals> remove_list) {
        List<String> selectDataStr = new ArrayList<>();
        if (remove_list != null) {
            for (int i = 0; i < remove_list.size(); i++) {
                String v = remove_list.get(i).getV();
                String num = remove_list.get(i).getNum();
                selectDataStr.add(v + num);
            }
        } else {
            return null;
        }

        return selectDataStr;
    }

    /**
     * 先在本地数据库查询数据
     */
    private void queryLocalDate() {
        // Keeps only the rows whose loginname matches the current user, and marks each as owned by
        // this account. When the cursor is null, getHouseid fetches from the server instead; its
        // success also calls quearyAccredit.
        Cursor cs = dateUtil.queryAll("asset_db");
        if (cs != null) {
            while (cs.moveToNext()) {
                if (loginName.equals(cs.getString(cs.getColumnIndex("loginname")))) {
                    Assets ass = new Assets();
                    ass.setBuildingId(cs.getString(cs.getColumnIndex("buildingId")));
                    ass.setBuildingCode(cs.getString(cs.getColumnIndex("buildingCode")));
                    ass.setBuildingFullName(cs.getString(cs.getColumnIndex("buildingFullName")));
                    ass.setProjectName(cs.getString(cs.getColumnIndex("projectName")));
                    ass.setProjectId(cs.getString(cs.getColumnIndex("projectId")));
                    ass.setCompanyId(cs.getString(cs.getColumnIndex("companyId")));
                    ass.setOwneraccount(accountcode);
                    list_assets.add(ass);
                }
            }
            quearyAccredit();
        } else {
            getHouseid();
            quearyAccredit();
        }
    }

    /**
     * 查询授权表
     */
    private void quearyAccredit() {
        // Accredit service on port 8373; it returns the grants linked to this account code and
        // mobile.
        String url = "http://" + Constract.SERVER_HOST + ":8373/ecp-server-accredit/api/v1.0/searchAuthorized";
        if (NetUtils.isNetworkConnected(context)) {
            String timestamp = Long.toString(System.currentTimeMillis());
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("accountCode", accountcode);
            requestMap.put("mobile", loginName);
            ParceSend<Map<String, String>> parce = new ParceSend<>();
            parce.setData(requestMap);
            // Sign is the uppercased MD5 of the JSON payload, "&", the timestamp, "&", the stored
            // token and SIGN_SALT. The same timestamp and token are also sent beside it.
            parce.setSign(Decodeutils.MD5(new String(new Gson().toJson(requestMap) + "&" + timestamp + "&"
                    + PreferencesUtils.getString(context, "token") + SIGN_SALT)).toUpperCase());
            parce.setTimestamp(timestamp);
            parce.setToken(PreferencesUtils.getString(context, "token"));
            HttpRequest.post(url, RequestParams.getParams(parce), new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec rec) {
                    super.onSuccess(rec);
                    Gson gson = new Gson();
                    // The generic data object is written back to JSON and parsed again with a
                    // TypeToken to get a typed list of Accredit.
                    Type type = new TypeToken<ArrayList<Accredit>>() {
                    }.getType();
                    String json = gson.toJson(rec.getData());
                    listaccredit = gson.fromJson(json, type);
                    if (listaccredit.size() > 0) {
                        for (Accredit accredit : listaccredit) {
                            // Only grants with code 1 or 3 become selectable buildings. Their
                            // owner account is the grantor's, which later decides the applicant
                            // identity.
                            if ((accredit.getAccreditCode() == 1) || (accredit.getAccreditCode() == 3)) {
                                Assets assets = new Assets();
                                assets.setProjectId(accredit.getProjectId());
                                assets.setProjectName(accredit.getProjectName());
                                assets.setBuildingCode(accredit.getBuildingCode());
                                assets.setBuildingFullName(accredit.getBuildingFullName());
                                assets.setBuildingId(accredit.getBuildingId());
                                assets.setBuildingCode(accredit.getBuildingCode());
                                assets.setCompanyId(accredit.getCompanyId());
                                //欠费查询要用户的accountCode
                                assets.setOwneraccount(accredit.getAccreditAccountCode());
                                list_assets.add(assets);
                            }
                        }
                    }
                    // Duplicates are removed by building id, keeping the first occurrence. A
                    // building the user owns, added earlier, therefore wins over a granted copy of
                    // it.
                    List<Assets> list_all = removeDuplicate(list_assets);
                    setdata(list_all);
                }

                @Override
                public void onResponse(int errorCode) {
                    super.onResponse(errorCode);
                    // Whenever the base callback reports onResponse, the same query is sent again.
                    quearyAccredit();
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    super.onFailure(errCode, errMsg);
                    ToastUtil.showToast(getActivity(), errMsg);
                }
            });
        } else {
            ToastUtil.showToast(getActivity(), "网络异常，请检查网络连接！");
        }
    }

    /**
     * 按项目分组资产并填充选择项
     */
    private void setdata(List<Assets> list_all) {
        // Groups the assets by project and makes the first key the default project and its first
        // building the default building. Then it requests arrears for all of that project's
        // buildings.
        if (list_all.size() > 0) {
            try {
                listmap = TitleUtil.groupAssetsByProject(list_all);
                listpro = new ArrayList<>(listmap.keySet());
                if (listpro.size() > 0) {
                    release_pro.setText("" + listpro.get(0));
                    // listbuild refers to the list held inside listmap, not to a copy.
                    listbuild = listmap.get(listpro.get(0));
                    release_one.setText("" + listbuild.get(0).getBuildingFullName());
                    for (Assets assets : listbuild) {
                        listasset.add(assets.getBuildingFullName());
                        buildingcodes.add(assets.getBuildingCode());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copies the codes into an array for the arrears request; the company id comes from
            // the project's first building.
            String[] codes = new String[buildingcodes.size()];
            for (int i = 0; i < buildingcodes.size(); i++) {
                codes[i] = buildingcodes.get(i);
            }
            quaryquota(codes, listbuild.get(0).getCompanyId());
        }
    }

    /**
     * 查询房产
     */
    private void getHouseid() {
        // Fetches the user's assets by mobile. On success it clears and refills asset_db with one
        // row per asset under this login name, then queries grants.
        String timestamp = Long.toString(System.currentTimeMillis());
        Identification identification = new Identification();
        identification.setAccountId(PreferencesUtils.getString(getActivity(), "accountId"));
        identification.setMobile(PreferencesUtils.getString(getActivity(), "uname"));
        ParceSend<Identification> parce = new ParceSend<>();
        parce.setData(identification);
        parce.setSign(Decodeutils.MD5(new String(new Gson().toJson(identification) + "&" + timestamp + "&" +
                PreferencesUtils.getString(getActivity(), "token") + SIGN_SALT)).toUpperCase());
        parce.setTimestamp(timestamp);
        parce.setToken(PreferencesUtils.getString(getActivity(), "token"));
        if (NetUtils.isNetworkConnected(getActivity())) {
            HttpRequest.post(Constract.MAIN + "/assets/queryByMobile", RequestParams.getParams(parce), new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec rec) {
                    super.onSuccess(rec);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Assets>>() {
                    }.getType();
                    Cursor cs = dateUtil.queryAll("asset_db");
                    String json = gson.toJson(rec.getData());
                    if (cs != null) {
                        // The old rows are deleted only when a cursor was returned, so the inserts
                        // below replace the table contents.
                        dateUtil.delete("asset_db");
                    }
                    // Replaces list_assets entirely, discarding any assets gathered before this
                    // response.
                    list_assets = gson.fromJson(json, type);
                    for (Assets assets : list_assets) {
                        assets.setOwneraccount(accountcode);
                        ContentValues cv = new ContentValues();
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
                    quearyAccredit();
                }

                @Override
                public void onResponse(int errorCode) {
                    super.onResponse(errorCode);
                    // Reissues the same asset query on onResponse.
                    getHouseid();
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    super.onFailure(errCode, errMsg);
                    ToastUtil.Toast(getActivity(), errMsg);
                }
            });
        } else {
            ToastUtil.Toast(getActivity(), "网络连接异常");
        }
    }

    /**
     * 添加放行条
     */
    private void AddRelease(House house) {
        // Greenlight service on port 8373. It is called only from queryHouse's success, with the
        // building's owner data.
        String url = "http://" + Constract.SERVER_HOST + ":8373/ecp-server-greenlight/api/v1.0/addGreenLightItem";
        // HTML escaping is off, so characters such as '<' and '=' stay literal in both the owners
        // JSON and the signed request JSON.
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        if (NetUtils.isNetworkConnected(context)) {
            String timestamp = Long.toString(System.currentTimeMillis());
            GetRelease getRelease = new GetRelease();
            // Resolves the chosen building again from the submitted full name.
            for (Assets assets : listbuild) {
                if (assets.getBuildingFullName().equals(rele_obj)) {
                    choosed_seets = assets;
                }
            }
            getRelease.setProjectId(choosed_seets.getProjectId());
            getRelease.setProjectName(choosed_seets.getProjectName());
            getRelease.setBuildingId(choosed_seets.getBuildingId());
            getRelease.setCompanyId(choosed_seets.getCompanyId());
            getRelease.setBuildingFullName(rele_obj);
            getRelease.setOwnersAccountCode(choosed_seets.getOwneraccount());
            // The owners list from the house lookup is stored as a JSON string.
            getRelease.setOwners(gson.toJson(house.getOwners()));
            // The login name serves as both the applicant's account code and mobile.
            getRelease.setApplicantAccountCode(loginName);
            getRelease.setApplicantMobile(loginName);
            getRelease.setApplyTime("");
            getRelease.setApplicantCard("");
            getRelease.setApplicantCardImg("");
            //申请人为业主本人时身份与验证状态为1，否则为0
            if (choosed_seets.getOwneraccount().equals(accountcode)) {
                getRelease.setApplicantIdentity("1");
                getRelease.setVerifyStatus("1");
            } else {
                getRelease.setApplicantIdentity("0");
                getRelease.setVerifyStatus("0");
            }
            getRelease.setApplyTime(date);
            getRelease.setEndTime(enddate);
            // Holds the addresses from the last finished upload. With no upload yet, this is "[]".
            getRelease.setImage(new Gson().toJson(pathlist));
            getRelease.setLicensePlate(car);
            getRelease.setContent(release_smthing.getText().toString());
            getRelease.setChannel("1");
            ParceSend<GetRelease> parce = new ParceSend<>();
            parce.setData(getRelease);
            parce.setSign(Decodeutils.MD5(new String(gson.toJson(getRelease) + "&" + timestamp + "&"
                    + PreferencesUtils.getString(context, "token") + SIGN_SALT)).toUpperCase());
            parce.setTimestamp(timestamp);
            parce.setToken(PreferencesUtils.getString(context, "token"));
            HttpRequest.post(url, RequestParams.getParams(parce), new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec rec) {
                    super.onSuccess(rec);
                    if (dialog != null)
                        dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("UUID", "uuId");
                    // Reports result code 1016 to the hosting activity, then leaves this screen.
                    getActivity().setResult(1016, intent);
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                @Override
                public void onResponse(int errorCode) {
                    super.onResponse(errorCode);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    super.onFailure(errCode, errMsg);
                    if (dialog != null)
                        dialog.dismiss();
                    ToastUtil.showToast(getActivity(), errMsg);
                }
            });

        } else {
            ToastUtil.showToast(getActivity(), "网络异常，请检查网络连接！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.releaseadd_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.release_pro:
                Intent intent = new Intent();
                intent.setClass(getActivity(), OpenAct.class);
                intent.putStringArrayListExtra("mapKeyList", (ArrayList<String>) listpro);
                intent.putExtra("choosetext", release_pro.getText().toString());
                startActivityForResult(intent, 110);
                break;
            case R.id.release_one:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), OpenAct.class);
                intent1.putStringArrayListExtra("mapKeyList", (ArrayList<String>) listasset);
                intent1.putExtra("choosetext", release_one.getText().toString());
                startActivityForResult(intent1, 120);
                break;
            case R.id.release_enddate:
                // The end date picker is bounded by today and Constract.EndTime, and writes the
                // chosen string into the end date field.
                dateSelector = new DateSelector(getActivity(), new DateSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        release_enddate.setText(time);
                    }
                }, TimeUtil.getCurrentDate(0), Constract.EndTime);
                dateSelector.show();
                break;

            case R.id.release_add:
                AddData();
                break;
            case R.id.tv_addpage:
                openMenu();
                break;
        }
    }

    /**
     * 去重
     */
    public static List<Assets> removeDuplicate(List<Assets> list) {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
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

        // A new project rebuilds the grouping from list_assets and resets the building lists to
        // that project. Its first building becomes the default, and its balance is read from the
        // arrears already fetched, without a new query.
        if (requestCode == 110) {
            if (data != null) {
                String text = data.getStringExtra("listhouse");
                release_pro.setText("" + text);
                listbuild.clear();
                listasset.clear();
                buildingcodes.clear();
                try {
                    listmap =
                            TitleUtil.groupAssetsByProject(list_assets);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The returned text is expected to be a key of listmap, since it came from
                // listpro.
                listbuild = listmap.get(text);
                release_one.setText(listbuild.get(0).getBuildingFullName());
                for (Assets assets : listbuild) {
                    listasset.add(assets.getBuildingFullName());
                    buildingcodes.add(assets.getBuildingCode());
                }
                billNumber = NetUtils.getBal(objs, listbuild.get(0).getBuildingCode());
            }
        } else if (requestCode == 120) {
            if (data != null) {
                String text = data.getStringExtra("listhouse");
                release_one.setText("" + text);
                for (Assets assets : listbuild) {
                    if (assets.getBuildingFullName().equals(text)) {
                        choosed_seets = assets;
                    }
                }
                billNumber = NetUtils.getBal(objs, choosed_seets.getBuildingCode());
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {  //选择完成
            if (data != null) {
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                loadAdpater(list);
            }
        } else if (requestCode == REQUEST_PREVIEW_CODE) {
            if (data != null) {
                ArrayList<String> ListExtra = data.getStringArrayListExtra("preview_result");
                if (imagePaths != null) {
                    imagePaths.clear();
                }
                if (ListExtra.contains("plus")) {
                    ListExtra.remove("plus");
                }
                imagePaths.addAll(ListExtra);
                // The add tile is offered only while fewer than 9 photos are held.
                if (imagePaths.size() < 9) {
                    imagePaths.add("plus");
                }
                badapter = new BitmapAdapter(imagePaths, getActivity());
                gridView.setAdapter(badapter);
                // 留下的图片重新上传, 换掉已上传的地址
                pathlist.clear();
                fileList.clear();
                for (String p : ListExtra) {
                    fileList.add(new File(Constract.PNGPATH + FileUtils.getFileName(p)));
                }
                Batchupload(fileList);
            }

        }
    }

    /**
     * 查询房子
     */
    public void queryHouse(final String buildingid) {
        // The network check, token and sign use the application instance rather than the
        // fragment's activity.
        final MyApplication app = MyApplication.getInstance();
        if (NetUtils.isNetworkConnected(app)) {
            String timestamp = Long.toString(System.currentTimeMillis());
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("buildingId", buildingid);
            ParceSend<Map<String, String>> parce = new ParceSend<>();
            parce.setData(requestMap);
            parce.setSign(Decodeutils.MD5(new String(new Gson().toJson(requestMap) + "&"
                    + timestamp + "&" + PreferencesUtils.getString(app, "token") + SIGN_SALT)).toUpperCase());
            parce.setTimestamp(timestamp);
            parce.setToken(PreferencesUtils.getString(app, "token"));
            HttpRequest.post(Constract.MAIN + "/assets/getInfoByBuildingId",
                    RequestParams.getParams(parce), new BaseHttpRequestCallback<Packet>() {
                        @Override
                        public void onSuccess(ParceRec rec) {
                            super.onSuccess(rec);
                            House house = ParceRec.fromJsonObject(rec, House.class);
                            AddRelease(house);
                        }

                        @Override
                        public void onResponse(int errorCode) {
                            super.onResponse(errorCode);
                            // Reissues the lookup for the same building on onResponse.
                            queryHouse(buildingid);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            super.onFailure(errCode, errMsg);
                            if (dialog != null)
                                dialog.dismiss();
                            ToastUtil.showToast(getActivity(), errMsg);
                        }
                    });
        } else {
            ToastUtil.showToast(BaseActivity.getInstance(), "网络异常，请检查网络连接！");
        }
    }

    /**
     * 欠费查询
     */
    public void quaryquota(String[] codes, String companyId) {
        final MyApplication app = MyApplication.getInstance();
        if (NetUtils.isNetworkConnected(app)) {
            String timestamp = Long.toString(System.currentTimeMillis());
            final Map<String, Object> requestMap = new HashMap<>();
            // The String array is serialized as a JSON array both in the payload and in the signed
            // text.
            requestMap.put("buildingCodes", codes);
            requestMap.put("companyId", companyId);
            ParceSend<Map<String, Object>> parce = new ParceSend<>();
            parce.setData(requestMap);
            parce.setSign(Decodeutils.MD5(new String(new Gson().toJson(requestMap) + "&"
                    + timestamp + "&" + PreferencesUtils.getString(app, "token") + SIGN_SALT)).toUpperCase());
            parce.setTimestamp(timestamp);
            parce.setToken(PreferencesUtils.getString(app, "token"));
            HttpRequest.post(Constract.MAIN + "/fee/buildingArrearsQuota",
                    RequestParams.getParams(parce), new BaseHttpRequestCallback<Packet>() {
                        @Override
                        public void onSuccess(ParceRec rec) {
                            super.onSuccess(rec);
                            Balance bal = ParceRec.fromJsonObject(rec, Balance.class);
                            objs = bal.getObj();
                            billNumber = NetUtils.getBal(objs, listbuild.get(0).getBuildingCode());
                        }

                        @Override
                        public void onResponse(int errorCode) {
                            super.onResponse(errorCode);
                            // The parameters are captured by the callback, so the reissued query
                            // uses the same codes and company.
                            quaryquota(codes, companyId);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            super.onFailure(errCode, errMsg);
                        }
                    });
        } else {
            ToastUtil.showToast(BaseActivity.getInstance(), "网络异常，请检查网络连接！");
        }
    }

    /**
     * 加入所选图片，压缩后批量上传并刷新列表
     **/
    private void loadAdpater(ArrayList<String> paths) {
        if (imagePaths.contains("plus")) {
            imagePaths.remove("plus");
        }
        imagePaths.addAll(paths);
        fileList.clear();
        for (String p : imagePaths) {
            File file = new File(Constract.PNGPATH + FileUtils.getFileName(p));
            ImageCaptureManager.compressImage(p, file.getPath());
            fileList.add(file);
        }
        Batchupload(fileList);
        if (imagePaths.size() < 9) {
            imagePaths.add("plus");
        }
        badapter = new BitmapAdapter(imagePaths, getActivity());
        gridView.setAdapter(badapter);
    }


    /**
     * 批量上传图片
     */
    private void Batchupload(List<File> fileList) {
        // Multipart upload on port 8372 under form field "file". Unlike the other requests, it
        // carries no sign, token or timestamp.
        String url = "http://" + Constract.SERVER_HOST + ":8372/batchUpload";
        RequestParams params = new RequestParams("ss");
        params.addFormDataPartFiles("file", fileList);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<Packet>() {
            @Override
            protected void onSuccess(String data) {
                super.onSuccess(data);
                // Parses the raw response with a parameterized ImagePath type; its data replaces
                // pathlist. A submit made before this returns sends the previous pathlist.
                ImagePath use_entity = new Gson().fromJson(data, new ParameterizedTypeImpl(ImagePath.class,
                        new Class[]{ImagePath.class}));
                pathlist = use_entity.getData();
            }

            @Override
            public void onFailurepacket(int errCode, String errMsg) {
                // Passes the failure to the base onFailure; nothing is shown to the user here.
                super.onFailure(errCode, errMsg);
            }
        });
    }


    // 关闭抽屉
    public void closeMenu() {
        // Closing and opening are done in code because the drawer's lock mode stops the swipe
        // gestures.
        drawer.closeDrawer(Gravity.END);
    }

    // 打开抽屉
    public void openMenu() {
        // Called from the tv_addpage click; the menu's close callback calls closeMenu.
        drawer.openDrawer(Gravity.END);
    }
}
