/*
 * Checks the lock modes against two locks at different signal strengths. Mode 1 picks the
 * strongest listed lock already seen, mode 3 scans on each open, and switching to mode 2 ends
 * both. The one-key calls pass a null device, id and password, so the mode alone must supply the
 * lock and its listed password.
 */
package com.dh.bluelock.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dh.bluelock.HostTestBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;

import lock.LockStandIn;

import org.junit.Test;

import java.util.List;

public class LockModeTest extends HostTestBase {

    private static final String FAR = "00:00:00:00:00:0F";
    private static final String NEAR = "00:00:00:00:00:0E";
    private static final String ABSENT = "00:00:00:00:00:0A";

    private static LEDevice listed(String address, String name) {
        LEDevice device = new LEDevice(address, name);
        device.setDevicePsw(KEY);
        return device;
    }

    private BlueLockPub twoLocks() {
        new LockStandIn(app, FAR, "Door01000000F1", -80);
        // NEAR's -40 is stronger than FAR's -80, and needCmpRssi must choose by that difference.
        new LockStandIn(app, NEAR, "Door01000000E1", -40);
        return startSdk();
    }

    private boolean opened(String id) {
        return calls.contains("openCloseDeviceCallBack[0, 1, [" + id + "]]");
    }

    @Test
    public void proximityModeOpensTheStrongestListedLockInRange() {
        BlueLockPub pub = twoLocks();
        pub.setLockMode(1, List.of(listed(FAR, "Door01000000F1"), listed(NEAR, "Door01000000E1")), true);
        // 3500 ms outlasts one 3000 ms scan, so its results already sit in the seen maps before
        // the open.
        idleFor(3500);
        calls.clear();
        pub.oneKeyOpenDevice(null, null, null);
        idleFor(300);
        assertTrue(opened("000000E1"));
        assertEquals(NEAR, pub.getOperateLEDevice().getDeviceAddr());
        assertTrue(calls.contains("disconnectDeviceCallBack[0, 0]"));

        // A list whose only lock is out of range makes the open fail at once with -9, before any
        // looper time passes.
        pub.setLockMode(1, List.of(listed(ABSENT, "Door010000000A")), true);
        calls.clear();
        pub.oneKeyOpenDevice(null, null, null);
        assertEquals(List.of("openCloseDeviceCallBack[-9, 0, []]"), calls);
    }

    @Test
    public void scanModeOpensTheListedLockItFinds() {
        BlueLockPub pub = twoLocks();
        pub.setLockMode(3, List.of(listed(ABSENT, "Door010000000A")), false);
        pub.oneKeyOpenDevice(null, null, null, 7);
        // The -9 must come at the scan's end and not before: there is nothing at 2999 ms, then the
        // report arrives at 3000 ms.
        idleFor(2999);
        assertFalse(calls.contains("openCloseDeviceCallBack[-9, 0, []]"));
        idleFor(1);
        assertTrue(calls.contains("openCloseDeviceCallBack[-9, 0, []]"));

        pub.setLockMode(3, List.of(listed(FAR, "Door01000000F1")), false);
        pub.oneKeyOpenDevice(null, null, null, 7);
        idleFor(300);
        assertTrue(opened("000000F1"));
        assertEquals(FAR, pub.getOperateLEDevice().getDeviceAddr());
    }

    @Test
    public void otherModesStopAndDropTheLockModes() {
        BlueLockPub pub = twoLocks();
        pub.setLockMode(1, List.of(listed(NEAR, "Door01000000E1")), false);
        pub.oneKeyOpenDevice(null, null, null);
        idleFor(300);
        pub.setLockMode(2, null, false);
        assertNull(pub.getOperateLEDevice());
        assertFalse(scanning());
        // Ten seconds span several scan periods, which shows the scan loop was not restarted.
        idleFor(10000);
        assertFalse(scanning());
    }
}
