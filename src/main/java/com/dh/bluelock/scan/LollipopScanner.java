/*
 * Scans through BluetoothLeScanner on Lollipop and later. LollipopScanCallback filters and reports
 * hits, and LollipopScanTimeout stops each scan after its delay. The scanner object is looked up
 * when the callback is created and again at start if it was missing, since the adapter returns
 * none while Bluetooth is off.
 */
package com.dh.bluelock.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.dh.bluelock.util.ServiceUuids;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LollipopScanner extends BleScanner {

    private ScanCallback scanCallback;
    private List scanFilters;
    private BluetoothLeScanner leScanner;

    protected LollipopScanner(Context context) {
        super(context);
    }

    /**
     * Runs inside the BleScanner constructor before initCallback, after the base has set the
     * adapter and handler.
     */
    @Override
    protected final void initialize() {
        super.initialize();
        scanFilters = new ArrayList<>();
        scanFilters.add(new ParcelUuid(UUID.fromString(ServiceUuids.SERVICE_UUID)));
        scanFilters.add(new ParcelUuid(UUID.fromString(ServiceUuids.ALT_SERVICE_UUID)));
    }

    @Override
    public void startScan(int timeout, boolean beaconOnly) {
        this.beaconOnly = beaconOnly;
        setScanning(true, timeout);
    }

    @Override
    public void setScanning(boolean enable, int timeout) {
        try {
            // Uses the same gate as the legacy scanner. A start while the adapter is on and a scan
            // is already running does nothing, and a stop always goes to the stop branch.
            if (!enable || !mBluetoothAdapter.isEnabled() || !scanning) {
                if (enable) {
                    // The timeout of a scan stopped before this one is dropped. The new one is
                    // posted before the scanner lookup, so end callbacks still fire when no
                    // scanner is available and the method returns early.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new LollipopScanTimeout(this), timeout);
                    scanning = true;
                    if (null == leScanner) {
                        leScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    }
                    if (null == leScanner) return;

                    // Scans in low-latency mode with no filters, so every advertiser reaches the
                    // callback's own filter. A report delay of 0 keeps results coming one at a
                    // time when the hardware could batch them.
                    ScanSettings.Builder scanSettingsBuilder =
                            new ScanSettings.Builder()
                                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    if (mBluetoothAdapter.isOffloadedScanBatchingSupported())
                        scanSettingsBuilder.setReportDelay(0);
                    ScanSettings scanSettings = scanSettingsBuilder.build();
                    leScanner.startScan(null, scanSettings, scanCallback);
                } else {
                    scanning = false;
                    leScanner.stopScan(scanCallback);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void stopScan() {
        try {
            scanning = false;
            beaconOnly = false;

            if (!mBluetoothAdapter.isEnabled()) return;

            leScanner.stopScan(scanCallback);
        } catch (Exception e) {
        }
    }

    @Override
    public void initCallback() {
        leScanner = mBluetoothAdapter.getBluetoothLeScanner();
        scanCallback = new LollipopScanCallback(this);
    }

}
