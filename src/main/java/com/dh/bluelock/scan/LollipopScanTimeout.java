package com.dh.bluelock.scan;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.Set;

/**
 * Ends a scan after the delay: it clears both flags, stops the scan, then sends
 * scanDeviceEndCallBack(0) to the main callback and to each listener mapped to true.
 */
final class LollipopScanTimeout implements Runnable {

    final LollipopScanner owner;

    LollipopScanTimeout(LollipopScanner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            this.owner.scanning = false;
            this.owner.beaconOnly = false;
            this.owner.stopScan();

            if (this.owner.callback != null) {
                this.owner.callback.scanDeviceEndCallBack(0);
            }
            Set<BlueLockPubCallBack> keys = this.owner.callbackMap.keySet();
            for (BlueLockPubCallBack key : keys) {
                // A null map value throws here, and the catch skips the remaining listeners.
                if ((boolean) this.owner.callbackMap.get(key)) {
                    key.scanDeviceEndCallBack(0);
                }
            }
        } catch (Exception e) {
        }
    }
}
