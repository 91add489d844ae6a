/*
 * Scans QR codes from a portrait camera preview and acts on the decoded JSON "Tag" by opening a
 * door over the network, opening it over Bluetooth LE, or starting a second-level settings screen.
 * onResume opens the camera and attaches previewCb. previewCb rotates each frame, crops it to the
 * on-screen scan box via initCrop and decodes it with ZBar, and a non-empty result releases the
 * camera and goes to onResult. Door codes are checked against the gatingCode column of opendoor_db
 * before an open is sent. Bluetooth progress arrives as messages on bHandler and adapter changes
 * through mStatusReceive, and several failure paths fall back to the network open in opendoor.
 */
package com.wp.jiajia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dtr.zbar.build.ZBarDecoder;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.wp.jiajia.bean.Openpass;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.scanbar.BeepManager;
import com.wp.jiajia.scanbar.CameraManager;
import com.wp.jiajia.scanbar.CameraPreview;
import com.wp.jiajia.ui.Web;
import com.wp.jiajia.util.BluetoothUtils;
import com.wp.jiajia.util.CheckUtil;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.constant.MyApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.squirrel.LinphoneManager;

public class ScanActivity extends BaseActivity {

	public static final int PHOTOREQUESTCODE = 1;// 调用系统相册请求码
	private RelativeLayout scanContainer;
	private RelativeLayout scanCropView;
	private ImageView scanLine;
	private FrameLayout scanPreview;
	/**
	 * Scan-box rectangle in rotated camera-frame pixels, rebuilt by initCrop on every preview
	 * frame and read by the decoder.
	 */
	private Rect mCropRect = null;
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	private CameraManager mCameraManager;
	private boolean barcodeScanned = false;
	/**
	 * Gates the autofocus loop: doAutoFocus re-arms focus only while this is true, and
	 * releaseCamera clears it.
	 */
	private boolean previewing = true;
	private String result;
	/**
	 * Set once onResult receives text; after that the light button no longer toggles the flash.
	 */
	private boolean getresault = false;
	private TextView iv_light;
	private TextView mTvLight;
	private boolean isOpenLight = false;
	private String photo_path = null;
	private BeepManager beepManager;
	private Vibrator vibrator;
	private Context context;
	private TitleUtil titleUtil;
	private DateUtil dateUtil;
	/**
	 * Lowercased gatingCode values from opendoor_db; each load appends to the list, so entries can
	 * repeat, which the membership checks tolerate.
	 */
	private ArrayList<String> listdoors = new ArrayList<String>();
	private TextView qrcode_g_gallery;
	private String scan_result;
	private String door;
	private ProgressDialog dialog;

	/**
	 * 蓝牙功能的声明
	 */
	public static String btname;
	/**
	 * Static so the static frame-building methods can reach it; created in onCreate on API 18 and
	 * above.
	 */
	private static BluetoothUtils mBluetoothUtils;
	private static final int REQUEST_CODE_BLUETOOTH_ON = 1313;

