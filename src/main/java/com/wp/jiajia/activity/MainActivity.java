package com.wp.jiajia.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.wp.jiajia.bean.NetEvent;
import com.wp.jiajia.bean.Rmuc;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.fragment.AboutFragment;
import com.wp.jiajia.fragment.ContactFragment;
import com.wp.jiajia.fragment.OneKeyFrament;
import com.wp.jiajia.fragment.ServiceFragment;
import com.wp.jiajia.fragment.SessionFragment;
import com.wp.jiajia.fragment.SetFragment;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.service.NetReceiver;
import com.wp.jiajia.util.Download;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.dao.NewMsgDbHelper;
import com.wp.jiajia.xmpp.util.XmppThread;
import com.wp.jiajia.xmpp.view.AddPopWindow;

import de.greenrobot.event.EventBus;

import me.yokeyword.fragmentation.SupportFragment;

import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.squirrel.LinphoneManager;
import org.linphone.squirrel.squirrelCallImpl;

/**
 * This activity hosts the five bottom tabs and starts XMPP, SIP and push registration. It also
 * receives unread, tab-switch and door-open broadcasts, and SIP state callbacks through the
 * base-class overrides.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener  {
    private static final String TAG = "MainActivity";
    //底部tab标签
    private RelativeLayout openlayout,contactlayout,chatlayout,servicelayout,setlayout;
    private ImageView rightBtn;
    public static String loginName; //登录的用户名
    private static String password; //登录的密码
    public static String accountCode; //登录的用户名
    public static boolean sip_login=false;//新的sip账号登陆成功标记

    //有无消息数
    private boolean isnetlogin=true;
    private TextView countView,countView1;
    private NewMsgReceiver newMsgReceiver;
    private Context context;
    private DateUtil dateUtil;
    private TextView titleView;
    private NetReceiver mReceiver;//网络状态监听类
    public static boolean xmppLogin=false;
    private Download downLoad;

    //定义几个fragment
    private SupportFragment[] mFragments = new SupportFragment[5];
    private long exitTime = 0;
    private HuaweiApiClient client;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        context=this;
        loginName=PreferencesUtils.getString(context,"uname"); //用户名
        password=PreferencesUtils.getString(context,"password");//密码
        accountCode=PreferencesUtils.getString(context,"accountCode");
        dateUtil=new DateUtil(context);



        Constract.USER_NAME = accountCode;
        Constract.PWD = password;

        // The credentials read above must be loaded before initView and xmppLogin, because both
        // use accountCode and password for SIP and XMPP.
        initView();
        initReceive();//检测网络

        //EventBus动态注册
        EventBus.getDefault().register(this);
        xmppLogin();//连接xmpp
        downLoad = new Download(this);

        downLoad.checkUpdate(MainActivity.this);


        // The brand check is exact and case-sensitive. client is only created on this branch, so
        // the HMS callbacks and getTokenAsyn only run when it is non-null. Other brands register
        // the stored push id instead.
        if (Build.BRAND.equals("HUAWEI")){
            // 创建华为移动服务client实例用以使用华为push服务
            client = new HuaweiApiClient.Builder(this)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            client.connect();
        }else {
            //进来之后就重新注册个推PushID
            TitleUtil.regist(PreferencesUtils.getString(context,"accountCode"), PreferencesUtils.getString(context,"mRegId"),"0");
        }

        //启动广播监听是否有新消息和新好友申请信息
        newMsgReceiver = new NewMsgReceiver();
        // One receiver is registered four times, once for each action. The single
        // unregisterReceiver in onDestroy removes all four registrations.
        registerReceiver(newMsgReceiver, new IntentFilter("ChatNewMsg"));
        registerReceiver(newMsgReceiver, new IntentFilter("FriendNewMsg"));
        registerReceiver(newMsgReceiver, new IntentFilter("Chatdown"));
        registerReceiver(newMsgReceiver, new IntentFilter("ScanActivity"));//扫描进来
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        squirrelCallImpl.instatnce().squirrelRefreshRegisters();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the activity comes to the foreground, so the SIP registrations
        // are refreshed each time.
        squirrelCallImpl.instatnce().squirrelRefreshRegisters();
    }

    /**
     * 获取Handler对象
     *
     * @return
     */
    public Handler getHandler() {
        return this.mHandler;
    }

    /**
     * Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    public void xmppLogin()//用xmpp解决获取好友信息和离线消息
    {

        // The flag is static and shared across instances. onDestroy resets it, so a new
        // MainActivity starts a fresh connection.
        if (!xmppLogin)
            new XmppThread(accountCode, password, loginName).execute();//异步连接
    }

    private void initView() {
        titleView=(TextView) findViewById(R.id.titleView);
        countView=(TextView) findViewById(R.id.countView);//会话消息显示
        countView1=(TextView) findViewById(R.id.countView1);//消息提醒
        rightBtn=(ImageView) findViewById(R.id.rightBtn);
        chatlayout=(RelativeLayout) findViewById(R.id.chatlayout);
        openlayout=(RelativeLayout) findViewById(R.id.openlayout);
        contactlayout=(RelativeLayout) findViewById(R.id.contactlayout);
        servicelayout=(RelativeLayout) findViewById(R.id.servicelayout);
        setlayout=(RelativeLayout) findViewById(R.id.setlayout);


        // A null result means a fresh start, so new fragments are created. Otherwise Fragmentation
        // has already restored them after recreation, and they are looked up again so that no
        // duplicates are added.
        SupportFragment firstFragment =  findFragment(OneKeyFrament.class);
        openlayout.setSelected(true);
        titleView.setText("\u5f00\u95e8");
        if(firstFragment ==null){
            // 创建新Fragment
            mFragments[0] = SessionFragment.newInstance();
            mFragments[1] = ContactFragment.newInstance();
            mFragments[2] = OneKeyFrament.newInstance();
            mFragments[3] = ServiceFragment.newInstance();
            mFragments[4] = SetFragment.newInstance();

        }else{
            // 这里注意重新赋值,Fragmentation特性决定的
            mFragments[0] = findFragment(SessionFragment.class);
            mFragments[1] = findFragment(ContactFragment.class);
            mFragments[2] = findFragment(OneKeyFrament.class);
            mFragments[3] = findFragment(ServiceFragment.class);
            mFragments[4] = findFragment(SetFragment.class);
        }
        // 加载到Activity内
        loadMultipleRootFragment(R.id.id_content, 2, mFragments[0], mFragments[1],mFragments[2], mFragments[3], mFragments[4]);

        chatlayout.setOnClickListener(this);
        openlayout.setOnClickListener(this);
        contactlayout.setOnClickListener(this);
        servicelayout.setOnClickListener(this);
        setlayout.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        // SIP registration is only attempted if the network is up at creation. The result arrives
        // through RegStateUpdata.
        if(NetUtils.isNetworkConnected(context)) //进来之后注册sip账号，调用sip呼叫方法
        {
            LinphoneManager.instance.register(accountCode, password);
        }

        if(Constract.UUID!="")
            squirrelCallImpl.instatnce().squirrelSetInstanceUUID(Constract.UUID);
        else{
            Constract.UUID=squirrelCallImpl.instatnce().squirrelGetInstanceUUID();
        }

    }


    /**
     * The index matches the mFragments order: 0 session, 1 contacts, 2 door opening, 3 service, 4
     * settings. Any other value only clears every tab selection and leaves the content unchanged.
     */
    private void switchFragment(int index) {
        chatlayout.setSelected(false);
        contactlayout.setSelected(false);
        openlayout.setSelected(false);
        servicelayout.setSelected(false);
        setlayout.setSelected(false);

        switch (index) {
            case 0:
                loadMultipleRootFragment(R.id.id_content, 0, mFragments); // 显示已加载的根Fragment
                titleView.setText("\u4f1a\u8bdd");
                chatlayout.setSelected(true);
                break;
            case 1:
                loadMultipleRootFragment(R.id.id_content, 1, mFragments);
                titleView.setText("\u901a\u8baf\u5f55");
                contactlayout.setSelected(true);
                break;
            case 2:
                loadMultipleRootFragment(R.id.id_content, 2, mFragments);
                openlayout.setSelected(true);
                titleView.setText("\u5f00\u95e8");
                break;
            case 3:
                loadMultipleRootFragment(R.id.id_content, 3, mFragments);
                servicelayout.setSelected(true);
                titleView.setText("\u670d\u52a1");
                break;
            case 4:
                loadMultipleRootFragment(R.id.id_content, 4, mFragments);
                setlayout.setSelected(true);
                titleView.setText("\u8bbe\u7f6e");
                break;
        }

    }


    @Override
    public void onConnected() {
        Log.e(TAG, "HuaweiApiClient \u8fde\u63a5\u6210\u529f");
        //连接成功后就可以使用华为push服务，比如获取token等
        getTokenAsyn();
    }
    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "HuaweiApiClient \u8fde\u63a5\u65ad\u5f00");
        // Reconnect only while the activity is alive, so a destroyed activity does not reopen the
        // HMS connection.
        if(!isDestroyed()&&!isFinishing()){
            client.connect();
        }
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "HuaweiApiClient"+"\u8fde\u63a5\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a"+connectionResult.getErrorCode());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) { //点击返回按钮退出程序
            // Double press to exit: the first press shows a toast and records the time, and a
            // second press within 2000 ms exits. Since exitTime starts at 0, the very first press
            // always only shows the toast. For example, presses at 10000 and 11500 exit (1500 ≤
            // 2000), while a second press at 12500 shows the toast again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showToast(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f");
                exitTime = System.currentTimeMillis();
            } else {
                squirrelCallImpl.instatnce().Exit(accountCode); //退出sip账号
                AboutFragment.logout();//退出推送账号

                // The Linphone service must be shut down before the static instance is cleared.
                // Once it is null, any later LinphoneManager.instance call fails until something
                // assigns it again.
                LinphoneManager.instance.exitLinponeService();
                LinphoneManager.instance=null;
                MyApplication.getInstance().removeALLActivity();
                finish();
            }
        }
        return false;
    }

    /*
             * 注册网络检测类
             * */
    private void initReceive() {
        // 创建BroadcastReceiver
        mReceiver = new NetReceiver();
        // 创建IntentFilter
        IntentFilter filter = new IntentFilter();
        // 指定BroadcastReceiver监听的Action
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册BroadcastReceiver
        registerReceiver(mReceiver, filter);
    }
    /**
     * 实时关注网络状况
     *
     * @param event
     */
    public void onEventMainThread(NetEvent event) { //接收网络情况
        setNetState(event.isNet()); //更新网络状态
    }
    /**
     * 设置网络状态并重连或断开xmpp
     *
     * @param isnet
     */
    public void setNetState(boolean isnet) {
        if (isnet) { // 有网络
            // Reconnect only on the change from offline to online. isnetlogin starts true, so an
            // "online" event at startup does not reconnect a connection that xmppLogin is already
            // opening. Every "offline" event closes the connection.
            if (!isnetlogin) {
                isnetlogin = true;
                XmppConnection.getInstance().reconnect();//重新连接
            }
        } else {// 无网络
            isnetlogin = false;
            XmppConnection.getInstance().closeConnection();//关闭连接
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.chatlayout: // 消息
                switchFragment(0);
                break;
            case R.id.contactlayout: // 联系人
                switchFragment(1);
                break;

            case R.id.openlayout: // 开门
                switchFragment(2);
                break;

            case R.id.servicelayout: // 服务
                switchFragment(3);
                break;

            case R.id.setlayout: // 设置
                switchFragment(4);
                break;

            case R.id.rightBtn:
                //显示弹出菜单按钮点击
                AddPopWindow addPopWindow=new AddPopWindow(this);
                addPopWindow.showPopupWindow(rightBtn);
                break;

            default:
                break;
        }
    }

    /**
     * 更新聊天会话未读消息数
     */
    public void updateSessionCount() {
        int count = NewMsgDbHelper.getInstance(getApplicationContext()).getMsgCount();
        // A zero or negative count hides the badge, and any positive count shows it.
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(count + "");
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新好友通知未读消息数
     */
    public void updateNewFriendCount() {
        int count = NewMsgDbHelper.getInstance(getApplicationContext()).getMsgCount("0");
        Log.e("MainActivity","count:" + count);
        if (count > 0) {
            countView1.setVisibility(View.VISIBLE);
            countView1.setText(count + "");
        } else {
            countView1.setVisibility(View.GONE);
        }
    }
    /**
     * 消息提示接口
     */
    private class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ChatNewMsg")){
                updateSessionCount();
            }else if(intent.getAction().equals("FriendNewMsg")){
                updateNewFriendCount();
            }else if(intent.getAction().equals("Chatdown")){
               switchFragment(0);
            }else if(intent.getAction().equals("ScanActivity")){
                ToastUtil.Toast(MainActivity.this,"\u5f00\u95e8\u6210\u529f");
            }
        }
    }

    //注册sip账号的回调函数
    @Override
    public void RegStateUpdata(String username,String state,int errorCode) {

        // Every error code other than registration failure counts as a successful SIP login.
        if(errorCode==Constract.squirrelRegistrationFailed){ //失败
            sip_login=false;
            if(!NetUtils.isNetworkConnected(context)){
                sip_login=false;
            }
        }else{
            sip_login=true;
        }
    }
    //事件反馈回调函数
    @Override
    public void MsgStateUpdata(String username,String msg,int msgCode,long taskId) {

        try {
            // Only arrived messages are parsed. A JSONException, including a missing "cmd" key, is
            // caught, and the delivery checks below still run.
            if(msg!=null&&msgCode==Constract.squirrelMessageArrived)
            {
                JSONObject jsonObject=new JSONObject(msg);

                String cmdCode=jsonObject.getString("cmd");
                if(cmdCode.equals("pushmsg")){//平台消息
                    Rmuc rmuc=new Gson().fromJson(msg,Rmuc.class);
                    if (rmuc!=null){
                        Rmuc.Content content=rmuc.getParam().getContent();
                        // Keep the part before '@' as the room name, for example
                        // "room1@conference" → "room1".
                        String roomName=content.getRoomjid().split("@")[0];
                        String roomsubject=content.getRoomsubject();

                        // Type "1" joins the room and stores it as a friend entry. Any other type
                        // deletes the room's local chat and unread records.
                        if(rmuc.getParam().getMsgtype().equals("1")){//加群
                            XmppConnection.getInstance().joinMultiUserChat(accountCode+"@"+Constract.IM_HOST, content.getRoomjid().split("@")[0], false);//加群

                            //保存到本地数据库中
                            ContentValues values=new ContentValues();
                            values.put("loginname",loginName);
                            values.put("username",roomName);
                            values.put("nickName", roomsubject);
                            values.put("userHead", roomName+"png");
                            values.put("frienType", RosterPacket.ItemType.from.toString());
                            dateUtil.insert("friend_db", values);
                        }else{//删除该群组
                            MsgDbHelper.getInstance(MyApplication.getInstance()).delChatMsg(roomName);
                            NewMsgDbHelper.getInstance(MyApplication.getInstance()).delNewMsg(roomName);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if(msgCode==Constract.squirrelMessageDelivered&&taskId==222){
            ToastUtil.Toast(this,"\u5f00\u95e8\u6210\u529f");
        }else if(msgCode==Constract.squirrelMessageNotDelivered&&taskId==222){
            ToastUtil.showToast(this,"\u5f00\u95e8\u5931\u8d25");
        }
    }

    @Override
    protected void onDestroy() {
        if(newMsgReceiver!=null){
            unregisterReceiver(newMsgReceiver);
        }
        // mReceiver is always registered in onCreate, so it is unregistered without a null check.
        unregisterReceiver(mReceiver);
        downLoad=null;
        // Clear the static flag so the next MainActivity instance logs in to XMPP again.
        xmppLogin=false;
        XmppConnection.getInstance().closeConnection();
        EventBus.getDefault().unregister(this);//注销EventBus动态注册
        super.onDestroy();
    }

    /**
     * asyn get push token
     * 主动异步获取新token
     */
    private void getTokenAsyn(){
        // This is reached from onConnected. If the client has dropped meanwhile, connect again and
        // return, because the next onConnected calls this method again.
        if(!client.isConnected()){
            Log.e(TAG, "\u83b7\u53d6token\u5931\u8d25\uff0c\u539f\u56e0\uff1aHuaweiApiClient\u672a\u8fde\u63a5");
            client.connect();
            return;
        }
        Log.e(TAG,"\u5f02\u6b65\u63a5\u53e3\u83b7\u53d6push token");
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
            }
        });
    }

}
