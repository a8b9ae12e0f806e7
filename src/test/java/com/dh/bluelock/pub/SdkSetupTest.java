/*
 * Host tests for the setup side of BlueLockPub under Robolectric. They cover bleInit's return
 * codes, adapter broadcasts relayed as onBleInit, adding and removing result listeners, what
 * bleLockUnInit releases, the visit password's derivation and the serial made from the adapter
 * address. Each test changes shadow Bluetooth state and drives the SDK. It then idles the main
 * looper so posted work runs before the recorded callback strings in calls are checked.
 */
package com.dh.bluelock.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dh.bluelock.HostTestBase;
import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SdkSetupTest extends HostTestBase {

    @Test
    public void bleInitTellsBluetoothStates() {
        BlueLockPub pub = BlueLockPub.bleLockInit(app);
        // A supported, enabled adapter gives 0.
        assertEquals(0, pub.bleInit(app));
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        // The adapter is still disabled when the LE feature is removed below, so getting -4 rather
        // than -5 shows the feature check is made first.
        assertEquals(-5, pub.bleInit(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(-4, pub.bleInit(app));
    }

    @Test
    public void adapterTurningOnAndOffIsReportedUntilUnInit() {
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        BlueLockPub pub = startSdk();
        List<String> heard = new ArrayList<>();
        pub.addResultCallBack(recorder(heard));
        for (int state : new int[] {BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON,
                BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            adapterState(state);
        }
        // Only STATE_ON and STATE_OFF are reported, with the same codes bleInit returns (0 and
        // -5); the two transitional states produce nothing.
        assertEquals(List.of("onBleInit[0]", "onBleInit[-5]"), calls);
        // A listener added through addResultCallBack hears exactly what the SDK's own callback
        // recorded.
        assertEquals(calls, heard);

        BlueLockPub.bleLockUnInit();
        calls.clear();
        // After bleLockUnInit the state receiver no longer reports anything.
        adapterState(BluetoothAdapter.STATE_ON);
        assertTrue(calls.isEmpty());
    }

    /** The broadcast Android sends when the adapter's state changes. */
    private void adapterState(int state) {
        // Sending alone does not deliver the broadcast; idle() lets the registered receivers run.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }

    @Test
    public void listenersGetResultsUntilRemovedAndArePurgedOnInit() {
        lock();
        BlueLockPub pub = startSdk();
        List<String> heard = new ArrayList<>();
        BlueLockPubCallBack listener = recorder(heard);
        pub.addResultCallBack(listener);
        pub.scanDevice(1000);
        idleFor(1000);
        assertTrue(calls.contains("scanDeviceCallBack[" + ADDRESS + ", 0, -50]"));
        assertEquals(calls, heard);

        pub.removeResultCallBack(listener);
        heard.clear();
        pub.scanDevice(1000);
        idleFor(1000);
        assertTrue(heard.isEmpty());
        // Removing a listener stops delivery but leaves its entry in callBackMap; only the next
        // bleLockInit drops it.
        assertTrue(pub.callBackMap.containsKey(listener));

        BlueLockPub.bleLockInit(app);
        assertFalse(pub.callBackMap.containsKey(listener));
    }

    @Test
    public void unInitLetsGoOfTheServiceAndListenersUntilInitAgain() {
        lock();
        BlueLockPub pub = startSdk();
        pub.addResultCallBack(recorder(new ArrayList<>()));
        LEDevice device = connected(pub);
        BlueLockPub.bleLockUnInit();
        // After bleLockUnInit the device counts as disconnected.
        assertEquals(0, pub.getDeviceStatus(device));
        assertTrue(pub.callBackMap.isEmpty());
        pub.readVerInfo(device);
        // Without a service, the command fails at once with -1 and empty strings, so no idling is
        // needed before the check.
        assertEquals(List.of("readVerInfoCallBack[-1, , , 0]"), calls);

        // bleLockInit hands back the same instance, and connecting works again afterwards.
        assertSame(pub, BlueLockPub.bleLockInit(app));
        pub.connectDevice(device);
        idle();
        assertTrue(calls.contains("servicefoundCallBack[0, 1]"));
    }

    @Test
    public void visitPasswordMixesTheDayDigestAndTheClampedSlot() throws Exception {
        BlueLockPub pub = BlueLockPub.bleLockInit(app);
        String mac = "0000112233445566";
        // 2000 minutes is beyond a day, so it exercises the clamp.
        String password = pub.generateVisitPassword(KEY, mac, 2000);
        // 1440 minutes and more end in slot 96 (0x60)
        Calendar now = Calendar.getInstance();
        // The digest input is "ffe2", the 16-digit mac, then year-2000, month and day as two hex
        // digits each, then the slot byte.
        String day = String.format("ffe2%s%02X%02X%02X60", mac, now.get(Calendar.YEAR) - 2000,
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        // %032X keeps leading zeros, so the digest always has 32 uppercase hex digits.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(day.getBytes())));
        // Seven hex digits (28 bits) always fit in an int; for example, 0000100 is 256, which
        // gives "0256".
        String code = String.format("%04d", Integer.parseInt(md5.substring(0, 7), 16) % 10000);
        // The password is code digits 0, fixed 9, digits 2 and 3, fixed 6, then digit 1.
        assertEquals("" + code.charAt(0) + '9' + code.charAt(2) + code.charAt(3) + '6' + code.charAt(1), password);
        // 1440 and 2000 give the same password because both end in slot 96.
        assertEquals(password, pub.generateVisitPassword(KEY, mac, 1440));
    }

    @Test
    public void bleSerialIsTheAdapterAddressPadded() {
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setAddress("11:22:33:44:55:66");
        // The colons are dropped and four zeros are prepended to reach 16 characters.
        assertEquals("0000112233445566", BlueLockPub.bleLockInit(app).getBleSerial());
    }
}
