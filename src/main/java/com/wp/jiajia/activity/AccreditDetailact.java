/*
 * Lets the owner edit which permissions another account holds (a pass slip, bit value 1, and door
 * access, bit value 2) and the date period for each, then saves them to the accredit server.
 * onCreate calls initUI to bind views and read login values from preferences, then initdata to
 * load the current code and periods from static fields on AccreditFragment. Checkbox clicks flip
 * bits in the shared field code, and date taps open a DateSelector that writes into a TextView. On
 * save, onClick checks the dates and builds a JSON map of periods for UpdateAccredit.
 * UpdateAccredit posts it and, on success, messages the authorized account over XMPP about what
 * changed.
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.bean.Acc_item;
import com.wp.jiajia.bean.Accredit;
import com.wp.jiajia.dialog.DateSelector;
import com.wp.jiajia.fragment.AccreditFragment;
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

/**
 * Registers itself as the single click listener for every interactive view and dispatches on view
 * id in onClick.
 */
public class AccreditDetailact extends BaseActivity implements View.OnClickListener {
    // 开始时间
    TextView begin_date;
    /**
     * Start date of the door period; begin_date and end_date hold the pass slip period.
     */
    TextView begin_date1;
    // 结束时间
    TextView end_date;
    /**
     * End date of the door period, paired with begin_date1.
     */
    TextView end_date1;
    // 勾选方式1
    ImageView acc_choose;
    // 勾选方式2
    ImageView acc_choose1;
    // 返回按钮
    ImageView accredit_back;
    // 保存按钮
    TextView accredit_save;
    /**
     * Read from preferences in initUI and sent as the owner's account code in every update.
     */
    String accountcode;
    String companyid;
    String loginname;
    private Context context;
    /**
     * Pass slip checkbox state. It starts true, so a loaded code of 1 leaves it checked without
     * setting it explicitly.
     */
    private boolean isChecked = true;
    private boolean isChecked1 = true;
    /**
     * Permission bitmask sent on save: bit 0 (1) is pass slip, bit 1 (2) is door, 3 is both, 0 is
     * none.
     */
    private int code = 0;
    private List<Acc_item> listitems = new ArrayList<Acc_item>();
    /**
     * Replaced by a new DateSelector on each date tap, so only the most recent picker is
     * referenced.
     */
    private DateSelector dateSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accreditdetail);
        // Must be set before initUI, which passes context to PreferencesUtils.
        context = this;
        // 初始化页面
        initUI();
        // 填充数据
        initdata();
    }

    /**
     * 填充数据
     */
    private void initdata() {
        // Listeners go on before the state is loaded, but the date fields get theirs only at the
        // end of initdata.
        accredit_back.setOnClickListener(this);
        acc_choose.setOnClickListener(this);
        acc_choose1.setOnClickListener(this);
        accredit_save.setOnClickListener(this);
        // 加载已有权限时间
        code = AccreditFragment.accreditCode;
        Logger.e(AccreditFragment.accreditCode + "@@@@@@@@");
        // Each recognised value sets the checked flags and icons to match its bits; any other
        // value is treated as no permission and unchecks both.
        if (AccreditFragment.accreditCode == 1) {
            // 放行条
            isChecked1 = false;

            acc_choose.setImageResource(R.drawable.check_on);
        } else if (AccreditFragment.accreditCode == 2) {
            // 门禁
            isChecked = false;

            acc_choose1.setImageResource(R.drawable.check_on);
        } else if (AccreditFragment.accreditCode == 3) {
            // Both bits are set, so both boxes start checked.
            isChecked = true;
            isChecked1 = true;
            acc_choose1.setImageResource(R.drawable.check_on);

            acc_choose.setImageResource(R.drawable.check_on);

        } else {
            // Any code other than 1, 2 or 3, such as 0, clears both flags.
            isChecked = false;
            isChecked1 = false;
            acc_choose1.setImageResource(R.drawable.check_off);

            acc_choose.setImageResource(R.drawable.check_off);
        }

        // 如果有时间范围
        if (AccreditFragment.Periods != null) {
            // 放行条
            // 解析放行条时间
            String[] ss = AccreditFragment.Periods.split("~");
            // A stored period "a~b" splits into ["a","b"], and the dates are shown only when the
            // pass slip is checked. Text without "~" yields one element and blanks the fields.
            if (ss.length > 1 && isChecked == true) {
                // 设置开始时间
                begin_date.setText(ss[0]);
                // 设置结束时间
                end_date.setText(ss[1]);

            } else {
                // 设置开始时间
                begin_date.setText("");
                // 设置结束时间
                end_date.setText("");
            }
        }

        // 门禁
        if (AccreditFragment.Periodsdoor != null) {
            // 解析门禁时间
            String[] ss = AccreditFragment.Periodsdoor.split("~");
            // Same parsing as above, applied to the door period and gated by the door checkbox.
            if (ss.length > 1 && isChecked1 == true) {
                // 设置开始时间
                begin_date1.setText(ss[0]);
                // 设置结束时间
                end_date1.setText(ss[1]);
            } else {
                // Without a two-part door period the door box is marked unchecked here, while its
                // icon and the code bits stay as set above.
                isChecked1 = false;
                // 设置开始时间
                begin_date1.setText("");
                // 设置结束时间
                end_date1.setText("");
            }
        }

        // Date fields become tappable only after their loaded text has been set.
        begin_date.setOnClickListener(this);
        end_date.setOnClickListener(this);
        begin_date1.setOnClickListener(this);
        end_date1.setOnClickListener(this);
    }

    /**
     * 初始化页面
     */
    private void initUI() {

        // Account code, mobile login name and company id are read once per screen creation and
        // reused by UpdateAccredit.
        accountcode = PreferencesUtils.getString(context, "accountCode");
        loginname = PreferencesUtils.getString(context, "uname");
        companyid = PreferencesUtils.getString(context, "company_id");
        begin_date = (TextView) findViewById(R.id.begin_date);
        // 结束时间
        end_date = (TextView) findViewById(R.id.end_date);
        // 勾选方式1
        acc_choose = (ImageView) findViewById(R.id.acc_choose);

        begin_date1 = (TextView) findViewById(R.id.begin_date1);
        // 结束时间
        end_date1 = (TextView) findViewById(R.id.end_date1);
        // 勾选方式2
        acc_choose1 = (ImageView) findViewById(R.id.acc_choose1);
        // 返回按钮
        accredit_back = (ImageView) findViewById(R.id.accredit_back);
        // 保存按钮
        accredit_save = (TextView) findViewById(R.id.accredit_save);

    }

    /**
     * 更新授权
     */
    private void UpdateAccredit(String periods, final int code) {

        // Builds the endpoint from the configured host with a fixed port and path.
        String url = "http://" + Constract.SERVER_HOST + ":8373/ecp-server-accredit/api/v1.0/updateAccredit";
        // Without a network connection no request is built, and only a toast is shown.
        if (NetUtils.isNetworkConnected(context)) {
            // One timestamp feeds both the signature and setTimestamp, so the two values sent
            // always match.
            String timestamp = Long.toString(System.currentTimeMillis());
            Accredit accredit = new Accredit();
            // Building id and authorized account code come from static fields set elsewhere, so
            // they reflect whatever those fragments last stored.
            accredit.setBuildingId(AssetsFrament.buildid);
            accredit.setAccountCode(accountcode);
            accredit.setAccreditMobile(loginname);
            accredit.setAuthorizedAccountCode(AccreditFragment.authcode);
            // The final parameter shadows the field code, so the request carries the value passed
            // by onClick.
            accredit.setAccreditCode(code);
            accredit.setAccreditPeriods(periods);
            ParceSend<Accredit> parce_send = new ParceSend<Accredit>();
            parce_send.setData(accredit);
            // 签名：数据&时间戳&token+签名盐的MD5大写
            parce_send.setSign(Decodeutils.MD5(new String(new Gson().toJson(accredit) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "SIGN_SALT_PLACEHOLDER")).toUpperCase());
            parce_send.setTimestamp(timestamp);
            parce_send.setToken(PreferencesUtils.getString(context, "token"));
            // The callback is typed with Packet, but onSuccess receives a ParceRec.
            HttpRequest.post(url, RequestParams.getParams(parce_send), new BaseHttpRequestCallback<Packet>() {

                @Override
                public void onSuccess(ParceRec data) {
                    super.onSuccess(data);
                    // 授权码按位比较，判断增加或删除了哪种授权
                    int added = code & ~AccreditFragment.accreditCode, removed = AccreditFragment.accreditCode & ~code;
                    // Sets the recipient to the authorized account before any sendMsg call, so all
                    // notices go to that account.
                    XmppConnection.getInstance().setRecevier(AccreditFragment.authcode, 0);
                    try {
                        // Removal notices are checked before additions. Each chain sends at most
                        // one message, and the text matches the 1, 2 or 3 bit pattern.
                        if (removed == 1) {
                            XmppConnection.getInstance().sendMsg("您已被手机号为" + loginname + "的业主删除放行条授权。", 0);
                        } else if (removed == 2) {
                            XmppConnection.getInstance().sendMsg("您已被手机号为" + loginname + "的业主删除门禁授权。", 0);
                        } else if (removed == 3) {
                            XmppConnection.getInstance().sendMsg("您已被手机号为" + loginname + "的业主删除门禁和放行条授权。", 0);
                        }
                        if (added == 1) {
                            XmppConnection.getInstance().sendMsg("您已被手机号为" + loginname + "的业主增加放行条授权。", 0);
                        } else if (added == 2) {
                            XmppConnection.getInstance().sendMsg("您已被手机号为" + loginname + "的业主增加门禁授权。", 0);
                        } else if (added == 3) {
                            XmppConnection.getInstance().sendMsg("您已被手机号为" + loginname + "的业主增加门禁和放行条授权。", 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closes only on success; on failure the screen stays open with the server
                    // message shown.
                    AccreditDetailact.this.finish();

                }

                @Override
                public void onResponse(int statusCode) {
                    super.onResponse(statusCode);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    // Shows the message passed to onFailure as a toast.
                    ToastUtil.showToast(AccreditDetailact.this, msg);
                }

            });

        } else {
            // The request is skipped entirely when offline.
            ToastUtil.showToast(AccreditDetailact.this, "网络异常，请检查网络连接！");
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Only the save branch fills these, each with JSON built from the period map.
        String epidoor = "";
        String epiTicket = "";
        switch (view.getId()) {

            case R.id.begin_date1:
                // Door date pickers pass TimeUtil.getCurrentDate(0) as the earliest date, while
                // pass slip pickers pass getCurrentDate(1); all use Constract.EndTime as the
                // latest.
                dateSelector = new DateSelector(this,
                        new DateSelector.ResultHandler() {
                            @Override
                            public void handle(String time) {
                                begin_date1.setText(time);
                            }
                        },
                        TimeUtil.getCurrentDate(0),
                        Constract.EndTime
                );
                dateSelector.show();

                break;
            case R.id.end_date1:
                dateSelector = new DateSelector(this,
                        new DateSelector.ResultHandler() {
                            @Override
                            public void handle(String time) {
                                end_date1.setText(time);
                            }
                        },
                        TimeUtil.getCurrentDate(0),
                        Constract.EndTime
                );
                dateSelector.show();
                break;
            case R.id.acc_choose1:
                // 点击触发事件

                // 如果控件未被选中
                if (isChecked1 == false) {
                    isChecked1 = true;
                    // OR sets the door bit without touching the pass slip bit, e.g. 1 | 2 = 3.
                    code = code | 0x00000002;
                    // 把图片设置为已选中的图片
                    acc_choose1.setImageResource(R.drawable.check_on);
                } else {
                    isChecked1 = false;
                    // The mask clears only bit 1; for example 3 & 0xFFFFFFFD = 1.
                    code = code & 0xFFFFFFFD;
                    // 把图片设置为未选中的图片
                    acc_choose1.setImageResource(R.drawable.check_off);
                }
                break;
            // Pass slip start date; the picker writes its result straight into begin_date.
            case R.id.begin_date:
                // 设置可选时间范围
                dateSelector = new DateSelector(
                        this,
                        new DateSelector.ResultHandler() {
                            @Override
                            public void handle(String time) {
                                begin_date.setText(time);
                            }
                        },
                        // 起始时间
                        TimeUtil.getCurrentDate(1),
                        // 终止时间
                        Constract.EndTime);
                dateSelector.show();
                break;
            case R.id.end_date:
                // 设置可选时间范围
                dateSelector = new DateSelector(this,
                        new DateSelector.ResultHandler() {
                            @Override
                            public void handle(String time) {
                                end_date.setText(time);
                            }
                        }, TimeUtil.getCurrentDate(1),
                        Constract.EndTime);
                dateSelector.show();
                break;
            case R.id.acc_choose:
                // 点击触发事件

                // 如果控件未被选中
                if (isChecked == false) {
                    // 将isChecked设置为true
                    code = code | 0x00000001;
                    // The pass slip bit is set on the line above, e.g. 2 | 1 = 3.
                    isChecked = true;

                    // 把图片设置为已选中的图片
                    acc_choose.setImageResource(R.drawable.check_on);
                } else {
                    isChecked = false;
                    // The mask clears only bit 0; for example 3 & 0xFFFFFFFE = 2.
                    code = code & 0xFFFFFFFE;
                    // 把图片设置为未选中的图片
                    acc_choose.setImageResource(R.drawable.check_off);
                }
                break;
            case R.id.accredit_back:
                finish();
                break;
            case R.id.accredit_save:
                // All four dates are parsed up front, though each branch below uses only the pairs
                // its code needs.
                Date ticketEnd = Decodeutils
                        .stringToDay((toStr(end_date)));
                Date ticketBegin = Decodeutils.stringToDay((toStr(begin_date)));
                Date doorEnd = Decodeutils.stringToDay(toStr(end_date1));
                Date doorBegin = Decodeutils.stringToDay(toStr(begin_date1));
                Map<String, String> map = new HashMap<>();
                // Code 0 sends both keys with empty periods, which revokes both permissions.
                if (code == 0) {
                    map.put("0x00000001", "");
                    map.put("0x00000002", "");
                    epiTicket = new Gson().toJson(map);
                    UpdateAccredit(epiTicket, code);
                } else if (code == 1) {
                    // The range check applies only when both dates parse; otherwise the period is
                    // sent as the raw text of the two fields.
                    if (ticketEnd != null && ticketBegin != null && ticketEnd.before(ticketBegin)) {
                        ToastUtil.showToast(AccreditDetailact.this, "开始时间不可以晚于截止时间");
                    } else {
                        // The map key is the bit written as a hex string, and the value is
                        // "start~end", the same format initdata splits on.
                        map.put("0x00000001", begin_date.getText().toString() + "~" + end_date.getText().toString());
                        epiTicket = new Gson().toJson(map);
                        // 执行添加方法
                        UpdateAccredit(epiTicket, code);
                    }
                } else if (code == 2) {
                    if (doorEnd != null && doorBegin != null && doorEnd.before(doorBegin)) {
                        ToastUtil.showToast(AccreditDetailact.this, "开始时间不可以晚于截止时间");
                    } else {
                        map.put("0x00000002", begin_date1.getText().toString() + "~" + end_date1.getText().toString());
                        epidoor = new Gson().toJson(map);
                        // 执行添加方法
                        UpdateAccredit(epidoor, code);
                    }
                } else {
                    // The both-permissions case, reached for any code other than 0, 1 or 2. Unlike
                    // the single cases, all four dates must parse and neither range may be
                    // reversed.
                    if ((ticketEnd != null && ticketBegin != null && !ticketEnd.before(ticketBegin)) && (doorEnd != null && doorBegin != null && !doorEnd.before(doorBegin))) {
                        String ticketPeriod = begin_date.getText().toString() + "~" + end_date.getText().toString();
                        String doorPeriod = begin_date1.getText().toString() + "~" + end_date1.getText().toString();

                        map.put("0x00000001", ticketPeriod);
                        map.put("0x00000002", doorPeriod);
                        epiTicket = new Gson().toJson(map);
                        // 执行添加方法
                        UpdateAccredit(epiTicket, code);
                    } else {

                        // One toast covers both a missing date and a start date later than the end
                        // date.
                        ToastUtil.showToast(AccreditDetailact.this, "请选择时间且开始时间不可以晚于截止时间");
                    }

                }
                break;
        }

    }
}
