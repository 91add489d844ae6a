/*
 * Builds a phone-number registration form, validates its fields, and sends them as a ParceSend
 * envelope with a millisecond timestamp to the server's verificationCode, register and login
 * endpoints. Pressing the code link starts a countdown and asks for an SMS code. Pressing register
 * validates the fields, creates the account, and saves the returned ids and credentials in
 * preferences. It then logs in with the same mobile and password, stores the token and replaces
 * the task with MainActivity. Field errors go through mHandler to a toast, and reopen tracks
 * whether the password is currently masked.
 */
package com.wp.jiajia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wp.jiajia.activity.MainActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.Account;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Login;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.model.Regist;
import com.wp.jiajia.model.VerificationCode;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.CheckUtil;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TimeCountUtil;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {
	/**
	 * 用户账号
	 */
	private EditText reg_account;
	/**
	 * 用户密码
	 */
	private EditText reg_pass;
	/**
	 * 验证码
	 */
	private EditText reg_code;
	/**
	 * 获取验证码
	 */
	private TextView getcode;
	/**
	 * 注册
	 */
	private Button register;
	/**
	 * 密文显示
	 */
	private ImageView regist_seen;
	/**
	 * 用户注册账号
	 */
	private String reg_account_str;
	/**
	 * 用户注册密码
	 */
	private String reg_pass_str;
	/**
	 * 用户注册验证码
	 */
	private String reg_code_str;
	private TitleUtil titleUtil;
	/**
	 * Created afresh on each valid code request; getcode's failure path uses it, so getcode
	 * expects the click handler to have set it first.
	 */
	private TimeCountUtil timeCountUtil;
	/**
	 * True while the password is masked, so the first tap on regist_seen reveals it.
	 */
	private boolean reopen = true;
	private Context context;

	/**
	 * The argument bundle is empty; it is only attached so the fragment has one.
	 */
	public static RegisterFragment newInstance() {
		Bundle args = new Bundle();
		RegisterFragment fragment = new RegisterFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_register, container, false);
		// Kept as a field because the network callbacks and preference writes later need a
		// Context.
		context = getActivity();
		titleUtil = new TitleUtil(getActivity());
		titleUtil.title(getString(R.string.regist), view);
		initView(view);
		onClick();
		return view;
	}

	private void initView(View view) {
		// 用户账号
		reg_account = (EditText) view.findViewById(R.id.regist_account);
		// 密码
		reg_pass = (EditText) view.findViewById(R.id.register_pass);
		// 密文显示
		regist_seen = (ImageView) view.findViewById(R.id.regist_seen);
		// 验证码
		reg_code = (EditText) view.findViewById(R.id.register_code);
		// Caps typed input at 11 characters for the phone, 16 for the password and 6 for the code;
		// 16 matches the upper bound checked on register.
		reg_account.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		reg_pass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		// A numeric keyboard is shown for the code, and the next filter limits it to six digits.
		reg_code.setInputType(InputType.TYPE_CLASS_NUMBER);
		reg_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// 获取验证码
		getcode = (TextView) view.findViewById(R.id.getcode);
		// 注册按钮

		register = (Button) view.findViewById(R.id.register);

	}

	/**
	 * Sends the phone number wrapped in a timestamped envelope; success only shows a toast, since
	 * the countdown was already started by the caller.
	 */
	public void getcode(final String phonenum) {
		VerificationCode verificationCode = new VerificationCode();
		verificationCode.setMobile(phonenum);
		ParceSend<VerificationCode> parceSend = new ParceSend<>();
		parceSend.setData(verificationCode);
		parceSend.setTimestamp(Long.toString(System.currentTimeMillis()));
		HttpRequest.post(Constract.MAIN + "/verificationCode", RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
			@Override
			public void onSuccess(ParceRec parceRec) {
				super.onSuccess(parceRec);

				ToastUtil.Toast(getActivity(), "验证码发送成功");
			}

			@Override
			public void onResponse(int code) {
				super.onResponse(code);
				getcode(phonenum);
			}

			@Override
			public void onFailure(int code, String errorMsg) {
				super.onFailure(code, errorMsg);
				// Stops the 60-second countdown early and runs its finish step at once, so the
				// code link can be pressed again right after a failure.
				timeCountUtil.cancel();
				timeCountUtil.onFinish();
				ToastUtil.showToast(getActivity(), "验证码发送失败,请重新发送");
			}
		});
	}

	private void onClick() {
		getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the network before validating the number, so with no connection the user
				// sees only the network toast.
				if (NetUtils.isNetworkConnected(context)) {
					String phonenum = reg_account.getText().toString();
					if (!TextUtils.isEmpty(phonenum) && CheckUtil.isValidPhoneNumber(phonenum)) {
						// The countdown runs 60000 ms with 1000 ms ticks on the getcode view,
						// which gives 60 one-second updates before it finishes.
						timeCountUtil = new TimeCountUtil(context, 60000, 1000, getcode);
						timeCountUtil.start();
						getcode(phonenum);
					} else {
						ToastUtil.showToast(getActivity(), "请输入正确的手机号码");
					}
				} else {
					ToastUtil.showToast(getActivity(), "网络异常，请稍后重试");
				}
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reg_account_str = reg_account.getText().toString();
				reg_pass_str = reg_pass.getText().toString();
				reg_code_str = reg_code.getText().toString();
				// Checks run in a fixed order and only the first failure is reported. For example,
				// an empty phone field yields the phone prompt even when the password and code are
				// also empty.
				if (TextUtils.isEmpty(reg_account_str)) {
					mHandler.sendMessage(mHandler.obtainMessage(0, "请输入手机号码"));
				} else if (TextUtils.isEmpty(reg_pass_str)) {
					mHandler.sendMessage(mHandler.obtainMessage(0, "请输入密码"));
				} else if (!CheckUtil.isValidPhoneNumber(reg_account_str)) {
					mHandler.sendMessage(mHandler.obtainMessage(0, "请输入正确的手机号码"));
				} else if (TextUtils.isEmpty(reg_code_str)) {
					mHandler.sendMessage(mHandler.obtainMessage(0, "请输入验证码"));
				} else if (reg_pass.length() < 6 || reg_pass.length() > 16) {
					mHandler.sendMessage(mHandler.obtainMessage(0, "密码长度为6-16位"));
				} else {
					if (NetUtils.isNetworkConnected(context)) {
						// Validation toasts go through mHandler, but the network-failure toast
						// just below is shown directly.
						Regist registe = Regist.tojson(reg_account_str, reg_pass_str, reg_code_str);
						ParceSend<Regist> parceSend = new ParceSend<>();
						parceSend.setData(registe);
						parceSend.setTimestamp(Long.toString(System.currentTimeMillis()));
						HttpRequest.post(Constract.MAIN + "/register", RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
							@Override
							public void onSuccess(ParceRec registerResponse) {
								super.onSuccess(registerResponse);
								// The account id and code come from the server reply. The phone
								// and password saved next are the values the user typed, captured
								// when register was pressed.
								Account account = ParceRec.fromJsonObject(registerResponse, Account.class);
								PreferencesUtils.putString(context, "accountId", account.getAccountId());
								PreferencesUtils.putString(context, "uname", reg_account_str);
								PreferencesUtils.putString(context, "accountCode", account.getAccountCode());
								PreferencesUtils.putString(context, "password", reg_pass_str);
								PreferencesUtils.putBoolean(context, "Memory", true);
								// Logging in immediately reuses reg_account_str and reg_pass_str,
								// which this click has just set.
								login();
							}

							@Override
							public void onFailure(int code, String errorMsg) {
								super.onFailure(code, errorMsg);
								ToastUtil.showToast(getActivity(), errorMsg);
							}
						});
					} else {
						ToastUtil.showToast(getActivity(), "网络异常，请稍后重试");
					}
				}
			}
		});
		regist_seen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between plain and masked text and updates the eye icon to match,
				// flipping reopen each time.
				if (reopen) {
					regist_seen.setImageResource(R.drawable.reopen);
					reg_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					reopen = false;
				} else {
					reg_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					regist_seen.setImageResource(R.drawable.re_close);
					reopen = true;
				}
			}
		});

	}
	/**
	 * 注册并登录
	 */
	private void login() {
		Regist registe = new Regist();
		registe.setMobile(reg_account_str);
		// Unlike the register request, the password sent to login first goes through
		// Decodeutils.setRC4PW. The source type marks the client platform.
		registe.setPassword(Decodeutils.setRC4PW(reg_pass_str));
		registe.setSourceType("android");
		ParceSend<Regist> parceSend = new ParceSend<>();
		parceSend.setData(registe);
		parceSend.setTimestamp(Long.toString(System.currentTimeMillis()));
		try {
			new JSONObject(new Gson().toJson(parceSend));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is posted as an application/json string built by Gson, rather than through
		// RequestParams.getParams as the other two requests are.
		RequestParams params = new RequestParams();
		params.applicationJson(new Gson().toJson(parceSend));
		HttpRequest.post(Constract.MAIN + "/login", params, new BaseHttpRequestCallback<Packet>() {
			@Override
			public void onSuccess(ParceRec parceRec) {
				super.onSuccess(parceRec);
				Login login = ParceRec.fromJsonObject(parceRec, Login.class);
				// The login token is saved before navigation so MainActivity can read it from
				// preferences.
				PreferencesUtils.putString(context, "token", login.getToken());
				Intent intent = new Intent(context, MainActivity.class);
				// NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity does
				// not return to registration. finish then closes the hosting activity as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			}

			@Override
			public void onFailure(int code, String errorMsg) {
				super.onFailure(code, errorMsg);
			}
		});
	}
	/**
	 * Built when the fragment is constructed, so it is bound to that thread's looper. Only
	 * messages with what 0 are handled, and their obj is shown as a toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastUtil.showToast(getActivity(), msg.obj.toString());
			}
		}
	};
}
