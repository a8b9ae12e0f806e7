/*
 * Keeps a rolling record of which listed locks are in range by starting a new 3000 ms scan each
 * time one ends, so getTargetDevice can answer at once. Scan reports fill seenNow; at each scan
 * end that map becomes seenBefore and a fresh map starts. The loop runs only between start and
 * stop. It pauses while operateLockMode is 2, and an open or close result resumes it.
 */
package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;

import java.util.HashMap;
import java.util.List;

/**
 * Lock mode 1: while started it scans again and again for the listed locks, so that a one-key
 * open takes the one in range at once. A one-key open sets its lock mode to 2 and stops the
 * scan; its open or close result starts the scan again.
 */
public class ProximityLockMode extends BlueLockPubCallBackBase {

    private static final int SCAN_PERIOD = 3000;

    private boolean started;
    /** Listed locks seen by the running scan, and by the scan before it, by address. */
    private HashMap<String, Integer> seenNow = new HashMap<>();
    private HashMap<String, Integer> seenBefore = new HashMap<>();

    /**
     * deviceList, needCmpRssi, operateLockMode and blueLockPub belong to BlueLockPubCallBackBase;
     * the list must hold LEDevice objects, since getTargetDevice casts each item.
     */
    public ProximityLockMode(Context context, List deviceList, boolean needCmpRssi) {
        super(context);
        this.deviceList = deviceList;
        this.needCmpRssi = needCmpRssi;
        this.operateLockMode = 1;
    }

    public void start() {
        started = true;
        operateLockMode = 1;
        blueLockPub.scanDevice(SCAN_PERIOD);
    }

    public void stop() {
        started = false;
        blueLockPub.stopScanDevice();
    }

    /**
     * The listed lock in range, with its listed password: the first of the list, or with
     * needCmpRssi the one of the strongest signal. Null when none is in range.
     */
    public LEDevice getTargetDevice() {
        LEDevice target = null;
        for (Object item : deviceList) {
            LEDevice listed = (LEDevice) item;
            // A reading from the running scan wins; the finished scan's map covers the time just
            // after a restart, while seenNow is still empty.
            Integer rssi = seenNow.containsKey(listed.getDeviceAddr())
                    ? seenNow.get(listed.getDeviceAddr()) : seenBefore.get(listed.getDeviceAddr());
            // Example with needCmpRssi, listing FAR then NEAR seen at -80 and -40: FAR is taken
            // first, then -40 > -80 replaces it with NEAR. Without needCmpRssi the first listed
            // lock in range stays.
            if (rssi != null && (target == null || needCmpRssi && rssi > target.getRssi())) {
                listed.setRssi(rssi);
                target = listed;
            }
        }
        leDevice = target;
        return target;
    }

    @Override
    public void scanDeviceCallBack(LEDevice device, int result, int rssi) {
        if (findListed(device.getDeviceAddr()) != null) {
            seenNow.put(device.getDeviceAddr(), rssi);
        }
    }

    @Override
    public void scanDeviceEndCallBack(int result) {
        seenBefore = seenNow;
        seenNow = new HashMap<>();
        if (started && operateLockMode != 2) {
            blueLockPub.scanDevice(SCAN_PERIOD);
        }
    }

    @Override
    public void openCloseDeviceCallBack(int result, int status, String... args) {
        if (operateLockMode == 2) {
            operateLockMode = 1;
            if (started) {
                blueLockPub.scanDevice(SCAN_PERIOD);
            }
        }
    }
}
