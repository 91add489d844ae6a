/*
 * Call order matters: initialize must run first, because until then the adapter is null and
 * checkBluetooth, scanBleDevice and Connected do nothing useful. Connected records the wanted
 * name, connects at once if the device was seen, or starts one timed scan whose results connect
 * when the name appears. After service discovery the first writable characteristic is kept for
 * writeData. checkDeviceScanning and checkGattConnected undo the scan and the connection. Scan
 * state, the devices map and the target are shared fields changed by both the caller's calls and
 * the callbacks.
 */
package com.wp.jiajia.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.wp.jiajia.activity.ScanActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙 (BLE) 开门: 扫描门禁, 按名字连接, 找到可写特征后发开门数据.
 * 结果通过调用方的 Handler 上报 (what):
 * 0 请求打开蓝牙, 1 开始扫描, 2 停止扫描, 3 扫描结束, 5 数据已发送, 7 特征可用(开门), 14 连接断开
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothUtils {

    public static final int ENABLE_BLUETOOTH = 0;
    public static final int DEVICE_SCAN_STARTED = 1;
    public static final int DEVICE_SCAN_STOPPED = 2;
    public static final int DEVICE_SCAN_COMPLETED = 3;
    public static final int DATA_SENDED = 5;
    public static final int CHARACTERISTIC_ACCESSIBLE = 7;
    public static final int DEVICE_DISCONNECTED = 14;

    /**
     * Timeout in milliseconds. A scan not stopped earlier ends after 10 s, sending
     * DEVICE_SCAN_STOPPED and then DEVICE_SCAN_COMPLETED.
     */
    private static final long SCAN_PERIOD = 10000;

    // 本次页面已发送开门数据的次数 (ScanActivity 退出时清零)
    public static int isSend = 0;

    private Activity activity;
    private Handler handler;
    /**
     * Scan-result handling and the scan timeout run on the main thread through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Seen devices keyed by lower-cased name, so lookups ignore case. A later device with the same
     * name replaces the earlier one.
     */
    private Map<String, BluetoothDevice> devices = new HashMap<String, BluetoothDevice>();
    private boolean scanning = false;
    /**
     * target is the name last passed to Connected. searched makes Connected start a scan at most
     * once for the life of this object.
     */
    private String target;
    private boolean searched = false;

    public BluetoothUtils(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void initialize() {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            adapter = manager.getAdapter();
        }
    }

    // 不支持 BLE 或蓝牙未打开时返回 true (未打开时请求打开)
    public boolean checkBluetooth() {
        // adapter stays null until initialize has run, so calling this first also returns true, as
        // does a device without BLE.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || adapter == null) {
            return true;
        }
        return checkBluetoothEnabled();
    }

    // 蓝牙未打开时请求打开并返回 true
    public boolean checkBluetoothEnabled() {
        if (adapter == null) {
            return true;
        }
        if (!adapter.isEnabled()) {
            send(ENABLE_BLUETOOTH);
            return true;
        }
        return false;
    }

    public void scanBleDevice(boolean enable) {
        if (adapter == null) {
            return;
        }
        if (enable) {
            if (scanning) {
                return;
            }
            scanning = true;
            // The timeout is posted before the scan starts, and a manual stop removes it, so
            // DEVICE_SCAN_COMPLETED is sent only when the period runs out. A second start while
            // scanning is ignored and does not extend the timeout.
            mainHandler.postDelayed(stopScan, SCAN_PERIOD);
            adapter.startLeScan(scanCallback);
            send(DEVICE_SCAN_STARTED);
        } else if (scanning) {
            mainHandler.removeCallbacks(stopScan);
            scanning = false;
            adapter.stopLeScan(scanCallback);
            send(DEVICE_SCAN_STOPPED);
        }
    }

    private Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            scanBleDevice(false);
            send(DEVICE_SCAN_COMPLETED);
        }
    };

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            final String name = device.getName();
            if (name == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    devices.put(name.toLowerCase(), device);
                    // 正在找的门禁出现了就直接连接
                    if (target != null && target.equalsIgnoreCase(name) && gatt == null) {
                        // This only runs while no connection exists, so repeated results for the
                        // same device don't connect twice. Stopping first also cancels the
                        // timeout, so no DEVICE_SCAN_COMPLETED follows.
                        scanBleDevice(false);
                        connect(device);
                    }
                }
            });
        }
    };

    // 按设备名连接; 没扫到过就扫描一次, 仍找不到报断开
    public void Connected(String name) {
        if (adapter == null || name == null) {
            return;
        }
        // target is set even when the device is already known, so a later scan result with this
        // name can still connect.
        target = name;
        // Example sequence: the first call for an unseen name starts the scan, a call during the
        // scan only updates target, and a call after a scan that did not find the name sends
        // DEVICE_DISCONNECTED.
        BluetoothDevice device = devices.get(name.toLowerCase());
        if (device != null) {
            if (gatt == null) {
                connect(device);
            }
        } else if (!searched) {
            searched = true;
            scanBleDevice(true);
        } else if (!scanning) {
            send(DEVICE_DISCONNECTED);
        }
    }

    private void connect(BluetoothDevice device) {
        // The returned gatt is stored at once, so the other paths see a connection as started even
        // before it is up.
        gatt = device.connectGatt(activity, false, gattCallback);
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The drop is only reported and gatt stays set, so Connected will not reconnect
                // until checkGattConnected clears it.
                send(DEVICE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // Services and characteristics are walked in the order the device reports them. The
            // search stops at the first one with either write property, so later writable ones are
            // never used.
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int props = c.getProperties();
                    if ((props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        characteristic = c;
                        // 发一次开门数据 (帧由 ScanActivity 按门禁名组成)
                        if (isSend == 0) {
                            // isSend is static, so all instances share it. While it is above zero,
                            // later discoveries only send CHARACTERISTIC_ACCESSIBLE.
                            isSend++;
                            ScanActivity.onSendBtnClicked();
                        }
                        send(CHARACTERISTIC_ACCESSIBLE);
                        return;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                send(DATA_SENDED);
            }
        }
    };

    public void writeData(byte[] data) {
        // Data is dropped without any message before a writable characteristic is found, or after
        // checkGattConnected.
        if (gatt == null || characteristic == null) {
            return;
        }
        characteristic.setValue(data);
        gatt.writeCharacteristic(characteristic);
    }

    // 还在扫描就停下
    public void checkDeviceScanning() {
        if (scanning) {
            scanBleDevice(false);
        }
    }

    // 还连着就断开并释放
    public void checkGattConnected() {
        if (gatt != null) {
            // Closing after disconnect frees the client. Clearing both fields lets Connected open
            // a new connection later, while searched stays set.
            gatt.disconnect();
            gatt.close();
            gatt = null;
            characteristic = null;
        }
    }

    // 十六进制串 ("fc030f...") 转字节
    public byte[] stringToBytes(String hex) {
        // Two characters make one byte, and an odd last character is ignored. Example: "0aff"
        // gives 0x0A and 0xFF, which are 10 and -1 as Java bytes. Non-hex characters throw
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    // 字节转十六进制串, 每字节后一个空格 ("FC 03 0F ")
    public String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff turns a negative byte such as -1 into 255, so it prints as FF. Example: {10,
            // -1} gives "0A FF " with a trailing space.
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString();
    }

    private void send(int what) {
        handler.obtainMessage(what).sendToTarget();
    }
}
