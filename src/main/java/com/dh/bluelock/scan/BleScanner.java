/*
 * Holds a single BLE scanner per process, chosen by Android version, along with the state its
 * subclasses share: the adapter, a Handler for timeouts, the scanning and beacon-only flags, one
 * main callback and a map of extra listeners to an enable flag. The constructor runs initialize
 * before initCallback, so a subclass can use the adapter when it sets up its callback.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.HashMap;

public abstract class BleScanner {

    private static BleScanner instance = null;
    private Context context;

    protected boolean scanning;
    protected boolean beaconOnly;
    protected BlueLockPubCallBack callback;

    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Maps BlueLockPubCallBack listeners to Boolean flags. Scan and timeout code walks it without
     * a null check and notifies only keys mapped to true, so it must be set before scanning.
     */
    protected HashMap callbackMap;
    protected Handler mHandler;

    protected BleScanner(Context context) {
        this.context = context;
        this.initialize();
        this.initCallback();
    }

    protected void initialize() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mHandler = new Handler();
    }

    /**
     * The version check runs only on the first call; later calls return the cached scanner and
     * ignore the context passed in.
     */
    public static BleScanner getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return instance = new MarshmallowScanner(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return instance = new LollipopScanner(context);
            } else {
                return instance = new LegacyScanner(context);
            }
        }
    }

    public abstract void startScan(int timeout, boolean beaconOnly);

    public abstract void setScanning(boolean enable,int timeout);

    public abstract void stopScan();

    public abstract void initCallback();

    public final void setCallbackMap(HashMap callbackMap) {
        this.callbackMap = callbackMap;
    }

    public final void setCallback(BlueLockPubCallBack callBack) {
        this.callback = callBack;
    }
}
