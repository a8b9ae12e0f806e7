/*
 * Runs one scan per open request and hands the chosen listed lock, with its listed password and
 * the caller's user id, to startOneKeyOperation. Without needCmpRssi the first listed lock seen is
 * opened mid-scan. With it, the strongest one seen is opened when the scan ends, and a scan that
 * found none goes to notifyNoOperateDevice.
 */
package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;

import java.util.List;

/**
 * Lock mode 3: each one-key open scans for the listed locks and opens the one found (with
 * needCmpRssi, the strongest by the end of the scan); a scan that finds none reports -9.
 */
public class ScanLockMode extends BlueLockPubCallBackBase {

    private static final int SCAN_PERIOD = 3000;

    /**
     * True only between openDevice and the hand-off of the chosen lock, so late scan reports and a
     * second scan end are ignored.
     */
    private boolean searching;
    private int userId;

    public ScanLockMode(Context context, List deviceList, boolean needCmpRssi) {
        super(context);
        this.deviceList = deviceList;
        this.needCmpRssi = needCmpRssi;
        this.operateLockMode = 3;
    }

    public void openDevice(int userId) {
        this.userId = userId;
        leDevice = null;
        searching = true;
        blueLockPub.scanDevice(SCAN_PERIOD);
    }

    public void stop() {
        searching = false;
        blueLockPub.stopScanDevice();
    }

    @Override
    public void scanDeviceCallBack(LEDevice device, int result, int rssi) {
        if (!searching) {
            return;
        }
        LEDevice listed = findListed(device.getDeviceAddr());
        // A listed lock seen again at a weaker signal keeps its earlier, stronger reading.
        if (listed != null && (leDevice == null || rssi > leDevice.getRssi())) {
            listed.setRssi(rssi);
            leDevice = listed;
        }
        if (leDevice != null && !needCmpRssi) {
            operate();
        }
    }

    @Override
    public void scanDeviceEndCallBack(int result) {
        if (!searching) {
            return;
        }
        if (leDevice == null) {
            searching = false;
            blueLockPub.notifyNoOperateDevice();
        } else {
            operate();
        }
    }

    private void operate() {
        // Cleared before the scan is stopped, so no report or scan end arriving afterwards can
        // call operate a second time.
        searching = false;
        blueLockPub.stopScanDevice();
        blueLockPub.startOneKeyOperation(leDevice, leDevice.getDevicePsw(), userId);
    }

    /** The open result needs nothing of this mode: the next open scans again. */
    @Override
    public void openCloseDeviceCallBack(int result, int status, String... args) {
    }
}
