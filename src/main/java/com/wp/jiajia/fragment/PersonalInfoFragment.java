/*
 * Shows and edits the signed-in user's profile. On entering, it fetches the user's VCard over XMPP
 * in a LoadThread and fills the nickname, sex, signature and account labels plus the avatar. Taps
 * on the rows open an action sheet or UserUpdateActivity, and edited text comes back through
 * onActivityResult to updateInfo, which saves one field and updates the label only on success.
 * Avatar changes go from the gallery or camera to the system crop activity, then to
 * getImageToView, which shows the crop, saves it to a file and uploads that file on a plain
 * thread.
 */
package com.wp.jiajia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wp.jiajia.activity.MainActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.SetSecondAct;
import com.wp.jiajia.activity.UserUpdateActivity;
import com.wp.jiajia.dialog.ActionSheetDialog;
import com.wp.jiajia.dialog.RoundCornersImageView;
import com.wp.jiajia.util.CheckUtil;
import com.wp.jiajia.util.FileUtils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.util.FormatTools;
import com.wp.jiajia.xmpp.util.LoadThread;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.jivesoftware.smackx.packet.VCard;

/**
 * 个人资料
 */
public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * 昵称设置界面
	 */
	private RelativeLayout nickname_layout;
	/**
	 * 性别设置界面
	 */
	private RelativeLayout sex_layout;

	/**
	 * 个性签名界面
	 */
	private RelativeLayout sign_layout;
	/**
	 * 二维码界面
	 */
	private RelativeLayout twocode_layout;

	/**
	 * 头像修改界面
	 */
	private RelativeLayout userpic_layout;
	private TextView tv_nickname;
	private TextView tv_sex;
	private TextView tv_account;
	private TextView tv_sign;
	private Context context;
	private Drawable drawable;
	private TitleUtil titleUtil;
	/**
	 * 头像显示
	 */
	private RoundCornersImageView user_img;
	/* 请求识别码 */
	public static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Request codes 0, 1, 2, 4 and 5 must stay distinct, because onActivityResult picks its branch
	 * only by this number; 1 (nickname) and 4 (signature) are used as literals.
	 */
	public static final int RESULT_REQUEST_CODE = 2;
	/**
	 * 相机请求识别码
	 */
	public static final int CAMERA_REQUEST_CODE = 5;
	/**
	 * 二维码昵称
	 */
	public static String ncname_str;
	/**
	 * 二维码性别
	 */
	public static String sex_str;

	/**
	 * Shared by several click branches; each branch assigns a fresh Intent before use, so no
	 * extras carry over from an earlier tap.
	 */
	private Intent commen;

	public static PersonalInfoFragment newInstance() {
		Bundle args = new Bundle();
		PersonalInfoFragment fragment = new PersonalInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_personalinfo, container, false);
		context = getActivity();
		titleUtil = new TitleUtil(getActivity());
		initView(view);
		return view;
	}

	@Override
	public void onEnterAnimationEnd(Bundle savedInstanceState) {
		super.onEnterAnimationEnd(savedInstanceState);
		// Profile data is requested only when a network is connected; otherwise the labels keep
		// whatever the layout shows.
		if (NetUtils.isNetworkConnected(context)) {
			getUserInfo();
		}
	}

	private void getUserInfo() {
		new LoadThread(getActivity()) {

			@Override
			protected Object load() {
				// 获取本人信息
				return XmppConnection.getInstance().getUserInfo(null);
			}

			@Override
			protected void result(Object object) {
				// The cast relies on load returning the result of getUserInfo, which is a VCard or
				// null.
				VCard vCard = (VCard) object;
				// 判断是否有VCard信息
				if (vCard != null) {
					// 性别显示
					tv_sex.setText(vCard.getField("SEX"));
					// 个性签名显示
					tv_sign.setText(vCard.getField("QMD"));
					// 昵称显示
					tv_nickname.setText(vCard.getNickName());
					// 账号显示
					tv_account.setText(MainActivity.loginName);
					// Returning here keeps the text labels already filled and skips only the image
					// steps.
					if (vCard.getAvatar() == null) return; // 还没有头像
					ByteArrayInputStream input = new ByteArrayInputStream(vCard.getAvatar());

					Bitmap bitmap = FormatTools.getInstance().InputStream2Bitmap(input);
					// The compressed bitmap is what gets shown, while the original decoded bitmap
					// is the one written to disk below.
					Bitmap compressed = FormatTools.compressImage(bitmap);
					// 头像显示
					user_img.setImageBitmap(compressed);
					// This is the same file name that getImageToView writes and reads back; for
					// example, accountCode 1001 gives 1001png.jpg.
					FileUtils.saveBitmap(bitmap, MainActivity.accountCode + "png.jpg");
				}
			}
		};
	}

	private void initView(View view) {
		userpic_layout = (RelativeLayout) view.findViewById(R.id.userpic_layout);
		nickname_layout = (RelativeLayout) view.findViewById(R.id.nickname_layout);
		twocode_layout = (RelativeLayout) view.findViewById(R.id.twocode_layout);
		sex_layout = (RelativeLayout) view.findViewById(R.id.sex_layout);
		sign_layout = (RelativeLayout) view.findViewById(R.id.sign_layout);
		titleUtil.title(getString(R.string.personal_info), view);
		user_img = (RoundCornersImageView) view.findViewById(R.id.user_img);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_sign = (TextView) view.findViewById(R.id.tv_sign);

		userpic_layout.setOnClickListener(this);
		nickname_layout.setOnClickListener(this);
		twocode_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
		sign_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			/* 更换头像 */
			case R.id.userpic_layout:
				new ActionSheetDialog(context).builder().setTitle("头像").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("相册选取", null, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The picked image's Uri returns in data under IMAGE_REQUEST_CODE and is
						// sent straight to cropping.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, IMAGE_REQUEST_CODE);
					}
				}).addSheetItem("相机拍照", null, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Without external storage no EXTRA_OUTPUT is set, and the camera branch
						// of onActivityResult then shows a toast instead of cropping.
						if (CheckUtil.hasSdcard()) {
							File file = Environment.getExternalStorageDirectory();
							// This path must match the one rebuilt for CAMERA_REQUEST_CODE, since
							// the photo is located by file name and not from the result intent.
							intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file, MainActivity.loginName + ".jpg")));
						}
						startActivityForResult(intent2, CAMERA_REQUEST_CODE);
					}
				}).show();
				break;
			/* 昵称 */
			case R.id.nickname_layout:
				commen = new Intent();
				commen.setClass(context, UserUpdateActivity.class);
				commen.putExtra("title", "修改昵称");
				commen.putExtra("field", "NICKNAME");
				// The current label text is passed so the edit screen starts from it; the edited
				// value is expected back in the result extra under request code 1.
				commen.putExtra("value", tv_nickname.getText());
				startActivityForResult(commen, 1);
				break;
			/* 个性签名 */
			case R.id.sign_layout:

				commen = new Intent();
				commen.setClass(context, UserUpdateActivity.class);
				commen.putExtra("title", "修改个性签名");
				commen.putExtra("field", "QMD");
				commen.putExtra("value", tv_sign.getText());
				startActivityForResult(commen, 4);
				break;
			/* 性别 */
			case R.id.sex_layout:
				new ActionSheetDialog(context).builder().setTitle("性别").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("男", null, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						updateInfo("SEX", tv_sex, "男");
					}
				}).addSheetItem("女", null, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						updateInfo("SEX", tv_sex, "女");
					}
				}).show();
				break;
			/* 二维码 */
			case R.id.twocode_layout:
				commen = new Intent(context, SetSecondAct.class);
				commen.putExtra("setsecond", 0);
				// These static fields are filled right before SetSecondAct starts, so they hold
				// the labels' text at that moment.
				ncname_str = tv_nickname.getText().toString();
				sex_str = tv_sex.getText().toString();
				startActivity(commen);
				break;

			default:
				break;
		}
	}

	/**
	 * 客户端修改xmpp信息
	 */
	private void updateInfo(final String field, final TextView tv, final String value) {
		// Without an XMPP login nothing is sent, and only the failure toast appears.
		if (MainActivity.xmppLogin) {
			new LoadThread(getActivity()) {

				@Override
				protected Object load() {
					// 在后台取名片并保存
					final VCard vCard = XmppConnection.getInstance().getUserInfo(null);
					if (vCard != null) {
						vCard.setField(field, value);
						return XmppConnection.getInstance().changeVcard(vCard);
					}
					// A missing VCard counts as failure and gives the same toast as a rejected
					// save.
					return false;
				}

				@Override
				protected void result(Object object) {
					if ((Boolean) object) {
						tv.setText(value);
					} else {
						ToastUtil.showToast(context, "修改失败");
					}
				}
			};
		} else {
			ToastUtil.showToast(getActivity(), "修改失败");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			/* 相册照片裁剪 */
			case IMAGE_REQUEST_CODE:
				// For the gallery, nickname, crop and signature codes, only a null data intent is
				// treated as a cancel; resultCode is checked only for the camera.
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			/* 修改昵称返回界面 */
			case 1:
				if (data != null) {
					String ncname_str = data.getStringExtra("result");
					updateInfo("NICKNAME", tv_nickname, ncname_str);
				}
				break;
			/* 确定裁剪 */
			case RESULT_REQUEST_CODE:
				if (data != null) {
					if (NetUtils.isNetworkConnected(context)) {
						if (MainActivity.xmppLogin) {
							// The network is checked first and the XMPP login second, and each
							// failure has its own toast.
							getImageToView(data);
						} else {
							ToastUtil.showToast(getActivity(), "修改失败");
						}
					} else {
						ToastUtil.showToast(getActivity(), "无网络修改头像失败");
					}
				}
				break;
			/* 修改个性签名返回界面 */
			case 4:
				if (data != null) {
					String sign_str = data.getStringExtra("result");
					updateInfo("QMD", tv_sign, sign_str);
				}
				break;
			/* 相机拍照 */
			case CAMERA_REQUEST_CODE:
				// With EXTRA_OUTPUT set, the photo is read from the fixed file, so resultCode
				// alone decides whether to continue.
				if (resultCode != Activity.RESULT_OK) {
					break; // 取消了拍照
				}
				if (CheckUtil.hasSdcard()) {
					File tempfile = new File(Environment.getExternalStorageDirectory(), MainActivity.loginName + ".jpg");
					startPhotoZoom(Uri.fromFile(tempfile));
				} else {
					Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// Because startPhotoZoom sets return-data to true, the cropped image arrives inline as
			// the data extra, requested at 340 by 340 pixels.
			final Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				drawable = new BitmapDrawable(getResources(), photo);
				user_img.setImageDrawable(drawable);
				// The file is written before the upload thread starts, because the thread uploads
				// from this path rather than from the bitmap.
				FileUtils.saveBitmap(photo, MainActivity.accountCode + "png.jpg");
				final File imageFile = new File(FileUtils.SDPATH + MainActivity.accountCode + "png.jpg");
				if (imageFile != null) {
					// The upload result is not used and no UI update follows; the avatar is
					// already shown from the crop.
					new Thread(new Runnable() {
						// 在子线程中上传新头像
						@Override
						public void run() {
							VCard vCard = XmppConnection.getInstance().getUserInfo(null);
							XmppConnection.getInstance().changeImage(vCard, imageFile);
						}
					}).start();
				}
			}
		}
	}

	/*
	 * 传入图片uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a square 1:1 region scaled to 340 by 340 pixels and returned
		// inline, which lands in onActivityResult under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 340);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

}
