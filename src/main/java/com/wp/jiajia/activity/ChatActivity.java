/*
 * Chat screen for one XMPP conversation, one-to-one or group, that shows stored history and sends
 * text, expression names, images and recorded voice through the shared XmppConnection. onCreate
 * reads the conversation from the intent, registers one broadcast receiver and points the
 * connection at this conversation. It then builds the views and loads messages from MsgDbHelper. A
 * "ChatNewMsg" broadcast reloads the whole list, and pull-to-refresh puts older messages at its
 * front through the handler. A send that throws falls back to a Timer that tries again each second
 * until a send does not throw or nine ticks have run, and it skips sending while the static
 * isLeaving flag is set.
 */
package com.wp.jiajia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.ChatAdapter;
import com.wp.jiajia.adapter.MyGridAdapter;
import com.wp.jiajia.util.FileUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.dao.NewMsgDbHelper;
import com.wp.jiajia.xmpp.expression.ExpressionListener;
import com.wp.jiajia.xmpp.expression.ExpressionView;
import com.wp.jiajia.xmpp.model.ChatItem;
import com.wp.jiajia.xmpp.util.ImageUtil;
import com.wp.jiajia.xmpp.view.RecordButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, RecordButton.OnFinishedRecordListener, ExpressionListener, View.OnTouchListener {

    private Context context;

    private ImageView leftBtn, rightBtn, voiceBtn, chosePicBtn, takePicBtn, moreBtn;
    private Button sendBtn;
    private ListView listView;
    private LinearLayout headView, moreLayout, edicting_layout;
    private SmartRefreshLayout smartlayout;
    private TextView titleView;
    private EditText msgText;
    private RecordButton recordBtn;
    private ExpressionView expView;
    private ChatAdapter adapter;
    private String chatName;
    /**
     * Defaults to 0 when the extra is absent; the title-bar right button acts only for 0 and 1.
     */
    private int chatType; // 1是群聊
    /**
     * Static, so it is shared by every instance; a ChangeName broadcast overwrites it and the
     * title.
     */
    public static String chatnickname;
    private int color;

    private LinearLayout rootView;

    /**
     * Read by every retry timer. onCreate clears it and onDestroy sets it, so pending retries from
     * any chat screen stop sending once one is destroyed, until another is created.
     */
    public static boolean isLeaving = false;
    /**
     * When set elsewhere, the next onResume clears it and finishes this screen.
     */
    public static boolean isExit = false;

    /**
     * Replaced by the database list in initData. The handler then inserts older items at its
     * front, and the adapter is refilled from it both times.
     */
    private List<ChatItem> chatItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat);
        context = this;
        // Clears the shared flag so that retries started from this screen can send after an
        // earlier chat screen set it.
        isLeaving = false;
        chatName = getIntent().getStringExtra("chatName");
        chatnickname = getIntent().getStringExtra("chatNickName");
        chatType = getIntent().getIntExtra("chatType", 0);
        // 接收更名、新消息和离开群聊的广播
        mUpMessageReceiver = new UpMessageReceiver();
        // The same receiver is registered once per action, and UpMessageReceiver tells them apart.
        registerReceiver(mUpMessageReceiver, new IntentFilter("ChangeName"));
        registerReceiver(mUpMessageReceiver, new IntentFilter("ChatNewMsg"));
        registerReceiver(mUpMessageReceiver, new IntentFilter("LeaveRoom"));
        // Sets the connection's recipient, because the later sendMsg calls pass only content and
        // chatType.
        XmppConnection.getInstance().setRecevier(chatName, chatType);
        // initView must run first, because initData fills the adapter that it creates.
        initView();
        initData();
    }

    private UpMessageReceiver mUpMessageReceiver;

    private void initView() {
        leftBtn = (ImageView) findViewById(R.id.leftBtn);
        rightBtn = (ImageView) findViewById(R.id.rightBtn);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        voiceBtn = (ImageView) findViewById(R.id.voiceBtn);
        moreBtn = (ImageView) findViewById(R.id.moreBtn);
        takePicBtn = (ImageView) findViewById(R.id.takePicBtn);
        chosePicBtn = (ImageView) findViewById(R.id.chosePicBtn);
        edicting_layout = (LinearLayout) findViewById(R.id.edicting_layout);
        moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
        recordBtn = (RecordButton) findViewById(R.id.recordBtn);
        expView = (ExpressionView) findViewById(R.id.expView);
        msgText = (EditText) findViewById(R.id.msgText);
        titleView = (TextView) findViewById(R.id.titleView);
        listView = (ListView) findViewById(R.id.listView);
        smartlayout = (SmartRefreshLayout)findViewById(R.id.smartlayout);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
        takePicBtn.setOnClickListener(this);
        chosePicBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);

        msgText.setOnClickListener(this);
        msgText.setOnFocusChangeListener(this);
        msgText.addTextChangedListener(this);
        recordBtn.setOnFinishedRecordListener(this);
        expView.setGifListener(this);

        rootView.setOnTouchListener(this);
        listView.setOnTouchListener(this);



        smartlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Message 0 makes the handler load older history. The header is closed after 1000
                // ms and reported as not successful either way.
                handler.sendEmptyMessage(0);
                refreshLayout.finishRefresh(1000, false);
            }
        });

        titleView.setText(chatnickname);
        expView.setEditText(msgText);

        // The stored value, 0 by default, indexes MyGridAdapter.imgs, so it must lie inside that
        // array.
        color = PreferencesUtils.getInt(context, "backgroundcolor", 0);
        listView.setBackgroundResource(MyGridAdapter.imgs[color]);
        adapter = new ChatAdapter(getApplicationContext(), chatName);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, but false is returned for every key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.leftBtn:
                manager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            case R.id.rightBtn:
                manager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Type 0 opens SetSecondAct with page 5 and the user name, and type 1 opens SetAct
                // with position 6 and the group name. Other types do nothing.
                if (chatType == 0) {
                    Intent intent = new Intent(getApplicationContext(), SetSecondAct.class);
                    intent.putExtra("setsecond", 5);
                    intent.putExtra("username", chatName);
                    startActivity(intent);
                } else if (chatType == 1) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SetAct.class);
                    intent.putExtra("set_pos", 6);
                    intent.putExtra("groupname", chatName);
                    startActivity(intent);
                }
                break;
            case R.id.sendBtn:
                String content = msgText.getText().toString();
                // Empty text sends nothing. If sending throws, the same text goes to the retry
                // timer. The box is cleared either way, and the resulting afterTextChanged swaps
                // the send button back to the plus button.
                if (!content.isEmpty()) {
                    try {
                        XmppConnection.getInstance().sendMsg(content, chatType);
                    } catch (Exception e) {
                        autoSendIfFail(content);
                        e.printStackTrace();
                    }
                    msgText.requestFocus();
                    msgText.setSelected(true);
                    msgText.setText(null);
                }
                break;
            case R.id.chosePicBtn:
                Intent intent = new Intent();
                // Both picture buttons set the auto-send flag and use request code 3, which
                // onActivityResult matches. The type extra, 2 here and 1 for taking a picture,
                // picks the picker mode.
                CropImageActivity.isAutoSend = true;    //标记返回时自动发送图片
                intent.setClass(ChatActivity.this, PicSrcPickerActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 3);
                break;
            case R.id.takePicBtn:
                intent = new Intent();
                CropImageActivity.isAutoSend = true;
                intent.setClass(ChatActivity.this, PicSrcPickerActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 3);
                break;
            case R.id.moreBtn:
                // Opening the extra panel hides the keyboard and the expression panel, so only one
                // panel is visible.
                if (moreLayout.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    moreLayout.setVisibility(View.VISIBLE);
                    expView.setVisibility(View.GONE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.voiceBtn:
                // Toggles between the record button and the text box, swapping the icon to match
                // the input that can be switched to.
                if (recordBtn.getVisibility() == View.GONE) {
                    msgText.setVisibility(View.GONE);
                    recordBtn.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                    voiceBtn.setImageResource(R.drawable.icon_keyboard);
                } else {
                    // Switches back only while the text box is hidden.
                    if (msgText.getVisibility() == View.GONE) {
                        msgText.setVisibility(View.VISIBLE);
                        recordBtn.setVisibility(View.GONE);
                        voiceBtn.setImageResource(R.drawable.icon_voice);
                    }
                }
                break;
            case R.id.msgText:
                expView.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 发送出错时隔1s自动发送
     */
    public void autoSendIfFail(final String content) {
        ToastUtil.showToast(this, "发送中..");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                try {
                    count++;
                    if (!isLeaving) {
                        // Sets the recipient again before each attempt instead of relying on the
                        // value set in onCreate.
                        XmppConnection.getInstance().setRecevier(chatName, chatType);
                        XmppConnection.getInstance().sendMsg(content, chatType);
                        timer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (count > 8) {
                        ToastUtil.showToast(ChatActivity.this, "发送失败");
                        timer.cancel();
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * 发送出错时隔1s自动发送
     */
    public void autoSendIfFail(final int type, final String name, final String base64) {
        ToastUtil.showToast(this, "发送中..");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                try {
                    count++;
                    if (!isLeaving) {
                        XmppConnection.getInstance().setRecevier(chatName, chatType);
                        XmppConnection.getInstance().sendMsg(type, name, base64, chatType);
                        timer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (count > 8) {
                        ToastUtil.showToast(ChatActivity.this, "发送失败");
                        timer.cancel();
                    }
                }
            }
        }, 1000, 1000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only on the down event and returns false, so list scrolling and other touch
        // handling go on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            expView.setVisibility(View.GONE);
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager. HIDE_NOT_ALWAYS);
            }
        }
        return false;
    }

    /**
     * Reloads the whole conversation from the database, replacing chatItems and the adapter
     * contents. It then selects past the last row so the list shows the newest message.
     */
    public void initData() {
        chatItems = MsgDbHelper.getInstance(getApplicationContext()).getChatMsg(chatName);
        adapter.clear();
        adapter.addAll(chatItems);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() + 1);
    }

    /**
     * Created as a field during activity construction, so it binds to the main thread and may
     * touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    expView.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    // 加载更早的消息并插到列表前面
                    List<ChatItem> items = MsgDbHelper.getInstance(getApplicationContext())
                            .getChatMsgMore((listView.getCount() - 1), chatName);
                    // Putting each fetched item at index i keeps the batch in its own order ahead
                    // of the existing items: [c, d] with fetched [a, b] becomes [a, b, c, d].
                    for (int i = 0; i < items.size(); i++) {
                        chatItems.add(i, items.get(i));
                    }
                    // Unlike initData, this does not change the selection.
                    adapter.clear();
                    adapter.addAll(chatItems);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change of the text box, gained or lost, closes both panels.
        expView.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        moreLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = msgText.getText().toString();
        // Text present shows the send button in place of the plus button; empty text restores the
        // plus button.
        if (!TextUtils.isEmpty(content)) {  //这个判断是为了更替发送框和+号
            moreBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            moreBtn.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinishedRecord(String audioPath, int secs) {
        Logger.e(audioPath + "!!!!!!");
        // A recording is sent as type 3 with its file name and the file's base64 contents. The
        // same values are rebuilt for the retry, and a null path only shows the failure toast.
        if (audioPath != null) {
            try {
                XmppConnection.getInstance().sendMsg(3, FileUtils.getFileName(audioPath), ImageUtil.getBase64StringFromFile(audioPath), chatType);
            } catch (Exception e) {
                autoSendIfFail(3, FileUtils.getFileName(audioPath), ImageUtil.getBase64StringFromFile(audioPath));
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(this, "发送失败");
        }
    }

    @Override
    public void clickGif(String gifname) {
        try {
            // An expression name goes through the plain text send, the same path as typed text.
            XmppConnection.getInstance().sendMsg(gifname, chatType);
        } catch (Exception e) {
            autoSendIfFail(gifname);
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the flag is static, this stops retry timers started by any chat screen.
        isLeaving = true; // 离开聊天，停止重发
        if (MyApplication.getInstance() != null)
            unregisterReceiver(mUpMessageReceiver);
        MyApplication.getInstance().sendBroadcast(new Intent("Chatdown"));
        // Also clears this conversation's unread count.
        clearMsgCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isExit) {
            isExit = false;
            finish();
        }
    }

    private void clearMsgCount() {
        // Deletes this conversation's unread record, then broadcasts ChatNewMsg so listeners can
        // refresh their counts.
        NewMsgDbHelper.getInstance(getApplicationContext()).delNewMsg(chatName);
        MyApplication.getInstance().sendBroadcast(new Intent("ChatNewMsg"));
    }

    // 接收离开群聊、更名和新消息的广播
    public class UpMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // LeaveRoom closes the screen, ChangeName updates the title from the nickname extra,
            // and ChatNewMsg reloads the whole list from the database.
            if (intent.getAction().equals("LeaveRoom")) {// 离开群聊后退出这个ChatActivity
                finish();
            } else if (intent.getAction().equals("ChangeName")) {  //接收昵称更改的广播
                chatnickname = intent.getStringExtra("nickname");
                titleView.setText(chatnickname);
            } else if (intent.getAction().equals("ChatNewMsg")) {
                initData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 3 with RESULT_OK and data. Only the image name is checked
        // before it is sent as type 2 with the returned base64 string.
        if (RESULT_OK == resultCode && requestCode == 3) {
            if (data != null) {
                String imgName = data.getStringExtra("imgName");
                String base64String = data.getStringExtra("base64String");
                if (imgName != null) {
                    try {
                        XmppConnection.getInstance().sendMsg(2, imgName, base64String, chatType);
                    } catch (Exception e) {
                        autoSendIfFail(2, imgName, base64String);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
