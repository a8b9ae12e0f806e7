/*
 * Drives every command against a connected LockStandIn and checks the exact callbacks its answers
 * give; for some commands it also checks the bytes the lock last received. Direct commands run
 * over the link that connectTo sets up and are checked after idle alone. One-key commands make and
 * end their own link, so they get 300 ms of looper time. A few tests call onDataArrived directly
 * to feed in replies.
 */
package com.dh.bluelock.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.bluelock.HostTestBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.FrameUtils;

import lock.LockStandIn;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CommandTest extends HostTestBase {

    /**
     * The id that NAME ends with; the commands address the lock by it.
     */
    private static final String ID = "A1B2C3D4";

    private LockStandIn lock;
    private BlueLockPub pub;
    private LEDevice device;

    private void connectTo(String name) {
        lock = new LockStandIn(app, ADDRESS, name, -50);
        pub = startSdk();
        device = connected(pub);
    }

    /** Runs a command and checks the callbacks that its answer gives. */
    private void gives(Runnable command, String... expected) {
        calls.clear();
        command.run();
        // idle does not move the clock, so each command here must be answered within the same
        // looper pass.
        idle();
        assertEquals(List.of(expected), calls);
    }

    @Test
    public void openAndCloseCommandsMoveTheDoor() throws Exception {
        connectTo(NAME);
        String opened = "openCloseDeviceCallBack[0, 1, [" + ID + "]]";
        String closed = "openCloseDeviceCallBack[0, 0, [" + ID + "]]";
        gives(() -> pub.openDevice(device, ID, KEY), opened);
        // The input status read back follows the door: it is 1 right after an open.
        gives(() -> pub.readInputStatus(device, ID, KEY), "readInputStatusCallBack[0, 1]");
        gives(() -> pub.closeDevice(device, ID, KEY), closed);
        gives(() -> pub.openDevice(device, ID, KEY, 30), opened);
        gives(() -> pub.closeDeviceUserId(device, ID, KEY, "00000001"), closed);
        gives(() -> pub.openDeviceUserId(device, ID, KEY, "00000001"), opened);
        gives(() -> pub.closeDevice(device, ID, KEY), closed);
        gives(() -> pub.openDeviceExt(device, ID, KEY), opened);

        // Sixteen ASCII characters, so the sign is exactly one 16-byte block.
        String sign = "0123456789abcdef";
        gives(() -> pub.openLockWithUserSign(device, sign, 1), opened);
        // The test builds the expected ciphertext itself, then compares its second half, the last
        // 16 hex digits, with the frame's hex digits 6 to 27 that follow 20FFE2.
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        String encrypted = FrameUtils.bytesToHex(aes.doFinal(sign.getBytes()));
        assertEquals("20FFE2" + encrypted.substring(16), lock.getLastFrame().substring(6, 28));
        gives(() -> pub.openLockWithUserSign(device, sign, 2), closed);
    }

    @Test
    public void keysAreKeptByIndex() {
        connectTo(NAME);
        // The key is stored under the string index "03" and read back by the int 3; the callback
        // echoes 3 as its last value.
        gives(() -> pub.addPaswdAndCardKey(device, ID, KEY, 0, "03", "12345600", 2030, 1, 2),
                "addPaswdAndCardKeyCallBack[0]");
        gives(() -> pub.readPaswdAndCardKey(device, ID, KEY, 3),
                "readPaswdAndCardKeyCallBack[0, 1, 0, 12345600, 3]");
        // Deleting index 03 clears the entry, which then reads back with status 0 and zero digits
        // in place of the key.
        gives(() -> pub.deletePaswdAndCardKey(device, ID, KEY, 5, "03"), "deletePaswdAndCardKeyCallBack[0]");
        gives(() -> pub.readPaswdAndCardKey(device, ID, KEY, 3),
                "readPaswdAndCardKeyCallBack[0, 0, 0, 00000000, 3]");

        Date endTime = new GregorianCalendar(2030, Calendar.JANUARY, 15, 10, 20, 30).getTime();
        gives(() -> pub.flashAddKey(device, ID, KEY, 2, List.of("11223344"), List.of(endTime)),
                "flashAddKeyCallBack[0]");
        // the key's end time: year 6 bits, month 4, day 5, hour 5, minute 6, second 6
        int sent = (int) Long.parseLong(lock.getLastFrame().substring(40, 48), 16);
        // The end time is hex digits 40 to 47 of the last frame, 32 bits. Long.parseLong accepts
        // values above 7FFFFFFF that Integer.parseInt rejects, and the cast keeps the low 32 bits.
        // >>> keeps the year non-negative, and each other field is masked to its width: 15 for 4
        // bits, 31 for 5 and 63 for 6.
        assertEquals(List.of(30, 1, 15, 10, 20, 30), List.of(sent >>> 26, sent >> 22 & 15, sent >> 17 & 31,
                sent >> 12 & 31, sent >> 6 & 63, sent & 63));
        gives(() -> pub.flashDeleteKey(device, ID, KEY, 2, "11223344"), "flashDeleteKeyCallBack[0]");
    }

    @Test
    public void clockIsReadBackAsSet() {
        connectTo(NAME);
        gives(() -> pub.setClock(device, ID, KEY, 2025, 6, 7, 8, 9, 10), "setClockCallBack[0]");
        // The year comes back as its last two digits.
        gives(() -> pub.readClock(device, ID, KEY), "readClockCallBack[0, 25, 6, 7, 8, 9, 10]");
    }

    @Test
    public void configAndManagementCommands() {
        connectTo(NAME);
        // The version texts are fixed by the lock; the final 1 is the device type.
        gives(() -> pub.readVerInfo(device),
                "readVerInfoCallBack[0, V01.02 2024-12-1:0, V1.1 2016-04-04:65506, 1]");
        gives(() -> pub.setDeviceConfig(device, ID, KEY, 300, 20, 3, 4000), "setDeviceConfigCallBack[0]");
        gives(() -> pub.readDeviceConfig(device, ID, KEY), "readDeviceConfigCallBack[0, 300, 20, 3, 4000]");
        gives(() -> pub.modifyDevicePassword(device, ID, KEY, "87654321"), "modifyDevicePasswordCallBack[0]");
        gives(() -> pub.modifyDeviceName(device, ID, KEY, "Door01A1B2C3D4"), "modifyDeviceNamCallBack[0]");
        gives(() -> pub.registeDevice(device, ID, KEY, "01"), "registeDeviceCallBack[0]");
        gives(() -> pub.setDefaultDevice(device, ID), "setDefaultDeviceCallBack[0]");
        gives(() -> pub.resetDevice(device, ID, KEY), "resetDeviceCallBack[0]");
    }

    @Test
    public void wifiAndServerCommands() {
        connectTo(NAME);
        gives(() -> pub.configWifiSSID(device, ID, KEY, "office"), "configWifiCallBack[0]");
        gives(() -> pub.configWifiPassword(device, ID, KEY, "secret"), "configWifiCallBack[0]");
        gives(() -> pub.configServer(device, ID, KEY, 8080, 127, 0, 0, 1, "locks.test"),
                "configServerCallBack[0]");
        gives(() -> pub.configWifiHeartBeat(device, ID, KEY, 1, 60), "configWifiHeartBeatCallBack[0]");
    }

    @Test
    public void ibeaconCommandsOnlyOnBeaconLocks() {
        // A name whose type digits are 20 makes this an iBeacon lock, which the iBeacon commands
        // require.
        connectTo("Beacon20A1B2C3D4");
        gives(() -> pub.setIbeaconConfig(device, ID, KEY, 1000, 200, 3, 4000), "setDeviceConfigCallBack[0]");
        gives(() -> pub.readIbeaconConfig(device, ID, KEY), "readDeviceConfigCallBack[0, 1000, 200, 3, 4000]");
        gives(() -> pub.setIbeaconUUID(device, ID, KEY, "00112233445566778899AABBCCDDEEFF"),
                "readInputStatusCallBack[0, 0]");
        LEDevice beacon = new LEDevice(ADDRESS, "Beacon20A1B2C3D4");
        calls.clear();
        pub.oneKeyReadIbeaconConfig(beacon, ID, KEY);
        // A one-key read connects first, so it gets 300 ms instead of a bare idle.
        idleFor(300);
        assertTrue(calls.contains("readDeviceConfigCallBack[0, 1000, 200, 3, 4000]"));

        LEDevice plain = new LEDevice(ADDRESS, NAME);
        // A lock of type 01 is refused at once with -11 and zero values, without connecting; the
        // callbacks arrive within the single idle that gives runs.
        gives(() -> pub.oneKeyReadIbeaconConfig(plain, ID, KEY), "readDeviceConfigCallBack[-11, 0, 0, 0, 0]");
        gives(() -> pub.oneKeySetIbeaconConfig(plain, ID, KEY, 1, 2, 3, 4), "setDeviceConfigCallBack[-11]");
        gives(() -> pub.oneKeySetIbeaconUUID(plain, ID, KEY, "00"), "readInputStatusCallBack[-11, 0]");
    }

    @Test
    public void malformedRepliesReachListenersOnTheirCommandsCallback() {
        BlueLockPub pub = BlueLockPub.bleLockInit(app); // listeners alone, no result callback
        pub.addResultCallBack(recorder(calls));
        // A reply made of the header alone is too short to parse, yet it reaches the callback of
        // its reply code with result 1 and zero values: 1E goes to the open/close callback and 7C
        // to the clock callback.
        pub.onDataArrived("1E", "55AA");
        pub.onDataArrived("7C", "55AA");
        assertEquals(List.of("openCloseDeviceCallBack[1, 0, []]", "readClockCallBack[1, 0, 0, 0, 0, 0, 0]"), calls);
    }

    @Test
    public void aRepeatedReplyWhileAOneKeyCloseEndsIsNoFailure() {
        connectTo(NAME);
        pub.oneKeyCloseDevice(device, ID, KEY);
        idle(); // answered; the link ends 200 ms later
        calls.clear();
        // A repeat of the close reply must be reported like the first one, with result 0 and door
        // 0, not as a failure.
        pub.onDataArrived("1C", "55AA081CFFE2" + ID + "0000");
        assertEquals(List.of("openCloseDeviceCallBack[0, 0, [" + ID + "]]"), calls);
    }

    /** Runs a one-key command and checks its result (its start) and whether the link then ends. */
    private void oneKey(Runnable command, String result, boolean disconnects) {
        calls.clear();
        command.run();
        // 300 ms covers connecting, finding services, the answer and any disconnect; the call list
        // then serves as the failure message.
        idleFor(300);
        // service discovery goes to the one-key task alone
        assertTrue(calls.toString(), !calls.contains("servicefoundCallBack[0, 1]")
                && calls.stream().anyMatch(call -> call.startsWith(result))
                && calls.contains("disconnectDeviceCallBack[0, 0]") == disconnects);
    }

    @Test
    public void oneKeyCommandsConnectSendAndDisconnect() {
        connectTo(NAME);
        pub.disconnectDevice(device);
        idleFor(300);
        String opened = "openCloseDeviceCallBack[0, 1, [" + ID + "]]";
        oneKey(() -> pub.oneKeyReadDeviceInfo(device, KEY, true), "setClockCallBack[0]", true);
        Calendar now = Calendar.getInstance();
        oneKey(() -> pub.oneKeyReadClock(device, ID, KEY), "readClockCallBack[0, " + (now.get(Calendar.YEAR) - 2000)
                + ", " + (now.get(Calendar.MONTH) + 1) + ", " + now.get(Calendar.DAY_OF_MONTH) + ", ", true);
        oneKey(() -> pub.oneKeyReadVerInfo(device), "readVerInfoCallBack[0, V01.02 2024-12-1:0, "
                + "V1.1 2016-04-04:65506, 1]", true);
        oneKey(() -> pub.oneKeyConfigDevice(device, ID, KEY, 1, 2, 3, 4), "setDeviceConfigCallBack[0]", true);
        oneKey(() -> pub.oneKeyReadDeviceConfig(device, ID, KEY), "readDeviceConfigCallBack[0, 1, 2, 3, 4]", true);
        oneKey(() -> pub.oneKeyChangeDevName(device, ID, KEY, "Door01A1B2C3D4"), "modifyDeviceNamCallBack[0]", true);
        oneKey(() -> pub.oneKeyOpenDevice(device, ID, KEY), opened, true);
        oneKey(() -> pub.oneKeyCloseDevice(device, ID, KEY), "openCloseDeviceCallBack[0, 0, [" + ID + "]]", true);
        oneKey(() -> pub.oneKeyOpenDevice(device, ID, KEY, 30), opened, true);
        oneKey(() -> pub.oneKeyopenLockWithUserSign(device, "0123456789abcdef", 1), opened, true);
        oneKey(() -> pub.oneKeyAddPaswdAndCardKey(device, ID, KEY, 0, "04", "123456", 2030, 1, 2),
                "addPaswdAndCardKeyCallBack[0]", true);
        // The six-digit key "123456" is sent as 12345600, right after its index 04.
        assertTrue(lock.getLastFrame().contains("0412345600"));
        oneKey(() -> pub.oneKeyDeletePaswdAndCardKey(device, ID, KEY, 5, "04"), "deletePaswdAndCardKeyCallBack[0]", true);
        oneKey(() -> pub.oneKeySetClock(device, ID, KEY, new Date()), "setClockCallBack[0]", true);
        oneKey(() -> pub.oneKeyConfigServer(device, ID, KEY, 8080, 127, 0, 0, 1, "locks.test"),
                "configServerCallBack[0]", true);
        oneKey(() -> pub.oneKeyServiceConfigDevice(device, ID, KEY, 1, 60), "configWifiHeartBeatCallBack[0]", true);
        oneKey(() -> pub.oneKeySetDefaultDevice(device, ID), "setDefaultDeviceCallBack[0]", true);
        // The flash key commands leave the link up, so no disconnect callback is expected.
        oneKey(() -> pub.oneKeyFlashAddKey(device, ID, KEY, 2, List.of("11223344"), List.of(new Date())),
                "flashAddKeyCallBack[0]", false);
        oneKey(() -> pub.oneKeyFlashDeleteKey(device, ID, KEY, 2, "11223344"), "flashDeleteKeyCallBack[0]", false);

        // the shared task carries each command's own values
        oneKey(() -> pub.oneKeyChangeDevPsw(device, ID, KEY, "87654321"), "modifyDevicePasswordCallBack[0]", true);
        oneKey(() -> pub.oneKeyOpenDeviceUserId(device, ID, "87654321", "00000001"), opened, true);
        // From hex digit 12 the frame holds the id, the new password, FFFFFFFF and the user id,
        // which shows that the password changed just before reached this frame.
        assertTrue(lock.getLastFrame().startsWith(ID + "87654321FFFFFFFF00000001", 12));
        oneKey(() -> pub.oneKeyOpenDeviceEx(device, "0000000A", KEY, "0000000B"), opened, true);
        assertTrue(lock.getLastFrame().startsWith("0000000B0000000A", 12));

        pub.connectDevice(device);
        idle();
        calls.clear();
        // On a link opened by connectDevice, the one-key disconnect reports state 0 on the connect
        // callback before the disconnect callback.
        pub.oneKeyDisconnectDevice(device);
        idleFor(300);
        assertEquals(List.of("connectDeviceCallBack[0, 0]", "disconnectDeviceCallBack[0, 0]"), calls);
    }
}
