/*
 * Runs the SDK the way an app would, inside Robolectric. The host setup prepares Bluetooth, the
 * permissions, the bound board service and a LockStandIn lock. A BlueLockPub with one callback
 * then scans, opens the lock it found and reads that lock's version. Each step after a call is
 * driven by moving the main looper's clock, because the SDK's callbacks and timers run on that
 * looper and nothing happens between calls until idleFor runs.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.service.BluetoothBoardService;

import lock.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The SDK as an app uses it, run under Robolectric against the lock stand-in: scan, a one-key
 * open and a one-key version read of the lock found, printing each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueLockExample {

    /**
     * Set by scanDeviceCallBack, so it stays null until a scan reports a lock; each report
     * replaces the one before.
     */
    private LEDevice found;

    @Test
    public void run() {
        // The host's part: BLE on, permissions granted, the SDK's service bound, a lock nearby.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        Intent intent = new Intent(app, BluetoothBoardService.class);
        // Makes Robolectric answer a bindService for BluetoothBoardService with this service's
        // binder, so the SDK's bind reaches a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
                Robolectric.setupService(BluetoothBoardService.class).onBind(intent));
        // Places a lock with this address, name and signal strength for the scan to find; by
        // LEDevice's rule its name gives type 01 and id A1B2C3D4.
        new LockStandIn(app, "00:11:22:33:44:55", "Door01A1B2C3D4", -55);

        // The app's part.
        BlueLockPub pub = BlueLockPub.bleLockInit(app);
        pub.setResultCallBack(new BlueLockPubCallBackBase() {
            @Override
            public void scanDeviceCallBack(LEDevice device, int result, int rssi) {
                System.out.println("scanDeviceCallBack " + device.getDeviceAddr() + " id " + device.getDeviceId()
                        + " type " + device.getDeviceType() + " rssi " + rssi);
                found = device;
            }

            @Override
            public void scanDeviceEndCallBack(int result) {
                System.out.println("scanDeviceEndCallBack " + result);
            }

            @Override
            public void connectDeviceCallBack(int result, int status) {
                System.out.println("connectDeviceCallBack " + result + " state " + status);
            }

            @Override
            public void disconnectDeviceCallBack(int result, int status) {
                System.out.println("disconnectDeviceCallBack " + result + " state " + status);
            }

            @Override
            public void openCloseDeviceCallBack(int result, int status, String... args) {
                System.out.println("openCloseDeviceCallBack " + result + " door " + status);
            }

            @Override
            public void readVerInfoCallBack(int result, String firmware, String sdk, int deviceType) {
                System.out.println("readVerInfoCallBack " + result + " " + firmware + ", " + sdk + ", type " + deviceType);
            }
        });
        pub.scanDevice(2000);
        // Moving the clock by the scan's 2000 ms lets the scan run to its end, so
        // scanDeviceEndCallBack fires before the open.
        idleFor(2000);
        // A scanned LEDevice carries no password, so the app sets the lock's password here before
        // the one-key open reads it with getDevicePsw.
        found.setDevicePsw("12345678");
        // The id passed here came from the device's advertised name when the scan built it.
        pub.oneKeyOpenDevice(found, found.getDeviceId(), found.getDevicePsw());
        // Each one-key call connects, sends and disconnects on its own; 500 ms of looper time lets
        // that whole exchange and its callbacks run.
        idleFor(500);
        pub.oneKeyReadVerInfo(found);
        idleFor(500);
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
