/*
 * Gives every SDK test the same host. Before each test it clears the BlueLockPub and BleScanner
 * singletons and sets up the Bluetooth adapter, the permissions and the service binding. It also
 * offers helpers to start the SDK with a recording callback, place the lock, build the matching
 * LEDevice and move the main looper. Tests read what happened from calls, in the order the
 * callbacks came.
 */
package com.dh.bluelock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.scan.BleScanner;
import com.dh.bluelock.service.BluetoothBoardService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lock.LockStandIn;

/**
 * Does the host's part as Android would: BLE present and on, Bluetooth permissions granted, the SDK's
 * service bound on request; and starts each test with no SDK singleton left from the one before.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected static final String ADDRESS = "00:11:22:33:44:55";
    protected static final String NAME = "Door01A1B2C3D4";
    protected static final String KEY = "12345678";

    protected Application app;
    /**
     * Filled by the recorder that startSdk installs; tests clear it just before the step they
     * check.
     */
    protected final List<String> calls = new ArrayList<>();

    @Before
    public void hostUp() throws Exception {
        // Each class keeps its singleton in a static field named instance; setting it to null
        // stops state from the previous test being reused.
        for (Class<?> owner : new Class<?>[] {BlueLockPub.class, BleScanner.class}) {
            Field instance = owner.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        Intent intent = new Intent(app, BluetoothBoardService.class);
        // Robolectric will answer any bindService for this component with the binder of a service
        // it creates and starts here.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
                Robolectric.setupService(BluetoothBoardService.class).onBind(intent));
    }

    /** A listener that writes down each call as name[args], a device as its address. */
    protected static BlueLockPubCallBack recorder(List<String> into) {
        return (BlueLockPubCallBack) Proxy.newProxyInstance(BlueLockPubCallBack.class.getClassLoader(),
                new Class<?>[] {BlueLockPubCallBack.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // Object's own methods are answered here, so the proxy can be stored,
                        // compared and printed without those calls being recorded.
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "recorder";
                        default:
                            // A copy, so replacing devices with their addresses leaves the
                            // arguments the SDK passed untouched.
                            Object[] shown = args.clone();
                            for (int i = 0; i < shown.length; i++) {
                                if (shown[i] instanceof LEDevice) {
                                    shown[i] = ((LEDevice) shown[i]).getDeviceAddr();
                                }
                            }
                            // deepToString also spells out varargs arrays, so an open is recorded
                            // as openCloseDeviceCallBack[0, 1, [A1B2C3D4]].
                            into.add(method.getName() + Arrays.deepToString(shown));
                            // Every recorded call is answered with null, which suits void
                            // callbacks.
                            return null;
                    }
                });
    }

    /** The SDK as an app starts it, with the recorder as its result callback. */
    protected BlueLockPub startSdk() {
        BlueLockPub pub = BlueLockPub.bleLockInit(app);
        pub.setResultCallBack(recorder(calls));
        return pub;
    }

    protected LockStandIn lock() {
        return new LockStandIn(app, ADDRESS, NAME, -50);
    }

    /** The lock as a scan reports it. */
    protected static LEDevice device() {
        LEDevice device = new LEDevice(ADDRESS, NAME);
        device.setDevicePsw(KEY);
        return device;
    }

    protected boolean scanning() {
        // True while the adapter's LE scanner has any scan running.
        return !shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner())
                .getActiveScans().isEmpty();
    }

    protected static void idle() {
        // Runs only the tasks already due and does not move the clock; idleFor moves it, so timed
        // steps such as a scan's end can fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Connects as an app does and waits until services are found. */
    protected LEDevice connected(BlueLockPub pub) {
        LEDevice device = device();
        pub.connectDevice(device);
        // Lets the connection and service-discovery callbacks run, then clears them, so a test
        // records only what its own commands cause.
        idle();
        calls.clear();
        return device;
    }
}
