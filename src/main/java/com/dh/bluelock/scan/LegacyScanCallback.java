/*
 * Turns each legacy LE scan hit into an LEDevice. Devices that fail the filter are dropped; the
 * rest are reported with result 0, first to the scanner's main callback and then to each listener
 * mapped to true. Any exception ends the report silently.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.Constants;

import java.util.Set;

final class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

    final LegacyScanner owner;

    LegacyScanCallback(LegacyScanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        try {
            if (bluetoothDevice == null || bluetoothDevice.getAddress() == null
                    || bluetoothDevice.getName() == null || bluetoothDevice.getAddress().isEmpty()
                    || bluetoothDevice.getName().isEmpty())
                return;

            LEDevice leDevice = new LEDevice(bluetoothDevice.getAddress(), bluetoothDevice.getName());
            if (leDevice.getDeviceType().isEmpty()) return;

            else {
                try {
                    // The type must parse as an integer. In beacon-only mode only 20 passes;
                    // otherwise values outside 0..10 pass only when Constants.SCAN_IBEACON is set.
                    // For example, type 5 passes a normal scan, 20 is dropped in a normal scan
                    // with SCAN_IBEACON off, and a non-numeric type is dropped by the parse
                    // exception.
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
