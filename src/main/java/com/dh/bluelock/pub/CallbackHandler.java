/*
 * Turns a failed-operation message into failure callbacks: the message's what value names a
 * BlueLockPub command, and the handler reports result -6 through the callback method that
 * command's outcome is delivered by. Each report goes first to pub.resultCallBack, if it is set,
 * then to every key of pub.callBackMap whose Boolean value is true, in the map's own iteration
 * order. All of that state is read from the BlueLockPub given at construction at the moment each
 * message is handled, so listeners registered or disabled before the message runs are taken into
 * account. Only the connect case does more than report, stopping pub.boardService first; a code
 * with no case produces nothing.
 */
package com.dh.bluelock.pub;

import android.os.Handler;
import android.os.Message;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.Iterator;

/**
 * As an Android Handler it runs handleMessage on the thread that owns its Looper, so every
 * listener below is called on that thread, one message at a time, never concurrently with another
 * report from this handler.
 */
final class CallbackHandler extends Handler {
    /**
     * Read afresh on each message rather than copied, so resultCallBack, callBackMap and
     * boardService must be set up by the owner; the handler never assigns them and only calls stop
     * on boardService.
     */
    final BlueLockPub pub;

    CallbackHandler(BlueLockPub pub) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this object
        // has to be created on a thread that already has one, otherwise construction throws.
        super();
        this.pub = pub;
    }

    // Reports the failure code -6 for the operation identified by message.what
    // to the main callback and to every enabled registered callback.
    public final void handleMessage(Message message) {
        // Any exception thrown inside the switch, from a listener's own callback method, from the
        // cast, or from unboxing a null map value, is swallowed by the catch at the end; listeners
        // the loop has not reached yet then hear nothing about the failure.
        try {
            BlueLockPubCallBack localBlueLockPubCallBack;
            // One iterator serves whichever single case runs, and each case walks it to the end
            // exactly once; it is built before the switch, so it is created even for codes that
            // have no case.
            Iterator localIterator = this.pub.callBackMap.keySet().iterator();
            switch (message.what) {
                case BlueLockPub.CMD_CONNECT:
                    // Connect failure: the board service is stopped before anyone is told, so by
                    // the time a listener hears of it the service is already halted; both connect
                    // arguments carry -6.
                    if (this.pub.boardService != null)
                        this.pub.boardService.stop();
                    // resultCallBack is optional; when it is null only the enabled map listeners
                    // hear the failure, and the loop below runs either way.
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.connectDeviceCallBack(-6, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        // The map value is the enabled flag: true delivers, false skips the
                        // listener while leaving it registered. A null value cannot unbox, and the
                        // resulting exception ends the whole dispatch through the catch.
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.connectDeviceCallBack(-6, -6);
                    }
                    // Every case returns straight after its loop, so no case ever falls through
                    // into the next one's callbacks.
                    return;
                // Unlike the connect case, a disconnect failure leaves boardService untouched and
                // only reports.
                case BlueLockPub.CMD_DISCONNECT:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.disconnectDeviceCallBack(-6, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.disconnectDeviceCallBack(-6, -6);
                    }
                    return;
                // CMD_READ_VER and CMD_RESERVED both land in readVerInfoCallBack but with different
                // filler. This case sends null strings and 0, CMD_RESERVED empty strings and -1.
                // The filler is the only thing a receiver can use to tell which of the two failed,
                // so keep each set with its code.
                case BlueLockPub.CMD_READ_VER:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.readVerInfoCallBack(-6, null, null, 0);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.readVerInfoCallBack(-6, null, null, 0);
                    }
                    return;
                // The second argument is null and the third is -6, so a listener handling a
                // device-info failure gets no object to read and must check for null before using
                // it.
                case BlueLockPub.CMD_READ_DEVICE_INFO:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.readDeviceInfoCallBack(-6, null, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.readDeviceInfoCallBack(-6, null, -6);
                    }
                    return;
                // Every field here gets -6. CMD_IBEACON_READ reports through the same callback but
                // sends 0 for the four fields after the -6 result.
                case BlueLockPub.CMD_READ_DEVICE_CONFIG:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.readDeviceConfigCallBack(-6, -6, -6, -6, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.readDeviceConfigCallBack(-6, -6, -6, -6, -6);
                    }
                    return;
                // CMD_SET_DEVICE_CONFIG and CMD_IBEACON_SET both send setDeviceConfigCallBack(-6),
                // so a receiver cannot tell them apart.
                case BlueLockPub.CMD_SET_DEVICE_CONFIG:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.setDeviceConfigCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.setDeviceConfigCallBack(-6);
                    }
                    return;
                // Password and name changes each have their own single-argument callback, so these
                // two failures stay distinguishable to a listener.
                case BlueLockPub.CMD_MODIFY_PASSWORD:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.modifyDevicePasswordCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.modifyDevicePasswordCallBack(-6);
                    }
                    return;
                case BlueLockPub.CMD_MODIFY_NAME:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.modifyDeviceNamCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.modifyDeviceNamCallBack(-6);
                    }
                    return;
                // CMD_OPEN_DEVICE, CMD_CLOSE_DEVICE, CMD_OPEN_DEVICE_USER, CMD_OPEN_DEVICE_EXT,
                // CMD_CLOSE_DEVICE_USER and CMD_OPEN_WITH_SIGN all report
                // openCloseDeviceCallBack(-6, -6), so a listener cannot tell which open or close
                // command failed from the arguments alone.
                case BlueLockPub.CMD_OPEN_DEVICE:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.openCloseDeviceCallBack(-6, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.openCloseDeviceCallBack(-6, -6);
                    }
                    return;
                case BlueLockPub.CMD_CLOSE_DEVICE:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.openCloseDeviceCallBack(-6, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.openCloseDeviceCallBack(-6, -6);
                    }
                    return;
                // Reset has its own callback with the bare -6 result and no further fields.
                case BlueLockPub.CMD_RESET_DEVICE:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.resetDeviceCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.resetDeviceCallBack(-6);
                    }
                    return;
                case BlueLockPub.CMD_OPEN_DEVICE_USER:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.openCloseDeviceCallBack(-6, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.openCloseDeviceCallBack(-6, -6);
                    }
                    return;
                case BlueLockPub.CMD_OPEN_DEVICE_EXT:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.openCloseDeviceCallBack(-6, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.openCloseDeviceCallBack(-6, -6);
                    }
                    return;
                case BlueLockPub.CMD_CLOSE_DEVICE_USER:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.openCloseDeviceCallBack(-6, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.openCloseDeviceCallBack(-6, -6);
                    }
                    return;
                // The filler mixes 0 for the numeric fields with the string "0" rather than null
                // or empty, so the string field of a failed read is non-null and must not be
                // mistaken for real data by checking for null alone.
                case BlueLockPub.CMD_READ_PASSWORD_CARD:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.readPaswdAndCardKeyCallBack(-6, 0, 0, "0", 0);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.readPaswdAndCardKeyCallBack(-6, 0, 0, "0", 0);
                    }
                    return;
                case BlueLockPub.CMD_ADD_PASSWORD_CARD:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.addPaswdAndCardKeyCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.addPaswdAndCardKeyCallBack(-6);
                    }
                    return;
                case BlueLockPub.CMD_DELETE_PASSWORD_CARD:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.deletePaswdAndCardKeyCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.deletePaswdAndCardKeyCallBack(-6);
                    }
                    return;
                // Only the first argument is -6; all six fields after it are -99, a filler used by
                // no other case, so a listener checking fields for -6 would miss this failure.
                case BlueLockPub.CMD_READ_CLOCK:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.readClockCallBack(-6, -99, -99, -99, -99, -99, -99);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.readClockCallBack(-6, -99, -99, -99, -99, -99, -99);
                    }
                    return;
                case BlueLockPub.CMD_SET_CLOCK:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.setClockCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.setClockCallBack(-6);
                    }
                    return;
                // Signed open shares the open/close callback and its (-6, -6) pair with the other
                // five open and close commands.
                case BlueLockPub.CMD_OPEN_WITH_SIGN:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.openCloseDeviceCallBack(-6, -6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.openCloseDeviceCallBack(-6, -6);
                    }
                    return;
                // CMD_WIFI_SSID and CMD_WIFI_PASSWORD both report configWifiCallBack(-6) and look the
                // same to a receiver.
                case BlueLockPub.CMD_WIFI_SSID:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.configWifiCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.configWifiCallBack(-6);
                    }
                    return;
                case BlueLockPub.CMD_WIFI_PASSWORD:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.configWifiCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.configWifiCallBack(-6);
                    }
                    return;
                // Server configuration has its own single-argument callback, separate from the two
                // Wi-Fi commands above.
                case BlueLockPub.CMD_SERVER_CONFIG:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.configServerCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.configServerCallBack(-6);
                    }
                    return;
                // This case sends empty strings and -1, unlike CMD_READ_VER, which sends nulls and 0
                // to the same callback.
                case BlueLockPub.CMD_RESERVED:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.readVerInfoCallBack(-6, "", "", -1);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.readVerInfoCallBack(-6, "", "", -1);
                    }
                    return;
                // Heartbeat configuration is reported through configWifiHeartBeatCallBack, not the
                // configWifiCallBack used by the SSID and password commands.
                case BlueLockPub.CMD_WIFI_HEARTBEAT_CONFIG:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.configWifiHeartBeatCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.configWifiHeartBeatCallBack(-6);
                    }
                    return;
                // Adding and deleting a flash key each report through their own callback.
                case BlueLockPub.CMD_FLASH_ADD_KEY:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.flashAddKeyCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.flashAddKeyCallBack(-6);
                    }
                    return;
                // The failure for CMD_SET_DEFAULT_DEVICE_SLOT goes to
                // flashReadKeyWithIndexCallBack, so a listener waiting for this command's reply
                // has to watch that callback.
                case BlueLockPub.CMD_SET_DEFAULT_DEVICE_SLOT:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.flashReadKeyWithIndexCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.flashReadKeyWithIndexCallBack(-6);
                    }
                    return;
                case BlueLockPub.CMD_FLASH_DELETE_KEY:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.flashDeleteKeyCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.flashDeleteKeyCallBack(-6);
                    }
                    return;
                // The fields after the -6 result are 0 here, not -6 as under CMD_READ_DEVICE_CONFIG.
                case BlueLockPub.CMD_IBEACON_READ:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.readDeviceConfigCallBack(-6, 0, 0, 0, 0);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.readDeviceConfigCallBack(-6, 0, 0, 0, 0);
                    }
                    return;
                case BlueLockPub.CMD_IBEACON_SET:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.setDeviceConfigCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.setDeviceConfigCallBack(-6);
                    }
                    return;
                // The iBeacon UUID command reports through readInputStatusCallBack with 0 as its
                // second value, so a listener expecting this failure must look for it there.
                case BlueLockPub.CMD_IBEACON_UUID:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.readInputStatusCallBack(-6, 0);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.readInputStatusCallBack(-6, 0);
                    }
                    return;
                // The last case ends with break rather than return; control then reaches the
                // return after the switch, giving the same outcome as every other case.
                case BlueLockPub.CMD_SET_DEFAULT_DEVICE:
                    if (this.pub.resultCallBack != null)
                        this.pub.resultCallBack.setDefaultDeviceCallBack(-6);
                    while (localIterator.hasNext()) {
                        localBlueLockPubCallBack = (BlueLockPubCallBack) localIterator.next();
                        if ((Boolean) this.pub.callBackMap.get(localBlueLockPubCallBack))
                            localBlueLockPubCallBack.setDefaultDeviceCallBack(-6);
                    }
                    break;
                // Codes without a case, including any unknown what value, deliver no callback at
                // all and leave boardService running.
                default:
                    break;
            }
            return;
        } catch (Exception localException) {
            // Swallowing the exception keeps the handler's thread running, but nothing is logged
            // and any listener not yet reached is not told of the failure.
            return;
        }
    }
}
