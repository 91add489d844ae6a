/*
 * Runs an about screen that shows the installed version name, a license notice with two coloured
 * titles, an update-check row and a logout button. The version label is filled after the enter
 * animation, at the same point the stored accountCode that logout needs is read. The update check
 * posts a signed request. For a newer, enabled release it either asks the user first or, when the
 * update is forced, downloads at once. The download writes new.apk, drives a progress bar,
 * compares the file's MD5 with the server's and then opens the package installer. Logout
 * unregisters from Linphone, closes XMPP, notifies the server and returns to LoginActivity.
 */
package com.wp.jiajia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wp.jiajia.activity.LoginActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.dialog.ActionSheetDialog;
import com.wp.jiajia.model.CheckUpdate;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Login;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.FileDownloadCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.Download;
import com.wp.jiajia.util.FileUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.constant.MyApplication;

import java.io.File;

import org.linphone.squirrel.LinphoneManager;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout about_dial, about_inter, about_check;
	private TextView about_version, about_low;
	private ProgressBar mProgress;
	String accountCode;
	private Button logout;
	Context context;
	/**
	 * Holds whichever progress dialog was created last; the download callbacks dismiss it.
	 */
	private Dialog downloadDialog;
	/**
	 * Destination of the current download, read again in onDone to check and install it.
	 */
	private File target;
	private String versionName;

	/**
	 * The arguments bundle is empty; the fragment needs nothing passed in.
	 */
	public static AboutFragment newInstance() {
		Bundle args = new Bundle();
		AboutFragment fragment = new AboutFragment();
		fragment.setArguments(args);
		return fragment;
	}
	private TitleUtil titleUtil;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_about, container, false);
		context = getActivity();
		titleUtil = new TitleUtil(getActivity());
		initView(view);
		return view;
	}

	@Override
	public void onEnterAnimationEnd(Bundle savedInstanceState) {
		super.onEnterAnimationEnd(savedInstanceState);
		// Read here rather than in onCreateView. The logout handler passes this value to
		// unRegister and TitleUtil.delete.
		accountCode = PreferencesUtils.getString(context,"accountCode");
		getAppVersion();
	}

	/**
	 * Reused for the optional-update prompt built in onClick.
	 */
	private AlertDialog.Builder builder = null;


	private void getAppVersion() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);

			// A server base address containing "test." adds a "(B)" suffix to the label.
			if (Constract.getMAIN().contains("test.")) {
				about_version.setText("邻音" + packageInfo.versionName +
						"(B)");
			} else {
				about_version.setText("邻音" + packageInfo.versionName);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initView(View view) {
		about_version = (TextView) view.findViewById(R.id.about_version);
		about_low=(TextView) view.findViewById(R.id.about_low);
		logout=(Button) view.findViewById(R.id.logout);
		about_check = (RelativeLayout) view.findViewById(R.id.about_check);


		titleUtil.title(getString(R.string.about), view);

		about_check.setOnClickListener(this);
		logout.setOnClickListener(this);
		// The span offsets below count characters of this text. 0–15 is the first bracketed title,
		// index 15 is the joining character, and 16–24 is the second bracketed title. Edit the
		// offsets together with the text.
		Spannable spannable = new SpannableString("《启明邻音软件许可及服务协议》和《启明隐私政策》" +
		"\n启明公司版权所有\nCopyright  2013-2018Qiming\nAll Rights Reserved");
		ForegroundColorSpan span = new ForegroundColorSpan(
				Color.rgb(80, 139, 254));
		// Both titles get the same colour, RGB 80,139,254. INCLUSIVE_EXCLUSIVE keeps text inserted
		// at a span's start inside that span.
		spannable.setSpan(span, 0, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan spans = new ForegroundColorSpan(Color.rgb(80, 139,
				254));
		spannable.setSpan(spans, 16, 24, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		about_low.setText(spannable);

	}

	/**
	 * Optional-update path, with a cancel button that dismisses the dialog and passes the URL to
	 * HttpRequest.delete and HttpRequest.cancel. The download is started before the dialog is
	 * created, so downloadDialog is assigned only after the request is issued.
	 */
	public void showDownloadDialog(final String versionurl, final String md5, Context mContext) {
		// 构建软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新中,请稍后...");
		builder.setCancelable(false);
		// 给下载对话框添加上自定义布局
		View v = LayoutInflater.from(mContext).inflate(R.layout.download_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		// 下载文件
		downloadapk(versionurl, md5);
		// 设置取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				HttpRequest.delete(versionurl);
				HttpRequest.cancel(versionurl);
			}
		});

		downloadDialog = builder.create();
		downloadDialog.show();
	}

	private void downloadapk(String order, final String md5) {
		// Every download targets the same file name, "new.apk", created through FileUtils.
		target = FileUtils.createFile("new.apk");
		HttpRequest.download(order, target, new FileDownloadCallback() {
			@Override
			public void onProgress(int progress, long networkSpeed) {
				// Feeds each progress value straight into the bar inflated by the most recent
				// dialog.
				mProgress.setProgress(progress);
				Log.e("progress====", progress + "!!");
			}

			@Override
			public void onDone() {
				// A missing file ends the callback here without dismissing the dialog.
				if (target.exists()) {

				} else {
					return;
				}
				// The null check covers a completion that arrives before downloadDialog has been
				// assigned.
				if (downloadDialog != null)
					downloadDialog.dismiss();
				String xmd5 = Decodeutils.getFile(target.getAbsolutePath());
				// Installs only when the MD5 that Decodeutils.getFile computes equals the server's
				// md5, using a case-sensitive comparison. On a mismatch the dialog is already gone
				// and nothing else happens.
				if (md5.equals(xmd5)) {
					Log.e("abouta", "md5==");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + target.getAbsolutePath()), "application/vnd.android.package-archive");
					startActivity(intent);
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
				downloadDialog.dismiss();
			}
		});

	}

	/**
	 * Forced-update path. It uses the same layout and download as showDownloadDialog but has no
	 * cancel button, and the dialog is not cancelable, so the user has to wait for the download.
	 */
	public void showDialog(final String versionurl, final String md5, Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新中,请稍后...");
		builder.setCancelable(false);
		// 给下载对话框添加上自定义布局
		View v = LayoutInflater.from(mContext).inflate(R.layout.download_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		// 下载文件
		downloadapk(versionurl, md5);

		downloadDialog = builder.create();
		downloadDialog.show();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.about_check:
				try {
					// If the lookup throws, versionName keeps its previous value, which is null on
					// the first tap.
					versionName = context.getPackageManager().getPackageInfo(MyApplication.getInstance().getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				Download.Vers vers = new Download.Vers();
				vers.setType("1");
				vers.setVersion(versionName);
				String timesp = Long.toString(System.currentTimeMillis());
				ParceSend send = new ParceSend<>();
				send.setData(vers);
				// The signature is the upper-case MD5 of the JSON payload, "&", the timestamp,
				// "&", the stored token and a fixed suffix. The same timestamp string is also sent
				// as its own field.
				send.setSign(Decodeutils.MD5(new String(new Gson().toJson(vers) + "&" + timesp + "&" + PreferencesUtils.getString(context, "token") + "YOUR_SIGN_SECRET")).toUpperCase());
				send.setTimestamp(timesp);
				send.setToken(PreferencesUtils.getString(getActivity(), "token"));
				HttpRequest.post(Constract.MAIN + "/checkUpdate", RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
					@Override
					public void onSuccess(ParceRec result) {
						super.onSuccess(result);
						final CheckUpdate version = ParceRec.fromJsonObject(result, CheckUpdate.class);
						if (version != null) {
							String oldVers = versionName;

							if (version.getCurrVersion() != null) {
								String newVers = version.getCurrVersion();
								// A newer version with status "1" and a package URL leads to a
								// prompt when getForce() is false. The else-if branch handles the
								// same case when getForce() is true.
								if (Download.isNewer(newVers, oldVers) && version.getStatus().equals("1")
										&& version.getPackageUrl() != null && !version.getForce()) {
									builder = new AlertDialog.Builder(context);
									builder.setTitle("检测到新版本");
									builder.setMessage(version.getVersionDescription());
									builder.setCancelable(true);
									builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {

											showDownloadDialog(version.getPackageUrl(), version.getMd5(), context);
										}
									});
									builder.setNegativeButton("不更新", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											arg0.dismiss();
										}
									});
									// The builder uses the context captured in onCreateView, and
									// the dialog is shown only while that field is non-null.
									if (context != null) {
										builder.create().show();
									}
								} else if (Download.isNewer(newVers, oldVers) && version.getStatus().equals("1")
										&& version.getPackageUrl() != null && version.getForce()) {
									// A forced update starts the download immediately, with no
									// prompt.
									showDialog(version.getPackageUrl(), version.getMd5(), context);
								} else {
									// Any other response, including an equal or older version,
									// shows the no-new-version toast. A null result or a null
									// current version shows nothing at all.
									ToastUtil.showToast(getActivity(), "未检测到新版本");
								}
							}
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
						// A failed request reports the same message as when no update exists.
						ToastUtil.showToast(getActivity(), "未检测到新版本");
					}
				});

				break;
			case R.id.logout:
				new ActionSheetDialog(getActivity()).builder().setTitle("退出登录")
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("退出登录", null,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// Order: unregister from Linphone with the stored
										// accountCode, close the XMPP connection, post the logout
										// request, then clear state and open LoginActivity. The
										// request is not awaited before the screen changes.
										LinphoneManager.instance.unRegister(accountCode);
										XmppConnection.getInstance().closeConnection();

												logout();

										Context context = MyApplication.getInstance().getBaseContext();
										// Reads mRegId through the application base context and
										// passes it, with accountCode, to TitleUtil.delete.
										TitleUtil.delete(accountCode, PreferencesUtils.getString(context, "mRegId"));

										// Every tracked activity is removed before LoginActivity
										// starts, and then the hosting activity finishes itself.
										MyApplication.getInstance().removeALLActivity();
										startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
										getActivity().finish();
									}
								}).show();
				break;
		}
	}

	/**
	 * Static, so it needs no fragment instance. It reads accountId and token through the
	 * application context and signs the body the same way as the update check. Its callbacks only
	 * call super, so the server's answer is ignored.
	 */
	public static void logout() {
		Context context = MyApplication.getInstance().getBaseContext();
		Login login = new Login();
		login.setAccountId(PreferencesUtils.getString(context, "accountId"));
		ParceSend send = new ParceSend<>();
		String  timestamp = Long.toString(System.currentTimeMillis());
		send.setData(login);
		send.setSign(Decodeutils.MD5(new String(new Gson().toJson(login) + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "YOUR_SIGN_SECRET")).toUpperCase());
		send.setTimestamp(timestamp);
		send.setToken(PreferencesUtils.getString(context, "token"));
		HttpRequest.post(Constract.MAIN + "/loginout", RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>(){
			@Override
			public void onSuccess(ParceRec data) {
				super.onSuccess(data);
			}

			@Override
			public void onResponse(int statusCode) {
				super.onResponse(statusCode);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}
}
