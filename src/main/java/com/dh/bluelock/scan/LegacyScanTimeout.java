/*
 * Ends a legacy scan when its delay elapses. It clears both flags, stops the adapter scan with the
 * owner's callback, then sends scanDeviceEndCallBack(0) to the main callback and to each listener
 * mapped to true. Exceptions are swallowed.
 */
package com.dh.bluelock.scan;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.Set;

final class LegacyScanTimeout implements Runnable {

    final LegacyScanner owner;

    LegacyScanTimeout(LegacyScanner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            this.owner.scanning = false;
            this.owner.beaconOnly = false;
            this.owner.mBluetoothAdapter.stopLeScan(this.owner.leScanCallback);
            if (this.owner.callback != null) {
                this.owner.callback.scanDeviceEndCallBack(0);
            }
            Set<BlueLockPubCallBack> keys = this.owner.callbackMap.keySet();
            for (BlueLockPubCallBack key : keys) {
                if ((boolean) this.owner.callbackMap.get(key)) {
                    key.scanDeviceEndCallBack(0);
                }
            }
        } catch (Exception e) {
        }
    }
}
