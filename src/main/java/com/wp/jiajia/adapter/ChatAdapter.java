/*
 * Renders a chat conversation of ChatItem entries, picking one of two row layouts by direction and
 * then choosing the content by looking for markers in the message text: a path under
 * Constract.PATH becomes an image thumbnail or a voice clip, "[/f0" becomes expression text,
 * "[/pay" becomes a fixed image, and anything else is plain text. Long pressing a message opens a
 * popup to forward it to a friend list or copy it to the clipboard. Voice rows read the clip
 * duration once with a throwaway MediaPlayer, while playback goes through one voicePlayer shared
 * by all rows and drives a frame animation with a CountDownTimer.
 */
package com.wp.jiajia.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.wp.jiajia.activity.FriendlistActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.SetSecondAct;
import com.wp.jiajia.activity.ShowPicActivitiy;
import com.wp.jiajia.dialog.RoundCornersImageView;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.ui.Web;
import com.wp.jiajia.util.FileUtils;
import com.wp.jiajia.util.PopupWindowUtil;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.xmpp.constant.ImgConfig;
import com.wp.jiajia.xmpp.expression.ExpressionUtil;
import com.wp.jiajia.xmpp.gifview.GifView;
import com.wp.jiajia.xmpp.model.ChatItem;
import com.wp.jiajia.xmpp.util.ImageUtil;
import com.wp.jiajia.xmpp.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

public class ChatAdapter extends ArrayAdapter<ChatItem> {
	/**
	 * Values of ChatItem.inOrOut and of the view types returned by getItemViewType.
	 */
	public interface MsgType {
		/** 聊天消息 **/
		int MSG_OUT = 0;
		int MSG_IN = 1;
	}

	private Context cxt;
	private int size;
	private String accountCode;
	MediaPlayer voicePlayer;
	private PopupWindow mPopupWindow;

	/**
	 * The account code and text size are read from preferences once here; the size is applied to
	 * every message view.
	 */
	public ChatAdapter(Context cxt, String chatName) {
		super(cxt,0);
		this.cxt = cxt;
		accountCode = PreferencesUtils.getString(cxt, "accountCode");
		size = PreferencesUtils.getInt(cxt, "textsize");
	}

	@Override
	public int getItemViewType(int position) {
		ChatItem item = getItem(position);
		// inOrOut 1 maps to type 0, which getView inflates as row_chat_mine; inOrOut 0 maps to
		// type 1, inflated as row_chat.
		return item.inOrOut == MsgType.MSG_IN ? MsgType.MSG_OUT
				: MsgType.MSG_IN;
	}

	static class ViewHolder {
		RoundCornersImageView head;
		TextView nameView;
		TextView timeView;
		TextView msgView;
		GifView gif;
		ImageView img;
		ImageView gifImg;
		ImageView voice;
		LinearLayout voiceView;
		TextView soundDuration;
	}

	/**
	 * Four animation frames per side; playSound uses resTo when inOrOut is 1 and resFrom
	 * otherwise.
	 */
	private static int[] resTo = { R.drawable.voiceto0, R.drawable.voiceto1, R.drawable.voiceto2,
			R.drawable.voiceto3 };

	private static int[] resFrom = { R.drawable.voicefrom0, R.drawable.voicefrom1,
			R.drawable.voicefrom2, R.drawable.voicefrom3 };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatItem item = getItem(position);
		int msgType = getItemViewType(position);

