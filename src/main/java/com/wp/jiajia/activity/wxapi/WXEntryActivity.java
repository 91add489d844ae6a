/*
 * Builds a visitor invitation and sends it by WeChat share, in-app chat or SMS. On start it
 * fetches the building's gate codes into listdoors, shows a random invite code and lets the user
 * pick an end date into timeend. Each send path first checks that timeend is not empty. It then
 * combines listdoors, the code and that date at 23:59:59 into a door payload through
 * Invite.getInvite and passes it to LinphoneManager.scanopendoor. WeChat results come back through
 * handleIntent into onResp. Delivery state for task id 444 comes back through MsgStateUpdata,
 * which closes the screen.
 */
package com.wp.jiajia.activity.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wp.jiajia.activity.AccessActivity;
import com.wp.jiajia.activity.BaseActivity;
import com.wp.jiajia.activity.FriendlistActivity;
import com.wp.jiajia.activity.PhoneAdressActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.bean.Invite;
import com.wp.jiajia.dialog.DateSelector;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.ContactVo;
import com.wp.jiajia.model.Gate;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.CheckUtil;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.model.ChatItem;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.linphone.mediastream.Log;
import org.linphone.squirrel.LinphoneManager;

/**
 * Implements IWXAPIEventHandler so the WeChat SDK can call onReq and onResp, and
 * View.OnClickListener for the date field and the three send buttons.
 */
