/*
 * Receives results from the BluetoothLeScanner and sends each device through one filter-and-report
 * path, whether it arrives alone or in a batch. Scan failures only reach the base class, so
 * listeners get no callback for them.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.Constants;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class LollipopScanCallback extends ScanCallback {

    final LollipopScanner owner;

    LollipopScanCallback(LollipopScanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onBatchScanResults(List scanResults) {
        super.onBatchScanResults(scanResults);
        // A batch is reported device by device in list order, each with its own RSSI.
        Iterator iterator = scanResults.iterator();
        while (iterator.hasNext()) {
            ScanResult result = (ScanResult) iterator.next();
            this.reportDevice(result.getDevice(), result.getRssi());
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        this.reportDevice(result.getDevice(), result.getRssi());
    }

    /**
     * Accepts a device only with a non-empty address, a non-empty name and a device type that
     * parses as an integer. In beacon-only mode only type 20 passes; otherwise types outside 0..10
     * pass only when Constants.SCAN_IBEACON is set. The main callback is told first, then each
     * listener whose map value is true, all with result 0. An exception from any listener stops
     * the remaining ones and is swallowed.
     */
    private void reportDevice(BluetoothDevice bluetoothDevice,int rssi) {
        try {
            if (bluetoothDevice == null || bluetoothDevice.getAddress() == null
                    || bluetoothDevice.getName() == null ||bluetoothDevice.getAddress().isEmpty()
                    || bluetoothDevice.getName().isEmpty())
                return;

            LEDevice leDevice = new LEDevice(bluetoothDevice.getAddress(), bluetoothDevice.getName());
            if (leDevice.getDeviceType().isEmpty()) return;

            else {
                try {
                    int devType = Integer.parseInt(leDevice.getDeviceType());
                    if (this.owner.beaconOnly && devType != 20) return;
                    else if ((devType < 0 || devType > 10) && !Constants.SCAN_IBEACON && !this.owner.beaconOnly)
                        return;
                } catch (Exception e) {
                    return;
                }
            }

            leDevice.setRssi(rssi);
            if (this.owner.callback != null) {
                this.owner.callback.scanDeviceCallBack(leDevice,
                        0, rssi);
            }
            Set<BlueLockPubCallBack> keys = this.owner.callbackMap.keySet();
            for (BlueLockPubCallBack key : keys) {
                if ((boolean) this.owner.callbackMap.get(key)) {
                    key.scanDeviceCallBack(leDevice,
                            0, rssi);
                }
            }
        } catch (Exception e) {
        }
    }
}