		ViewHolder holder;
		if (convertView == null) {
			if (msgType == MsgType.MSG_OUT) {
				convertView = LayoutInflater.from(cxt).inflate(
						R.layout.row_chat_mine, null);
			} else {
				convertView = LayoutInflater.from(cxt).inflate(
						R.layout.row_chat, null);
			}
			holder = new ViewHolder();

			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.msgView = (TextView) convertView.findViewById(R.id.msgView);
			holder.head = (RoundCornersImageView) convertView
					.findViewById(R.id.headImg);
			holder.img = (ImageView) convertView.findViewById(R.id.imgView);
			holder.voice = (ImageView) convertView
					.findViewById(R.id.voiceImage);
			holder.voiceView = (LinearLayout) convertView
					.findViewById(R.id.voiceView);
			holder.soundDuration = (TextView) convertView
					.findViewById(R.id.soundView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may hold what a different kind of message hid or showed, so the
			// default text row visibility is restored before the content is chosen.
			holder.timeView.setVisibility(View.VISIBLE);
			holder.msgView.setVisibility(View.VISIBLE);
			holder.head.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
			holder.voiceView.setVisibility(View.GONE);
			holder.soundDuration.setVisibility(View.GONE);
		}
		holder.msgView.setTextSize(size);
		// For inOrOut 0 the head shows the sender and opens their profile on tap; otherwise it
		// shows this account's head.
		if (item.inOrOut == 0) {
			ImgConfig.showHead(item.username, holder.head);
			holder.head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(cxt, SetSecondAct.class);
					intent.putExtra("setsecond", 5);
					intent.putExtra("username", item.username);
					cxt.startActivity(intent);
				}
			});
		} else {
			ImgConfig.showHead(accountCode, holder.head);
		}
		ChatItem preItem = null;
		if (position != 0)
			preItem = getItem(position - 1);
		// The time header is hidden only when the previous item's sendDate is exactly the same
		// string; position 0 always shows it.
		if (preItem != null && preItem.sendDate.equals(item.sendDate)) {
			holder.timeView.setVisibility(View.GONE);
		} else {
			holder.timeView
					.setText(TimeUtil.getRecentTimeMM_dd_ss(item.sendDate));
		}

		// File messages hide the text view; FileUtils.getType 0 shows a thumbnail and 1 a voice
		// clip, while other types show neither.
		if ((item.msg != null) && (item.msg.contains(Constract.PATH))) {
			String path = item.msg;
			File file = new File(path);

			holder.msgView.setVisibility(View.GONE);
			int type = FileUtils.getType(path);
			if (type == 0) {

				showImg(holder.img, path);
			} else if (type == 1) {
				playSound(path, holder.soundDuration, holder.voiceView,
						holder.voice, item.inOrOut == MsgType.MSG_IN);
			}
		} else if (item.msg != null && item.msg.contains("[/f0")) {
			// The "[1]" marker is stripped before display in both the expression branch and the
			// plain-text branch.
			if (item.msg.contains("[1]")) {
				String text = item.msg.replace("[1]", "");
				holder.msgView.setText(ExpressionUtil.getText(cxt,
						StringUtil.Unicode2GBK(text)));
			} else{
				holder.msgView.setText(ExpressionUtil.getText(cxt,
						StringUtil.Unicode2GBK(item.msg)));
			}
		} else if (item.msg != null && item.msg.contains("[/pay")) {
			holder.msgView.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setImageBitmap(ImageUtil.resourceToBitmap(cxt,
					R.drawable.payforanother_left));
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else{
			if(item.msg != null && item.msg.contains("[1]")){
				String text = item.msg.replace("[1]", "");
				holder.msgView.setText(text);
			}else
			holder.msgView.setText(item.msg);
		}
		
		holder.img.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showPopupWindow(v,item.msg);
				// Returning false leaves the long press unconsumed, so the view's click listener
				// can still run when the finger lifts.
				return false;
			}
		});
		holder.msgView.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				showPopupWindow(v,item.msg);
				return false;
			}
		});
		holder.msgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = ((TextView) v).getText().toString();
				Logger.e(url);
				// The whole text of the message is used as the URL, not only the link part.
				if (url.contains("http://") || url.contains("https://")) {
					Intent intent = new Intent(cxt, Web.class);
					intent.putExtra("url", url);
					intent.putExtra("msgint", 1);
					// The new-task flag lets the start work when cxt is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					cxt.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private void showImg(ImageView iv, final String picPath) {
		iv.setVisibility(View.VISIBLE);

		iv.setImageBitmap(ImageUtil.createImageThumbnail(picPath, 120 * 1000));
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("picPath", picPath);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(cxt, ShowPicActivitiy.class);
				cxt.startActivity(intent);
			}
		});
	}

	/**
	 * A later popup replaces the field, and the menu listeners dismiss whatever popup the field
	 * holds when they are clicked.
	 */
	private void showPopupWindow(View anchorView, final String msg) {
		final View contentView = getPopupWindowContentView(msg);
		mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());

		int[] windowPos = PopupWindowUtil.calculatePopWindowPos(anchorView, contentView);
		// The position from PopupWindowUtil is shifted 120 pixels to the left before showing.
		windowPos[0] -= 120;// 设置x坐标
		mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, windowPos[0], windowPos[1]);
	}

	private View getPopupWindowContentView(final String msg) {
		View contentView = LayoutInflater.from(cxt).inflate(R.layout.popup_content_layout, null);
		View.OnClickListener menuItemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				Intent intent = new Intent(cxt, FriendlistActivity.class);
				intent.putExtra("textmsg", msg);
				intent.putExtra("msgint", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				cxt.startActivity(intent);
			}
		};
		View.OnClickListener menuItemOnClickListener2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				ClipboardManager clipboard = (ClipboardManager) cxt
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(msg);
			}
		};
		contentView.findViewById(R.id.menu_item3).setOnClickListener(
				menuItemOnClickListener);
		// Copy is hidden for file messages, so only forwarding is offered for them.
		if (msg.contains(Constract.PATH)) {
			contentView.findViewById(R.id.menu_item2).setVisibility(
					View.GONE);
		} else {
			contentView.findViewById(R.id.menu_item2).setOnClickListener(
					menuItemOnClickListener2);
		}
		return contentView;
	}

	private void playGif(GifView gif, TextView tv, ImageView img, String msg,
			int position) {
		tv.setVisibility(View.GONE);

		try {
			Class<R.drawable> c = R.drawable.class;
			// The drawable name is the text from index 2 up to the first "]", for example
			// "[/f001]" gives "f001", and its id is read from R.drawable by reflection.
			Field f = c.getDeclaredField(msg.substring(2, msg.indexOf("]")));
			int resourceid = Integer.parseInt(f.get(null).toString());

			// Only the three newest rows animate: with 10 items, position 7 gives 2 and animates,
			// position 6 gives 3 and shows a static background.
			if (getCount() - 1 - position < 3) {
				gif.setVisibility(View.VISIBLE);
				gif.setGifImageType(GifView.GifImageType.COVER);
				gif.setGifImage(resourceid);
			} else {
				img.setVisibility(View.VISIBLE);
				img.setBackgroundResource(resourceid);
			}
		} catch (NoSuchFieldException e) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(ExpressionUtil.getText(cxt,
					StringUtil.Unicode2GBK(msg)));
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playSound(final String path, final TextView soundDuration,
			final LinearLayout voiceView, final ImageView voice,
			final boolean isRight) {

		final MediaPlayer mp = new MediaPlayer();

		voiceView.setVisibility(View.VISIBLE);
		soundDuration.setVisibility(View.VISIBLE);
		try {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.reset();
			mp.setDataSource(path);
			mp.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The duration is in milliseconds and shown in whole seconds with a trailing quote, for
		// example 3500 gives 3".
		final int duration = mp.getDuration();
		mp.release(); // 只用来读时长, 播放用 voicePlayer
		soundDuration.setText(duration / 1000 + "\"");

		// Ticks every 500 ms for the length of the clip, cycling i through frames 0 to 3.
		final CountDownTimer counttimer = new CountDownTimer(duration,
				1000 / 2) {
			int i = 0;

			@Override
			public void onTick(long millisUntilFinished) {
				// Frames advance only while i is at most the whole seconds; for a 1500 ms clip
				// frames 0 and 1 show, then i stays 2 and the icon keeps frame 1 until onFinish.
				if (i <= duration / 1000) {
					if (isRight) {
						voice.setImageResource(resTo[i]);
					} else {
						voice.setImageResource(resFrom[i]);
					}
					i++;
					if (i > 3) {
						i = 0;
					}
				}
			}

			@Override
			public void onFinish() {
				if (isRight) {
					voice.setImageResource(resTo[0]);
				} else {
					voice.setImageResource(resFrom[0]);
				}
			}
		};

		voiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One player is created on the first tap and shared by every row; its error
				// listener is attached only then.
				if (voicePlayer == null) {
					voicePlayer = new MediaPlayer();
					voicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer player, int what,
								int extra) {
							player.reset();
							counttimer.onFinish();
							return false;
						}
					});
				} else {
					// reset returns the player to its idle state, where setDataSource is allowed
					// again for this row's path.
					voicePlayer.reset();
				}
				counttimer.start();
				if (voicePlayer.isPlaying()) {
					voicePlayer.stop();
					counttimer.cancel();
				}
				try {
					voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer player) {
							if (counttimer != null) {
								// Completion cancels the timer, so onFinish does not run and the
								// icon keeps its current frame.
								counttimer.cancel();
							}
						}
					});
					voicePlayer.setDataSource(path);
					voicePlayer.prepare();
					voicePlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so that ListView recycles a row only
		// into a view of the same layout.
		return 2;
	}
}