public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler, View.OnClickListener {

    // APP_ID 替换为你的应用从官方网站申请到的合法appID
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private Button invite_wx, invite_ly, invite_sms;
    private TextView invite_door, invite_code, timeend;
    private Context context;
    private int mScreenWidth;
    /**
     * Phone number returned by the contact picker (request code 1); it is passed to sendSMS.
     */
    private String phone;
    /**
     * Gate codes of the current building; getHouseid returns this same list object at once and
     * appends to it only when the response arrives, so an invite built before then carries fewer
     * codes.
     */
    private List<String> listdoors = new ArrayList<String>();
    private List<ChatItem> chatItems = new ArrayList<ChatItem>();
    private DateSelector dateSelector;
    private TitleUtil titleUtil;

    /**
     * SMS endpoint on the server host at port 9090; sendSMS posts its signed parameters here.
     */
    String SEND_MSG = "http://"+Constract.SERVER_HOST+":9090/plugins/mass/smsSend?";
    // IWXAPI 是第三方app和微信通信的openapi接口

    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);
        titleUtil = new TitleUtil(this);
        titleUtil.title("访客预约");
        // context is set before getHouseid because that method reads the token from preferences
        // through it.
        context = getBaseContext();
        listdoors = getHouseid();
        initView();

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);

        // 将该app注册到微信
        mWxApi.registerApp(WECHAT_APP_ID);
        // Dispatches to onReq or onResp when the launching intent carries a WeChat result; mWxApi
        // must already be created and registered at this point.
        mWxApi.handleIntent(this.getIntent(), this);
    }

    private void initView(){
        invite_door = (TextView) findViewById(R.id.invite_door);
        timeend = (TextView) findViewById(R.id.timeend);
        invite_code = (TextView) findViewById(R.id.invite_code);
        invite_wx = (Button) findViewById(R.id.invite_wx);
        invite_ly = (Button) findViewById(R.id.invite_ly);
        invite_sms = (Button) findViewById(R.id.invite_sms);
        // Door name comes from the launching intent's "door" extra; onResp later overwrites it
        // with AccessActivity.door on cancel.
        invite_door.setText(getIntent().getStringExtra("door"));
        invite_code.setText(CheckUtil.random());
        timeend.setOnClickListener(this);
        invite_ly.setOnClickListener(this);
        invite_wx.setOnClickListener(this);
        invite_sms.setOnClickListener(this);
    }

    /**
     * Turns a yyyy-MM-dd string into the yyyy年MM月dd日 form for the share URL; a null input returns
     * null without parsing.
     */
    private String getDate(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy年MM月dd日");
        String time = null;
        if (date != null) {
            Date n_date = null;
            try {
                n_date = df.parse(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            time = df2.format(n_date);
        }
        return time;
    }
    /**
     * 微信分享实现
     */
    private void wechatShare(int flag) {
        // The URL carries the address (project name joined directly to the door), attendanceTime
        // as the reformatted end date, publishTime as today's date from getNextDate(1), and the
        // invite code.
        WXWebpageObject webpage = new WXWebpageObject();
        // 这里将用户引导到我们的Web页面
        webpage.webpageUrl = "http://"+Constract.SERVER_HOST+":9090/plugins/mass/show?address="+AccessActivity.projectname+ AccessActivity.door+"&attendanceTime="+getDate(toStr(timeend))+"&publishTime="+getNextDate(1)+"&code="+toStr(invite_code);
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "论道";
        msg.description = AccessActivity.projectname+AccessActivity.door+"\n"+"切口："+toStr(invite_code)+"\n"+"日期："+toStr(timeend);
        // 这里替换一张自己工程里的图片资源
        Drawable d = getResources().getDrawable(
                R.drawable.img_login_logo);
        // The cast holds only while img_login_logo resolves to a BitmapDrawable; the bitmap
        // becomes the share card thumbnail.
        Bitmap bmp = ((BitmapDrawable) d).getBitmap();
        msg.setThumbImage(bmp);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current milliseconds serve as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // transaction字段用于唯一标识一个请求
        req.message = msg;
        // A flag of 0 shares into a chat session; any other value posts to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        mWxApi.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, such as the "door" extra, see
        // the newest intent.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {

    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // Every response is logged before the switch; ERR_COMM, ERR_AUTH_DENIED and ERR_UNSUPPORT
        // take no further action.
        Log.e("错误号："+resp.errCode+"；信息："+resp.errStr);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only a successful share closes the activity here.
                setTitle("分享成功");
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                invite_door.setText(AccessActivity.door);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // unauthorized
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                // 不支持错误（发送消息时微信不支持该类型时可能出现）
                break;
        }
    }

    /**
     * Posts a signed gate-list request for AccessActivity.buildingid. The sign is the upper-cased
     * MD5 of the JSON of assets, "&", the timestamp, "&", then the token followed by the salt
     * string. The method returns listdoors before the response arrives; onSuccess appends each
     * gate code, so repeated successes would add the codes again.
     */
    private List<String> getHouseid() {
        String timetamp = Long.toString(System.currentTimeMillis());
        Assets assets = new Assets();
        assets.setBuildingId(AccessActivity.buildingid);
        ParceSend<Assets> send = new ParceSend<Assets>();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        send.setData(assets);
        send.setSign(Decodeutils.MD5(new String(gson.toJson(assets) + "&"
                + timetamp + "&" +
                PreferencesUtils.getString(context, "token")
                + "YOUR_SIGN_SALT")).toUpperCase());
        send.setTimestamp(timetamp);
        send.setToken(PreferencesUtils.getString(context, "token"));
        HttpRequest.post(Constract.MAIN + "/gating/gatingList",
                RequestParams.getParams(send),
                new BaseHttpRequestCallback<Packet>() {
                    @Override
                    public void onSuccess(ParceRec r) {
                        super.onSuccess(r);
                        Gson gson = new Gson();
                        // r.getData() is untyped, so it is written back to JSON and re-read with a
                        // TypeToken to obtain a List of Gate.
                        Type type = new TypeToken<ArrayList<Gate>>() {
                        }.getType();
                        List<Gate> gates = gson.fromJson(gson.toJson(r.getData()), type);
                        for (Gate gt : gates) {
                            listdoors.add(gt.getGatingCode());
                        }
                    }

                    @Override
                    public void onResponse(int code) {
                        super.onResponse(code);
                        getHouseid();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                    }
                });
        return listdoors;
    }

    /**
     * Signs a ContactVo (target mobile and text) the same way getHouseid signs assets and posts it
     * to SEND_MSG. On success it sends the door payload with task id 444, so the outcome is
     * reported through MsgStateUpdata. It returns listdoors unchanged.
     */
    private List<String> sendSMS(final String phone, final String message) {
        final String timetamp = Long.toString(System.currentTimeMillis());
        final ContactVo vo = new ContactVo();
        vo.setDestMobiles(phone);
        vo.setContent(message);
        ParceSend<ContactVo> send = new ParceSend<ContactVo>();
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        send.setData(vo);
        send.setSign(Decodeutils.MD5(new String(gson.toJson(vo) + "&"
                + timetamp + "&" +
                PreferencesUtils.getString(context, "token")
                + "YOUR_SIGN_SALT")).toUpperCase());
        send.setTimestamp(timetamp);
        send.setToken(PreferencesUtils.getString(context, "token"));
        HttpRequest.post(SEND_MSG,
                RequestParams.getParams(send),
                new BaseHttpRequestCallback<Packet>() {
                    @Override
                    public void onSuccess(Packet p) {
                        super.onSuccess(p);
                        // The payload is built when the response arrives, so it uses the code and
                        // date shown at that moment.
                        String open = Invite.getInvite(listdoors, toStr(invite_code),
                                toStr(timeend)+"  23:59:59",AccessActivity.buildingid);
                        LinphoneManager.instance.scanopendoor("appsetsharepwd",open,444);
                    }

                    @Override
                    public void onResponse(int code) {
                        super.onResponse(code);
                        sendSMS(phone,message);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                    }
                });
        return listdoors;
    }


    /**
     * Adds one day to now by setting DAY_OF_MONTH to day+1. The lenient Calendar rolls day 32 over
     * into the first of the next month. The result, formatted as yyyy-MM-dd HH:mm, is the earliest
     * date the DateSelector offers.
     */
    public String getTomorrow(){
        Calendar calendar = Calendar.getInstance();
        long curTime = System.currentTimeMillis();
        Date date = new Date(curTime);
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_wx:
                // An empty end date blocks every send path with the same toast.
                if (!toStr(timeend).equals("")) {
                    String open = Invite.getInvite(listdoors, toStr(invite_code),
                            toStr(timeend)+"  23:59:59",AccessActivity.buildingid);
                    // Task id 666 is not one that MsgStateUpdata reacts to, so no delivery toast
                    // follows on this path.
                    LinphoneManager.instance.scanopendoor("appsetsharepwd",open,666);
                    // finish() only schedules the close, so the WeChat check and share below still
                    // run in this call.
                    finish();
                    if(mWxApi.isWXAppInstalled()) {
                        wechatShare(0);
                    }else{
                        ToastUtil.showToast(this, "手机未安装微信，请先安装应用");
                    }
                }else{
                    ToastUtil.showToast(this,"请选择有效日期");
                }
                break;
            case R.id.timeend:
                // The selector writes the chosen string straight into timeend, bounded by tomorrow
                // and Constract.EndTime.
                dateSelector = new DateSelector(WXEntryActivity.this, new DateSelector.ResultHandler() {
                    @Override
                    public void handle(String s) {
                        timeend.setText(s);
                    }
                }, getTomorrow(), Constract.EndTime);
                dateSelector.show();
                break;
            case R.id.invite_ly:
                if (!toStr(timeend).equals("")) {
                    Intent intent = new Intent(WXEntryActivity.this, FriendlistActivity.class);
                    // Request code 0 is handled in onActivityResult as a list of chat recipients.
                    startActivityForResult(intent, 0);
                }else{
                    ToastUtil.showToast(this,"请选择有效日期");
                }
                break;
            case R.id.invite_sms:
                if (!toStr(timeend).equals("")) {
                    Intent intent = new Intent(WXEntryActivity.this, PhoneAdressActivity.class);
                    // Request code 1 is handled in onActivityResult as a single phone number for
                    // SMS.
                    startActivityForResult(intent, 1);
                }else{
                    ToastUtil.showToast(this,"请选择有效日期");
                }
                break;
        }
    }
    /**
     * Offsets today by day-1 days, so getNextDate(1) gives today and getNextDate(2) gives
     * tomorrow, in yyyy年MM月dd日 form.
     */
    private String getNextDate(int day) {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int cday = day - 1;
        c.add(Calendar.DAY_OF_MONTH, cday);
        Date s = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String end = sdf.format(s);
        return end;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 returns chat names and code 1 a phone number; any other request code is ignored.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    ArrayList<String> names = data.getStringArrayListExtra("name");
                    // Each selected friend gets the chat text and its own door payload with task
                    // 444. A failure in the chat send is printed, and the payload is still sent
                    // for that friend.
                    for (int i = 0; i < names.size(); i++) {
                        String msg = names.get(i);
                        try {
                            XmppConnection.getInstance().setRecevier(msg, 0);
                            XmppConnection.getInstance().sendMsg("论道"+"\n"+AccessActivity.projectname+toStr(invite_door)+"\n"+"日期："+toStr(timeend)+"\n"+"切口："+toStr(invite_code), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String open = Invite.getInvite(listdoors, toStr(invite_code),
                                toStr(timeend)+"  23:59:59",AccessActivity.buildingid);
                        LinphoneManager.instance.scanopendoor("appsetsharepwd",open,444);
                    }
                }else{
                    // A null result, for example when the picker is left without a selection, only
                    // shows a toast.
                    ToastUtil.showToast(this,"选择好友为空！！");
                }
                break;
            case 1:
                if (data != null) {
                    // With a null result for code 1 nothing is sent and phone keeps its previous
                    // value.
                    phone = data.getStringExtra("phone");
                    String msg = "论道"+"\n"+AccessActivity.projectname+toStr(invite_door)+"\n"+"日期："+toStr(timeend)+"\n"+"切口："+toStr(invite_code);
                    sendSMS(phone,msg);
                }
                break;
        }
    }

    @Override
    public void MsgStateUpdata(String userName, String content, int state, long taskId) {
        if(state==Constract.squirrelMessageDelivered && taskId==444) {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    ToastUtil.Toast(WXEntryActivity.this,"邀请成功");
                    finish();
                }
            };
            // The 500 ms delay runs the toast and the finish() call on the handler's thread after
            // this callback returns.
            handler.postDelayed(r, 500);
        }else if(state==Constract.squirrelMessageNotDelivered && taskId==444){
            ToastUtil.showToast(this,"邀请失败");
            finish();
        }
    }
}
