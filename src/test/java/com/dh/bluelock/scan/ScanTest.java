package com.dh.bluelock.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;

import com.dh.bluelock.HostTestBase;
import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.util.Constants;

import lock.LockStandIn;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

public class ScanTest extends HostTestBase {

    private static final String PLAIN = "00:00:00:00:00:01";
    private static final String UNTYPED = "00:00:00:00:00:02";
    private static final String TYPE_15 = "00:00:00:00:00:03";
    private static final String BEACON = "00:00:00:00:00:04";

    @After
    public void ibeaconsOff() {
        // SCAN_IBEACON is static, so leaving it on would change what later tests see.
        Constants.SCAN_IBEACON = false;
    }

    private BlueLockPub locksAround() {
        new LockStandIn(app, PLAIN, "Door10000000A1", -60);
        new LockStandIn(app, UNTYPED, "Door00A2", -60);
        new LockStandIn(app, TYPE_15, "Door1500000A03", -60);
        new LockStandIn(app, BEACON, "Door2000000A04", -60);
        return startSdk();
    }

    private List<String> reported() {
        // The 19 characters of "scanDeviceCallBack[" are skipped to take the 17-character address,
        // and the result is sorted so the order of scan results does not matter.
        return calls.stream().filter(call -> call.startsWith("scanDeviceCallBack"))
                .map(call -> call.substring(19, 36)).sorted().toList();
    }

    @Test
    public void scanReportsLocksOfTypes0To10AndEndsAfterItsPeriod() {
        BlueLockPub pub = locksAround();
        pub.scanDevice(2000);
        // Results arrive without idling; the lock whose name is too short is never reported.
        assertEquals(List.of(PLAIN), reported());
        idleFor(1999);
        assertFalse(calls.contains("scanDeviceEndCallBack[0]"));
        idleFor(1);
        // The end callback fires exactly at the period, not 1 ms before.
        assertEquals("scanDeviceEndCallBack[0]", calls.get(calls.size() - 1));
        assertFalse(scanning());
    }

    @Test
    public void otherTypesPassOnlyWithIbeaconScanning() {
        BlueLockPub pub = locksAround();
        // The flag is set after the locks exist but before scanDevice, so it is read when the scan
        // filters results.
        Constants.SCAN_IBEACON = true;
        pub.scanDevice(1000);
        assertEquals(Arrays.asList(PLAIN, TYPE_15, BEACON), reported());
    }

    @Test
    public void beaconScanReportsType20Alone() {
        BlueLockPub pub = locksAround();
        pub.scanBeaconDevice(1000, true);
        assertEquals(List.of(BEACON), reported());
        idleFor(1000);
        calls.clear();
        pub.scanDevice(1000);
        // Beacon mode does not outlast its scan: the next plain scan filters as before.
        assertEquals(List.of(PLAIN), reported());
    }

    /** A 2 s scan stopped after 1 s and started again runs 2 s from its new start. */
    private void restartRunsItsWholePeriod(BleScanner scanner, BooleanSupplier active) {
        scanner.startScan(2000, false);
        idleFor(1000);
        // A timer left over from the first start would end the scan 1000 ms into the restart; the
        // check at 1999 ms would catch that.
        scanner.stopScan();
        scanner.startScan(2000, false);
        idleFor(1999);
        assertTrue(active.getAsBoolean());
        assertFalse(calls.contains("scanDeviceEndCallBack[0]"));
        idleFor(1);
        assertEquals("scanDeviceEndCallBack[0]", calls.get(calls.size() - 1));
        assertFalse(active.getAsBoolean());
    }

    @Test
    public void scansStopOnRequestAndARestartRunsItsWholePeriod() {
        startSdk();
        BleScanner scanner = BleScanner.getInstance(app);
        scanner.setScanning(true, 2000);
        // Stopping takes effect at once, without idling.
        scanner.setScanning(false, 0);
        assertFalse(scanning());
        restartRunsItsWholePeriod(scanner, this::scanning);

        LegacyScanner legacy = new LegacyScanner(app); // the scanner below API 21
        // The SDK does not wire this scanner, so its callback map and callback are set by hand.
        legacy.setCallbackMap(new HashMap());
        legacy.setCallback(recorder(calls));
        // Clearing makes the last entry the legacy scanner's own end callback.
        calls.clear();
        // Here a scan counts as active while the shadow adapter still holds an LE scan callback.
        restartRunsItsWholePeriod(legacy, () -> !shadowOf(app.getSystemService(BluetoothManager.class).getAdapter())
                .getLeScanCallbacks().isEmpty());
    }
}