	/**
	 * Receives BluetoothUtils events: a completed scan connects to btname, an accessible
	 * characteristic broadcasts "ScanActivity" and closes, a disconnect closes, and
	 * ENABLE_BLUETOOTH asks the user to turn the adapter on, with the answer handled in
	 * onActivityResult.
	 */
	Handler bHandler = new Handler(){
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
		@SuppressLint("LongLogTag")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BluetoothUtils.DATA_SENDED:
					Log.e("DATA_SENDED","DATA_SENDED");
					break;
				case BluetoothUtils.DEVICE_DISCONNECTED:
					Log.e("DEVICE_DISCONNECTED","DEVICE_DISCONNECTED");
					mBluetoothUtils.checkDeviceScanning();
					mBluetoothUtils.checkGattConnected();
					if (dialog != null)
						dialog.dismiss();
					finish();
					break;
				case BluetoothUtils.CHARACTERISTIC_ACCESSIBLE:
					Log.e("CHARACTERISTIC_ACCESSIBLE","CHARACTERISTIC_ACCESSIBLE");
					// Sent through the application context before finish(), so delivery does not
					// depend on this activity staying alive.
					Intent in = new Intent("ScanActivity");
					MyApplication.getInstance().sendBroadcast(in);
					if (dialog != null)
						dialog.dismiss();
					finish();
					break;
				case BluetoothUtils.DEVICE_SCAN_COMPLETED:
					Log.e("DEVICE_SCAN_COMPLETED","DEVICE_SCAN_COMPLETED");
					// btname stays null until a LYKM_ code passes the permission check, so a scan
					// that finishes earlier connects to nothing.
					if (null != btname)
						mBluetoothUtils.Connected(btname);
					break;
				case BluetoothUtils.DEVICE_SCAN_STARTED:
					Log.e("DEVICE_SCAN_STARTED","DEVICE_SCAN_STARTED");
					break;
				case BluetoothUtils.DEVICE_SCAN_STOPPED: //停止蓝牙扫描的回调
					Log.e("DEVICE_SCAN_STOPPED","DEVICE_SCAN_STOPPED");
					break;
				case BluetoothUtils.ENABLE_BLUETOOTH: // 请求打开蓝牙
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_CODE_BLUETOOTH_ON);
					break;
			}
		}
	};

	/**
	 * Follows adapter state: turning on starts a BLE scan, and turning off falls back to the
	 * network open of the current door.
	 */
	private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
					switch (status) {
						case BluetoothAdapter.STATE_ON:
							mBluetoothUtils.scanBleDevice(true);
							break;
						case BluetoothAdapter.STATE_OFF:
							// door is still null if no code was scanned yet; opendoor then shows
							// the QR-error toast and finishes.
							opendoor(door);
							break;
					}
			}
		}
	};


	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_scan_qrcode);
		beepManager = new BeepManager(this);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		init();
		initListener();
		this.context = this;
		titleUtil = new TitleUtil(this);
		titleUtil.title(getString(R.string.camera_scan));
		dateUtil = new DateUtil(this);

		// Unregistered in onDestroy; the register and unregister calls must stay paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(mStatusReceive,intentFilter);

		if (Build.VERSION.SDK_INT >= 18) {
			mBluetoothUtils = new BluetoothUtils(ScanActivity.this, bHandler);
		}
		// 初始化
		mBluetoothUtils.initialize();
		// btname is static, so a name left by an earlier instance is cleared before scanning.
		if(!mBluetoothUtils.checkBluetooth()) {
			btname = null;
			mBluetoothUtils.scanBleDevice(true);
		}
	}


	private void init() {
		iv_light = (TextView) findViewById(R.id.iv_light);
		mTvLight = (TextView) findViewById(R.id.qrcode_open_light);
		scanPreview = (FrameLayout) findViewById(R.id.capture_preview);
		scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
	}

	@Override
	public void onResume() {
		super.onResume();
		restartCamera();
	}

	public void initListener() {
		iv_light.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flash toggling stops once a result has been taken, because the camera is
				// released by then.
				if (!getresault) {
					if (isOpenLight) {
						mTvLight.setText("开灯");
						isOpenLight = false;
					} else {
						mTvLight.setText("关灯");
						isOpenLight = true;
					}
					swichLight(isOpenLight);
				}

			}
		});

		// Setting any click listener makes the container clickable, so it consumes taps.
		scanContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {}
		});

	}

	/**
	 * 500 ms vibration; failures are only logged, so a missing vibrator cannot stop result
	 * handling.
	 */
	private void vib() {
		try {
			vibrator.vibrate(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void swichLight(boolean isopenlight) {
		mCameraManager.isFlashlight(isopenlight);
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	/**
	 * The callback is cleared before release so no frame reaches previewCb after the camera is
	 * gone; the null check turns repeat calls into no-ops, as when onPause follows a decode.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			scanPreview.removeAllViews();
			mCamera = null;
			mCameraManager.closeDriver();
		}
	}

	/**
	 * Writes the framed btname to the connected device; btname must be set first because getByte
	 * reads its characters.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void onSendBtnClicked() {
		byte[] frame = mBluetoothUtils.stringToBytes(getHexString());
		mBluetoothUtils.writeData(frame);
	}

	/**
	 * Builds FC 03 len chars sum AA over the lowercased text, keeping only the low byte of the
	 * length and of the checksum. For "ab": 0x61 + 0x62 = 0xC3, giving FC 03 02 61 62 C3 AA.
	 */
	private static byte[] getByte(String info){

		char[] chars = info.toLowerCase().toCharArray();
		List<Byte> bytes = new ArrayList<Byte>();
		bytes.add((byte) 0xFC); // 数据头
		bytes.add((byte) 0x03); // 数据类型
		bytes.add((byte) chars.length);
		int sum = 0;
		for (int i = 0; i < chars.length; i++) {
			byte b = charToByteAscii(chars[i]);
			bytes.add(b);
			sum += b;
		}
		bytes.add(((byte) sum)); // 累加和
		bytes.add(((byte) 0xAA)); // 数据尾
		byte[] pwd = new byte[bytes.size()];
		for (int i = 0; i < bytes.size(); i++) {
			pwd[i] = bytes.get(i);
		}
		return pwd;

	}

	/**
	 * The cast keeps only the low 8 bits of the UTF-16 char, so non-ASCII characters are
	 * truncated.
	 */
	public static byte charToByteAscii(char c) {
		return (byte)c;
	}

	/**
	 * Turns the frame into text via bytesToString, then keeps only the ASCII ranges 0-9, a-f and
	 * A-F, dropping separators. An odd digit count loses its last digit so that stringToBytes
	 * receives whole byte pairs.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static String getHexString() {
		String str = mBluetoothUtils.bytesToString(getByte(btname));
		String hex = str.trim().toLowerCase();
		StringBuilder sb = new StringBuilder();
		int k;

		for (int i = 0; i < hex.length(); i++) {
			k = hex.charAt(i);
			if (47 < k && k < 58 || 96 < k && k < 103 || 64 < k && k < 71) {
				sb.append(hex.charAt(i));
			}
		}

		if (sb.length() % 2 != 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public void MsgStateUpdata(String login, String sender, int state, long taskId) {
		// opendoor passes this same number to scanopendoor, so only replies to this screen's
		// network open are handled.
		if (state == Constract.squirrelMessageDelivered && taskId == 222) {// 网络开门成功222
			ToastUtil.Toast(this, "开门成功");
			finish();
		} else if (state == Constract.squirrelMessageNotDelivered && taskId == 222) {// 网络开门失败222
			ToastUtil.showToast(this, "开门失败");
			finish();
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onDestroy() {
		context.unregisterReceiver(mStatusReceive);
		// 清空发送次数
		BluetoothUtils.isSend = 0;
		beepManager.release();
		super.onDestroy();
	}

	/**
	 * Runs on every onResume. A new CameraManager and CameraPreview are made each time because
	 * releaseCamera closes the driver and drops the preview view. An IOException from openDriver
	 * is only logged.
	 */
	private void restartCamera() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();
		mCameraManager = new CameraManager(this);
		try {
			mCameraManager.openDriver();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera = mCameraManager.getCamera();
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		scanPreview.removeAllViews();
		scanPreview.addView(mPreview);
		previewing = true;

		// The scan line moves from the top to 85% of its parent's height in 3 s, then back,
		// without end.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.85f);
		mAnimation.setDuration(3000);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		scanLine.startAnimation(mAnimation);

		if (barcodeScanned) {
			barcodeScanned = false;
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}
	}

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	private void initCrop() {
		// Resolution x and y are swapped because frames are rotated to portrait before decoding.
		int cameraWidth = mCameraManager.getCameraResolution().y;
		int cameraHeight = mCameraManager.getCameraResolution().x;

		/** 获取布局中扫描框的位置信息 */
		int[] location = new int[2];
		scanCropView.getLocationInWindow(location);

		int cropLeft = location[0];
		// 56 dp (168 px at density 3) and the status bar height are subtracted from the window y
		// to place the box top relative to the container.
		int offset = (int) (getDensity(this) * 56);
		int cropTop = location[1] - getStatusBarHeight() - offset;

		// Scaling example: container width 1080, camera width 720, cropLeft 180 and cropWidth 720
		// give x = 120 and width = 480, with integer division truncating.
		int cropWidth = scanCropView.getWidth();
		int cropHeight = scanCropView.getHeight();

		/** 获取布局容器的宽高 */
		int containerWidth = scanContainer.getWidth();
		int containerHeight = scanContainer.getHeight();

		/** 计算最终截取的矩形的左上角顶点x坐标 */
		int x = cropLeft * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的左上角顶点y坐标 */
		int y = cropTop * cameraHeight / containerHeight;

		/** 计算最终截取的矩形的宽度 */
		int width = cropWidth * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的高度 */
		int height = cropHeight * cameraHeight / containerHeight;

		/** 生成最终的截取的矩形 */
		mCropRect = new Rect(x, y, width + x, height + y);
	}

	/**
	 * 获取状态栏高度
	 *
	 * @return
	 */
	private int getStatusBarHeight() {
		// Reads the internal status_bar_height resource id by reflection; any failure returns 0,
		// so only the 56 dp offset is subtracted.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			return getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size = camera.getParameters().getPreviewSize();

			/**
			 * 这里需要将获取的data翻转一下，因为相机默认拿的的横屏的数据)
			 */
			byte[] rotatedData = new byte[data.length];
			// Rotates the luminance plane 90° clockwise, so pixel (x, y) lands at row x, column
			// height-1-y. With width 4 and height 2, pixel (0,0) goes to index 1. Only
			// width*height bytes are written, and the rest of the array stays zero.
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
				}
			}
			// 宽高也要调整
			int tmp = size.width;
			size.width = size.height;
			size.height = tmp;
			// initCrop reads live view geometry, so the crop follows layout changes at the cost of
			// being recomputed for every frame.
			initCrop();

			ZBarDecoder mZBarDecoder = new ZBarDecoder();
			result = mZBarDecoder.decodeCrop(rotatedData, size.width, size.height,
					mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());
			// A hit beeps, vibrates and releases the camera before onResult, so no second frame is
			// decoded.
			if (!TextUtils.isEmpty(result)) {
				beepManager.playBeepSound();
				vib();
				releaseCamera();
				onResult(result);
			}

		}
	};

	/**
	 * Each completed focus schedules doAutoFocus 1 s later, which focuses again only while
	 * previewing is true.
	 */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	/**
	 * Dispatches on the "Tag" string of the decoded JSON. Text that is not JSON or has no Tag
	 * leaves scan_result null and is handed to the Web screen as the "result" extra.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void onResult(String text) {
		if (text != null) {
			Logger.e(text);
			getresault = true;
			try {
				JSONObject jsonobject = new JSONObject(text);
				scan_result = jsonobject.getString("Tag");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (scan_result == null) {
				ToastUtil.showToast(this, "请扫描正确的二维码");
				Intent intent = new Intent(this, Web.class);
				intent.putExtra("result", text);
				startActivity(intent);
				finish();
			} else if (scan_result.contains("SMKM_")) {
				// SMKM_ codes: the rest of the tag, trimmed and lowercased, is the door code for a
				// network open.
				door = scan_result.replace("SMKM_", "").trim().toLowerCase();
			    opendoor(door);
			} else if (scan_result.contains("LYKM_")) {
				// LYKM_ codes go over Bluetooth: the door must pass CheckUtil.getLY against the
				// stored codes.
				door = scan_result.replace("LYKM_", "").trim().toLowerCase();
				Cursor cursor = dateUtil.queryAll("opendoor_db");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						listdoors.add(cursor.getString(cursor
								.getColumnIndex("gatingCode")).toLowerCase());
					}
					cursor.close();
				}
				if (CheckUtil.getLY(listdoors, door)) {
					// The door code must have at least 15 characters or substring throws; a
					// 20-character code keeps characters 5 to 19 as the device name.
					btname = door.substring(door.length() -15, door.length());
					// The dialog and the connection start only when checkBluetoothEnabled returns
					// false; the activity then finishes after 6 s whether or not the connection
					// completes.
					if(!mBluetoothUtils.checkBluetoothEnabled()) {
						dialog = ProgressDialog.show(context, "蓝牙开门",
								"蓝牙开门中,请稍后...");
						mBluetoothUtils.Connected(btname);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (dialog != null)
									dialog.dismiss();
								finish();
							}
						}, 1000 * 6);
					}
				} else {
					ToastUtil.ShowToast(this, "没有开门权限！");
					finish();
				}
			} else if (scan_result.contains("LY-Head")
					&& scan_result.contains("LY-End")) {
				// Both markers are removed wherever they occur, and the remainder is passed as
				// "username" with setsecond 5.
				String muti_nick = scan_result.toString().replaceAll("LY-Head", "")
						.replaceAll("LY-End", "");
				Intent intent = new Intent(getBaseContext(), SetSecondAct.class);
				intent.putExtra("setsecond", 5);
				intent.putExtra("username", muti_nick);
				startActivity(intent);
				finish();
			} else {
				ToastUtil.ShowToast(this, "请扫描正确的二维码");
				finish();
			}
		}
	}

	/**
	 * Reloads the stored gatingCodes and, if the lowercased door is among them, sends an
	 * onekeyunlock command as JSON through LinphoneManager with task id 222, whose outcome arrives
	 * in MsgStateUpdata. An unknown or null door shows a toast and finishes.
	 */
	private void opendoor(String door) {
		Cursor cursor = dateUtil.queryAll("opendoor_db");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				listdoors.add(cursor.getString(cursor
						.getColumnIndex("gatingCode")).toLowerCase());
			}
			cursor.close();
		}
		if (door != null) {
			if (listdoors.contains(door)) {
				Openpass openpass = new Openpass();
				Gson gson = new Gson();
				openpass.setCmd("onekeyunlock");
				LinphoneManager.instance.scanopendoor(door, gson.toJson(openpass), 222);
			} else {
				ToastUtil.showToast(this, "没有开门权限！");
				finish();
			}

		} else {
			ToastUtil.showToast(this, "二维码错误！");
			finish();
		}

	}

	/**
	 * Lays the bitmap over the preview area at full size; it stays until restartCamera clears
	 * scanPreview.
	 */
	public void setBitmap(Bitmap bitmap) {
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setImageBitmap(bitmap);
		scanPreview.addView(imageView);
	}

	/**
	 * Handles only the Bluetooth-enable request: cancelling it falls back to the network open of
	 * the scanned door.
	 */
	@SuppressLint("NewApi")
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_BLUETOOTH_ON:
                switch (resultCode) {
                    // 点击取消按钮或点击返回键
                    case Activity.RESULT_CANCELED:
                        opendoor(door);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }

	}

	/**
	 * A location-permission denial under the Bluetooth request code also falls back to the network
	 * open; a grant does nothing here.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_BLUETOOTH_ON:
                // 如果request是针对蓝牙定位的
                // 如果用户授权了定位功能
                if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // 用户拒绝了授权
                    opendoor(door);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        return;
                    }
                }
                break;
        }

	}

	}
