/*
 * Scans through the BluetoothAdapter LE API used before Lollipop. LegacyScanCallback filters and
 * reports hits, and LegacyScanTimeout ends each scan after the requested number of milliseconds.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public final class LegacyScanner extends BleScanner {

    BluetoothAdapter.LeScanCallback leScanCallback;

    protected LegacyScanner(Context context) {
        super(context);
    }

    @Override
    public final void startScan(int timeout, boolean beaconOnly) {
        this.beaconOnly = beaconOnly;
        setScanning(true, timeout);
    }

    @Override
    public final void stopScan() {
        try {
            scanning = false;
            beaconOnly = false;
            // stopScan does not cancel the posted timeout, so the end callbacks still arrive when
            // it elapses.
            if (!mBluetoothAdapter.isEnabled()) return;
            mBluetoothAdapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
        }
    }

    @Override
    public final void setScanning(boolean enable, int timeout) {
        try {
            // A start request is ignored only when the adapter is on and a scan is already
            // running, so it neither restarts the scan nor extends its timeout. A stop request
            // always takes the stop branch.
            if (!enable || !mBluetoothAdapter.isEnabled() || !scanning) {
                if (enable) {
                    // Each accepted start drops the timeout of a scan stopped before it and posts
                    // its own LegacyScanTimeout after timeout milliseconds.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new LegacyScanTimeout(this), timeout);
                    scanning = true;
                    mBluetoothAdapter.startLeScan(leScanCallback);
                } else {
                    scanning = false;
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void initCallback() {
        this.leScanCallback = new LegacyScanCallback(this);
    }
}
