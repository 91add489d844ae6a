/*
 * Lists the latest message of each chat from MsgDbHelper, each with an unread-count badge from
 * NewMsgDbHelper. The list reloads on resume, on every "ChatNewMsg" broadcast, and about one
 * second after a pull-to-refresh. A tap opens ChatActivity, joining the room first for group
 * chats. A long press deletes a chat's messages and unread records after confirmation. NetEvent
 * posts through EventBus toggle a network status bar. The network receiver and EventBus are
 * registered with the view and released in onDestroyView, while the new-message receiver lives
 * until onDestroy.
 */
package com.wp.jiajia.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wp.jiajia.activity.ChatActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.bean.NetEvent;
import com.wp.jiajia.dialog.RoundCornersImageView;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.service.NetReceiver;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.constant.ImgConfig;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.dao.NewMsgDbHelper;
import com.wp.jiajia.xmpp.expression.ExpressionUtil;
import com.wp.jiajia.xmpp.model.ChatItem;
import com.wp.jiajia.xmpp.util.StringUtil;
import com.wp.jiajia.xmpp.view.MyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SessionFragment extends BaseFragment implements
		MyListView.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private LinearLayout net_status_bar;
	private MyListView listView;
	/**
	 * Mirrors the adapter rows because onItemClick indexes this list. Each reload replaces it and
	 * the adapter contents together, so indexes stay in step.
	 */
	public List<ChatItem> lastMsgs = new ArrayList<ChatItem>();
	private MsgAdapter adapter;
	private NetReceiver mReceiver;
	private NewMsgReceiver newMsgReceiver;

	public static SessionFragment newInstance() {
		Bundle args = new Bundle();
		SessionFragment fragment = new SessionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_session, container, false);
		initView(contentView);
		initReceive();
		// Paired with the unregister in onDestroyView, so each view creation registers exactly
		// once.
		EventBus.getDefault().register(this); // 注册更新消息
		return contentView;
	}

	private void initReceive() {
		// 网络返回监听
		mReceiver = new NetReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Connectivity broadcasts go to NetReceiver; this fragment gets network state only through
		// NetEvent in onEventMainThread.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	private void initView(View contentView) {
		listView = (MyListView) contentView.findViewById(R.id.listView);
		net_status_bar = (LinearLayout) contentView.findViewById(R.id.net_status_bar);
		listView.setonRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		adapter = new MsgAdapter(MyApplication.getInstance());
		listView.setAdapter(adapter);
		if (newMsgReceiver == null) { // 界面重建时不再重复注册, onDestroy 注销
			newMsgReceiver = new NewMsgReceiver();
			getActivity().registerReceiver(newMsgReceiver, new IntentFilter("ChatNewMsg"));
		}

	}

	/**
	 * 加载历史聊天记录
	 */
	public void initData() {
		// Replaces lastMsgs and the adapter contents from the same query, so list positions and
		// indexes match.
		lastMsgs = MsgDbHelper.getInstance(getActivity()).getLastMsg();
		adapter.clear();
		adapter.addAll(lastMsgs);
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered; the exception is printed
		// and destruction continues.
		try {
			if (newMsgReceiver != null)
				getActivity().unregisterReceiver(newMsgReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Reloading on every resume means that returning from ChatActivity shows fresh last
		// messages and counts.
		initData();
		super.onResume();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 triggers work: it ends the refresh animation and reloads the rows.
			if (msg.what == 0) {
				listView.onRefreshComplete();
				lastMsgs = MsgDbHelper.getInstance(getActivity()).getLastMsg();
				adapter.clear();
				adapter.addAll(lastMsgs);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onRefresh() {
		// The one-second sleep runs on a worker thread; the reload then runs through the handler,
		// off that thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position sits one above the data index, so position 1 maps to lastMsgs index 0.
		ChatItem bean = lastMsgs.get(position - 1);
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChatActivity.class);
		intent.putExtra("chatName", bean.chatName);
		// Group chats (type 1) join the room under the stored account code before ChatActivity
		// starts.
		if(bean.chatType == 1){
			// 加入到组
			XmppConnection.getInstance().joinMultiUserChat(PreferencesUtils.getString(getActivity(), "accountCode"), bean.chatName, false);
		}
		intent.putExtra("chatNickName", bean.nickName);
		intent.putExtra("chatType", bean.chatType);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除聊天记录?")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the unread records, then the messages. The ChatNewMsg broadcast
						// is delivered after this click handler returns, so the NewMsgReceiver
						// reload sees both deletions.
						String chatName = adapter.getItem(position - 1).chatName;
						NewMsgDbHelper.getInstance(getActivity()).delNewMsg(chatName);
						MyApplication.getInstance().sendBroadcast(new Intent("ChatNewMsg"));
						MsgDbHelper.getInstance(getActivity()).delChatMsg(chatName);
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
		return true;
	}

	public class MsgAdapter extends ArrayAdapter<ChatItem>  {
		private Context cxt;
		private NewMsgDbHelper newMsgDbHelper;

		public MsgAdapter(Context cxt) {
			super(cxt, 0);
			this.cxt = cxt;
			newMsgDbHelper = NewMsgDbHelper.getInstance(cxt);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final ChatItem bean = getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(cxt).inflate(R.layout.row_msg, null);
				holder = new ViewHolder();
				holder.headImg= (RoundCornersImageView) convertView.findViewById(R.id.sess_headImg);
				holder.nickView = (TextView) convertView.findViewById(R.id.nickView);
				holder.msgView = (TextView) convertView.findViewById(R.id.msgView);
				holder.countView = (TextView) convertView.findViewById(R.id.countView);
				holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 消息部分
			if (bean.msg != null) {
				// Checks run in order and the first match wins, so a message with a saved image
				// path shows the image label even if it also contains "[/f0". A "[1]" marker is
				// stripped before text is shown.
				if (bean.msg.contains(Constract.SAVE_IMG_PATH)) {
					holder.msgView.setText("[图片]");
				} else if (bean.msg.contains(Constract.SAVE_SOUND_PATH)) {
					holder.msgView.setText("[语音]");
				} else if (bean.msg.contains("[/g0")) {
					holder.msgView.setText("[动画表情]");
				} else if (bean.msg.contains("[/f0")) {
					if(bean.msg.contains("[1]")){
						String msg = bean.msg.replace("[1]", "");
						holder.msgView.setText(ExpressionUtil.getText(cxt, StringUtil.Unicode2GBK(msg)));
					}else{
						holder.msgView.setText(ExpressionUtil.getText(cxt, StringUtil.Unicode2GBK(bean.msg)));
					}
				} else if (bean.msg.contains("[/a0")) {
					holder.msgView.setText("[位置]");
				} else if (bean.msg.contains("[/invite")) {
					holder.msgView.setText("预约消息");
				} else {
					if(bean.msg.contains("[1]")){
						String msg = bean.msg.replace("[1]", "");
						holder.msgView.setText(msg);
					}else{
						holder.msgView.setText(bean.msg);
					}
				}
			}
			// 昵称部分
			if (TextUtils.isEmpty(bean.nickName)) {
				holder.nickView.setText(bean.chatName);
			} else {
				holder.nickView.setText(bean.nickName);
			}
			// 未查看聊天记录的数目
			holder.countView.setVisibility(View.GONE);
			// 显示日期
            holder.dateView.setText(TimeUtil.getRecentTimeMM_dd_ss(bean.sendDate));
			// 判断消息类型(单人还是群)
			if (bean.chatType == 0) {
				// 单聊 + 好友
				ImgConfig.showHead(bean.chatName, holder.headImg);
			} else {
				// 群聊
				holder.headImg.setImageResource(R.drawable.group);
			}
			// The unread count is looked up by chat name: for example, 3 shows "3", and 0 leaves
			// the badge hidden.
			int count = newMsgDbHelper.getMsgCount(bean.chatName);
			if (count != 0) {
				holder.countView.setVisibility(View.VISIBLE);
				holder.countView.setText("" + count);
			}
			return convertView;
		}

	}

	static class ViewHolder {
		RoundCornersImageView headImg;
		TextView nickView;
		TextView msgView;
		TextView countView;
		TextView dateView;
	}

	/**
	 * Reloads on every ChatNewMsg broadcast, including the one sent after a deletion.
	 */
	private class NewMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}
	public void onEventMainThread(NetEvent event) {
		setNetState(event.isNet());
	}

	/**
	 * net_status_bar is null until initView runs, so events that arrive earlier change nothing.
	 * The bar is visible only while disconnected.
	 */
	public void setNetState(boolean isConnect) {
		if (net_status_bar != null) {
			net_status_bar.setVisibility(isConnect ? View.GONE : View.VISIBLE);
			if (isConnect)
				handler.sendEmptyMessage(1);
			else
				handler.sendEmptyMessage(2);
		}
	}
	/**
	 * Undoes the registrations made in onCreateView; newMsgReceiver survives view recreation and
	 * is released in onDestroy.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
