package com.dh.bluelock.service;

import static org.junit.Assert.assertEquals;

import com.dh.bluelock.HostTestBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;

import lock.LockStandIn;

import org.junit.Test;

import java.util.List;

public class LinkTest extends HostTestBase {

    @Test
    public void connectReportsConnectingConnectedAndServiceFound() {
        lock();
        BlueLockPub pub = startSdk();
        pub.connectDevice(device());
        idle();
        // Status 1 (connecting) comes first, then 2 (connected), then service discovery.
        assertEquals(List.of("connectDeviceCallBack[0, 1]", "connectingDeviceCallBack[0]",
                "connectDeviceCallBack[0, 2]", "servicefoundCallBack[0, 1]"), calls);
        assertEquals(2, pub.getDeviceStatus(device()));
        // service discovery answers the connect: its timeout does not cut the link
        idleFor(9000);
        assertEquals(4, calls.size());
    }

    @Test
    public void commandReachesItsCallbackWithTheLocksAnswer() {
        lock();
        BlueLockPub pub = startSdk();
        LEDevice device = connected(pub);
        pub.readDeviceInfo(device, KEY);
        idle();
        // The reply reaches the callback only after idling, because the lock's notifications are
        // posted to the main looper.
        assertEquals(List.of("readDeviceInfoCallBack[0, A1B2C3D4, 90]"), calls);
    }

    @Test
    public void disconnectEndsTheLink() {
        lock();
        BlueLockPub pub = startSdk();
        LEDevice device = connected(pub);
        pub.disconnectDevice(device);
        idleFor(200);
        // Within 200 ms both the connect status 0 and the disconnect callback are reported.
        assertEquals(List.of("connectDeviceCallBack[0, 0]", "disconnectDeviceCallBack[0, 0]"), calls);
        assertEquals(0, pub.getDeviceStatus(device));
    }

    @Test
    public void unansweredConnectAndCommandTimeOut() {
        LockStandIn lock = lock();
        BlueLockPub pub = startSdk();
        pub.connectDevice(new LEDevice("00:00:00:00:00:09", "Door01000000B9"));
        idleFor(7999);
        assertEquals(List.of("connectDeviceCallBack[0, 1]", "connectingDeviceCallBack[0]"), calls);
        idleFor(1);
        // At exactly 8000 ms the connect fails with -6 in both fields.
        assertEquals("connectDeviceCallBack[-6, -6]", calls.get(2));

        LEDevice device = connected(pub);
        // A silent lock still receives frames but sends no reply.
        lock.setSilent(true);
        pub.readVerInfo(device);
        idleFor(4999);
        assertEquals(List.of(), calls);
        idleFor(1);
        // An unanswered command times out at 5000 ms with -6 and null strings, unlike the empty
        // strings of a refusal without a service.
        assertEquals(List.of("readVerInfoCallBack[-6, null, null, 0]"), calls);
    }

    @Test
    public void commandWithoutServiceFails() {
        // No lock is set up here, so no service is ever found and the call fails synchronously
        // with -1.
        BlueLockPub pub = startSdk();
        pub.readDeviceConfig(device(), "A1B2C3D4", KEY);
        assertEquals(List.of("readDeviceConfigCallBack[-1, 0, 0, 0, 0]"), calls);
    }
}
