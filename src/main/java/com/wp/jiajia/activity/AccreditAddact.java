/*
 * Lets an owner grant other accounts time-limited use of the release-pass feature, the door-access
 * feature or both, then tells each grantee by XMPP message. Two check images toggle the releaseOff
 * and doorOff flags, and four date fields filled through DateSelector give a begin and end day for
 * each feature. The next button checks those inputs and opens FriendlistActivity for a result.
 * onActivityResult builds the grant type bits and the periods JSON, then calls addAccredit once
 * per chosen account. The success callback for the last index posts to handler, which closes the
 * activity.
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.bean.Accredit;
import com.wp.jiajia.dialog.DateSelector;
import com.wp.jiajia.fragment.AssetsFrament;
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
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//添加授权
public class AccreditAddact extends BaseActivity implements View.OnClickListener {
    TextView begin_date, end_date; // 放行条时间
    TextView begin_date1, end_date1;// 门禁时间
    ImageView acc_choose, acc_choose1;// 1代表放行条 2代表门禁
    TextView accredit_next;// 下一步
    TextView acc_name;
    private Context context;
    private DateSelector dateSelector;
    /**
     * True means the release-pass check image is off; the feature is granted only when this is
     * false.
     */
    private boolean releaseOff = true;
    /**
     * Same meaning as releaseOff, for the door-access check image.
     */
    private boolean doorOff = true;
    String periods;// 授权规则
    /**
     * Filled in onActivityResult from the "name" extra; addAccredit compares each index with its
     * size to find the last request.
     */
    public List<String> list_name;// 被授权人账号集合
    String accountcode;// 授权人帐号
    String loginname;// 授权人账号登录名称
    private int code = 0;// 授权类型，按位：第0位表示放行条，第1位表示门禁，0表示不授权，1表示授权
    /**
     * Read from the launching intent in initdata and passed on unchanged to FriendlistActivity
     * under the same "listauthor" key.
     */
    private List<String> authors;// 以前已经授权的人
    ImageView accredit_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accreditadd);
        context = this;
        initdata();
        initUI();
    }

    private void initdata() {
        accountcode = PreferencesUtils.getString(context, "accountCode");
        loginname = PreferencesUtils.getString(context, "uname");
        authors = getIntent().getStringArrayListExtra("listauthor");
    }

    private void initUI() {
        begin_date = (TextView) findViewById(R.id.begin_date);
        end_date = (TextView) findViewById(R.id.end_date);
        begin_date1 = (TextView) findViewById(R.id.begin_date1);
        end_date1 = (TextView) findViewById(R.id.end_date1);
        accredit_next = (TextView) findViewById(R.id.accredit_next);
        acc_name = (TextView) findViewById(R.id.acc_name);
        acc_choose = (ImageView) findViewById(R.id.acc_choose);
        acc_choose1 = (ImageView) findViewById(R.id.acc_choose1);
        accredit_back = (ImageView) findViewById(R.id.accredit_back);
        begin_date.setOnClickListener(this);
        end_date.setOnClickListener(this);
        begin_date1.setOnClickListener(this);
        end_date1.setOnClickListener(this);
        acc_choose.setOnClickListener(this);
        acc_choose1.setOnClickListener(this);
        accredit_next.setOnClickListener(this);
        accredit_back.setOnClickListener(this);
    }


    /**
     * Posts one grant for one grantee account; index is its position in list_name. The grant
     * carries project and building fields from the static AssetsFrament fields, this owner's
     * account code and login name, the bit code and the periods JSON. Without a network connection
     * it only shows a toast and sends nothing.
     */
    private void addAccredit(final String periods, final int accreditcode, final String authcode, final int index) {
        String url = "http://" + Constract.SERVER_HOST + ":8373/ecp-server-accredit/api/v1.0/addAccredit";
        if (NetUtils.isNetworkConnected(context)) {
            // The same timestamp string goes into both the signature and the request, so they
            // match.
            String timestamp = Long.toString(System.currentTimeMillis());
            Accredit accredit = new Accredit();
            accredit.setProjectId(AssetsFrament.projectId);
            accredit.setCompanyId(AssetsFrament.companyId);
            accredit.setProjectName(AssetsFrament.projectName);
            accredit.setBuildingId(AssetsFrament.buildid);
            accredit.setBuildingCode(AssetsFrament.buildcode);
            accredit.setBuildingFullName(AssetsFrament.buildingFullName);
            accredit.setAccreditAccountCode(accountcode);
            accredit.setAccreditMobile(loginname);
            accredit.setAuthorizedAccountCode(authcode);
            // The grantee mobile is sent empty; only the grantee account code identifies the
            // grantee.
            accredit.setAuthorizedMobile("");
            accredit.setAccreditCode(accreditcode);
            accredit.setAccreditPeriods(periods);
            ParceSend<Accredit> send = new ParceSend<>();
            send.setData(accredit);
            // The sign is the uppercased MD5 of the grant's JSON, "&", the timestamp, "&", the
            // stored token and a fixed suffix joined into one string.
            send.setSign(Decodeutils.MD5(new String(new Gson().toJson(accredit) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase());
            send.setTimestamp(timestamp);
            send.setToken(PreferencesUtils.getString(context, "token"));
            HttpRequest.post(url, RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec rec) {
                    super.onSuccess(rec);
                    // Points the XMPP connection at the grantee before the notices below are sent
                    // to it.
                    XmppConnection.getInstance().setRecevier(authcode, 0);
                    try {
                        // Code 1 is release pass only, 2 is door only, and any other value, which
                        // here is 3 for both, sends both notices. The dates are read from the text
                        // views when the callback runs, not when the request was built.
                        if (accreditcode == 1) {
                            XmppConnection.getInstance().sendMsg("授权提示：您已被手机号为" + PreferencesUtils.getString(context, "uname") + "的业主授权使用放行条功能，授权开始时间：" + AccreditAddact.this.toStr(begin_date) + "，授权截止时间：" + AccreditAddact.this.toStr(end_date), 0);
                        } else if (accreditcode == 2) {
                            XmppConnection.getInstance().sendMsg("授权提示：您已被手机号为" + PreferencesUtils.getString(context, "uname") + "的业主授权使用门禁功能，授权开始时间：" + AccreditAddact.this.toStr(begin_date1) + "，授权截止时间：" + AccreditAddact.this.toStr(end_date1), 0);
                        } else {
                            XmppConnection.getInstance().sendMsg("授权提示：您已被手机号为" + PreferencesUtils.getString(context, "uname") + "的业主授权使用放行条功能，授权开始时间：" + AccreditAddact.this.toStr(begin_date) + "，授权截止时间：" + AccreditAddact.this.toStr(end_date), 0);
                            XmppConnection.getInstance().sendMsg("授权提示：您已被手机号为" + PreferencesUtils.getString(context, "uname") + "的业主授权使用门禁功能，授权开始时间：" + AccreditAddact.this.toStr(begin_date1) + "，授权截止时间：" + AccreditAddact.this.toStr(end_date1), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the callback for the last position posts message 0; callbacks for
                    // earlier positions never close the activity.
                    if (index == list_name.size() - 1)
                        handler.sendEmptyMessage(0);

                }

                @Override
                public void onResponse(int statusCode) {
                    super.onResponse(statusCode);
                    addAccredit(periods, accreditcode, authcode, index);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    ToastUtil.showToast(AccreditAddact.this, msg);
                }


            });
        } else {
            ToastUtil.showToast(this, "网络异常，请检查网络连接！");
        }
    }

    /**
     * Message 0 is the only one handled, and it finishes the activity after the grants were sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                AccreditAddact.this.finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.begin_date:

                // All four date fields use the same picker with the same two date arguments, and
                // each picker only writes the chosen date into its own text view.
                dateSelector = new DateSelector(this, new DateSelector.ResultHandler() {
                    public void handle(String date) {
                        begin_date.setText(date);
                    }
                }, TimeUtil.getCurrentDate(0), Constract.EndTime);
                dateSelector.show();
                break;
            case R.id.end_date:

                dateSelector = new DateSelector(this, new DateSelector.ResultHandler() {
                    public void handle(String date) {
                        end_date.setText(date);
                    }
                }, TimeUtil.getCurrentDate(0), Constract.EndTime);
                dateSelector.show();
                break;
            case R.id.begin_date1:
                dateSelector = new DateSelector(this, new DateSelector.ResultHandler() {
                    public void handle(String date) {
                        begin_date1.setText(date);
                    }
                }, TimeUtil.getCurrentDate(0), Constract.EndTime);
                dateSelector.show();
                break;
            case R.id.end_date1:

                dateSelector = new DateSelector(this, new DateSelector.ResultHandler() {
                    public void handle(String date) {
                        end_date1.setText(date);
                    }
                }, TimeUtil.getCurrentDate(0), Constract.EndTime);
                dateSelector.show();

                break;
            case R.id.accredit_next:// 跳转到添加好友界面
                // 两种都没选日期, 或打开的功能没选日期
                boolean noDate = toStr(begin_date).equals("") || toStr(end_date).equals("");
                boolean noDate1 = toStr(begin_date1).equals("") || toStr(end_date1).equals("");
                // The date message appears when both features lack dates, or when a checked
                // feature lacks dates. For example, if the release pass is checked and its begin
                // date is empty, the grant stops here. If neither feature is checked but all four
                // dates are set, the checks pass and the "please open" branch below answers.
                if ((noDate && noDate1) || (!releaseOff && noDate) || (!doorOff && noDate1)) {
                    basehandler.sendMessage(basehandler.obtainMessage(0, "请"
                            + "选择授权日期"));
                    break;
                }
                // stringToDay may yield null, for example for an empty field, so each pair is
                // compared only when both of its dates are non-null.
                Date enddate = Decodeutils.stringToDay(toStr(end_date));
                Date begindate = Decodeutils.stringToDay(toStr(begin_date));
                Date enddate2 = Decodeutils.stringToDay(toStr(end_date1));
                Date begindate2 = Decodeutils.stringToDay(toStr(begin_date1));
                // For example, begin 10 and end 5 of the same month makes end before begin and
                // blocks the step, while equal begin and end days pass.
                if ((enddate != null && begindate != null && enddate.before(begindate)) || (enddate2 != null && begindate2 != null && enddate2.before(begindate2))) {
                    basehandler.sendMessage(basehandler.obtainMessage(0,
                            "开始时间不可以晚于截止时间"));
                    break;
                }
                // At least one check must be on before the friend list is opened.
                if (!releaseOff || !doorOff) {
                    Intent intent = new Intent(this, FriendlistActivity.class);
                    intent.putStringArrayListExtra("listauthor", (ArrayList<String>) authors);
                    startActivityForResult(intent, 0);
                } else {
                    basehandler.sendMessage(basehandler.obtainMessage(0, "请打开授权功能"));
                }
                break;
            case R.id.accredit_back:
                finish();
                break;
            // Each tap flips the flag and swaps the check image so the image always shows the
            // flag's current state.
            case R.id.acc_choose:
                if (releaseOff) {
                    acc_choose.setImageResource(R.drawable.check_on);
                    releaseOff = false;
                } else {
                    releaseOff = true;
                    acc_choose.setImageResource(R.drawable.check_off);
                }
                break;
            case R.id.acc_choose1:
                if (doorOff) {
                    doorOff = false;
                    acc_choose1.setImageResource(R.drawable.check_on);
                } else {
                    doorOff = true;
                    acc_choose1.setImageResource(R.drawable.check_off);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the friend list started from the next button; a null result means
        // nothing was chosen.
        if (requestCode == 0) {
            if (data != null) {
                list_name = data.getStringArrayListExtra("name");
                // Each period is the begin text, "~" and the end text. Both strings are built even
                // when their feature is unchecked, but only the checked ones are put in the map.
                String date = begin_date.getText().toString() + "~" + end_date.getText().toString();
                String date1 = begin_date1.getText().toString() + "~" + end_date1.getText().toString();
                Map<String, String> map = new HashMap<String, String>();
                // 按本次勾选重新计算授权类型
                code = 0;
                // Bit 0 is the release pass and bit 1 is door access. With both checked, code
                // becomes 1 | 2 = 3 and the map holds both keys, for example
                // {"0x00000001":"begin~end","0x00000002":"begin1~end1"}; with only door checked,
                // code is 2 and only that key is present.
                if (!releaseOff) {
                    map.put("0x00000001", date);
                    code = code | 0x00000001;
                }
                if (!doorOff) {
                    map.put("0x00000002", date1);
                    code = code | 0x00000002;
                }
                periods = new Gson().toJson(map);
                // One request goes out per chosen account, all with the same periods and code.
                // With an empty list nothing is sent and the activity stays open.
                for (int i = 0; i < list_name.size(); i++) {
                    addAccredit(periods, code, list_name.get(i), i);
                }

            } else {
                ToastUtil.showToast(this, "选择好友为空！！");
            }
        }
    }

}
