/*
 * Gives lock callback listeners a base that answers every method of BlueLockPubCallBack and
 * BlueLockPubCallBackExt with an empty body, so a subclass overrides only the events it needs.
 * openCloseDeviceCallBack is the one member left abstract, so every concrete listener must
 * implement it. Alongside the callbacks it keeps per-listener state that outside code sets through
 * the accessors: the context and the BlueLockPub built from it, the device being worked on, the
 * lock mode, the list of devices to operate on and whether RSSI is compared. A validity flag lets
 * the holder mark the listener as usable or not.
 */
package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.callback.BlueLockPubCallBackExt;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;

import java.util.List;

public abstract class BlueLockPubCallBackBase
        implements BlueLockPubCallBack, BlueLockPubCallBackExt {
    protected Context mContext;
    protected BlueLockPub blueLockPub;
    protected LEDevice leDevice;
    protected int operateLockMode;
    /**
     * Raw list whose elements findListed casts to LEDevice, so any other element type fails with a
     * ClassCastException during lookup.
     */
    protected List deviceList;
    protected boolean needCmpRssi;
    /**
     * Only the no-argument constructor sets this true; the context constructor leaves it false
     * until setValid is called.
     */
    private boolean isValid;

    public BlueLockPubCallBackBase() {
        isValid = true;
    }

    /**
     * The context is stored before bleLockInit is called because the call reads the field, so
     * blueLockPub is ready for subclasses once construction ends.
     */
    public BlueLockPubCallBackBase(Context context) {
        mContext = context;
        blueLockPub = BlueLockPub.bleLockInit(mContext);
    }

    public void onBleInit(int result) {

    }

    public void scanDeviceCallBack(LEDevice device, int result, int rssi) {
    }

    public void scanDeviceEndCallBack(int result) {
    }

    public void connectDeviceCallBack(int result, int status) {
    }

    public void connectingDeviceCallBack(int result) {
    }

    public void disconnectDeviceCallBack(int result, int status) {
    }

    public void servicefoundCallBack(int result, int status) {
    }

    public void readVerInfoCallBack(int result, String firmwareVersion, String hardwareVersion, int deviceType) {
    }

    public void readDeviceInfoCallBack(int result, String madeInfo, int batteryPercent) {
    }

    public void readDeviceConfigCallBack(int result, int config, int data1,
                                         int data2, int data3) {
    }

    public void setDeviceConfigCallBack(int result) {
    }

    public void modifyDevicePasswordCallBack(int result) {
    }

    public void modifyDeviceNamCallBack(int result) {
    }

    public void readInputStatusCallBack(int result, int status) {
    }

    /**
     * Receives lock open and close results, with any extra string values passed in args.
     */
    public abstract void openCloseDeviceCallBack(int result, int status, String... args);

    public void resetDeviceCallBack(int result) {
    }

    public void registeDeviceCallBack(int result) {
    }

    public void readPaswdAndCardKeyCallBack(int result, int maxNum, int type,
                                            String password, int cardNum) {
    }

    public void addPaswdAndCardKeyCallBack(int result) {
    }

    public void deletePaswdAndCardKeyCallBack(int result) {
    }

    public void readClockCallBack(int result, int year, int month, int day,
                                  int hour, int minute, int second) {
    }

    public void setClockCallBack(int result) {
    }

    public void configWifiCallBack(int result) {
    }

    public void configServerCallBack(int result) {
    }

    public void configWifiHeartBeatCallBack(int result) {

    }

    public LEDevice getLeDevice() {
        return leDevice;
    }

    public void setLeDevice(LEDevice leDevice) {
        this.leDevice = leDevice;
    }

    public List getDeviceList() {
        return deviceList;
    }

    /**
     * The device of the list with this address, or null.
     */
    protected LEDevice findListed(String address) {
        // Walks the list in order and returns the first element whose address equals the argument,
        // so duplicates resolve to the earliest entry; for a list [A, B, C] where A and C share an
        // address, A is returned. deviceList must be set first, because a null list throws here.
        for (Object item : deviceList) {
            if (((LEDevice) item).getDeviceAddr().equals(address)) {
                return (LEDevice) item;
            }
        }
        return null;
    }

    public int getOperateLockMode() {
        return operateLockMode;
    }

    public void setOperateLockMode(int operateLockMode) {
        this.operateLockMode = operateLockMode;
    }

    public void setDeviceList(List deviceList) {
        this.deviceList = deviceList;
    }

    public boolean isNeedCmpRssi() {
        return needCmpRssi;
    }

    public void setNeedCmpRssi(boolean needCmpRssi) {
        this.needCmpRssi = needCmpRssi;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public void flashAddKeyCallBack(int result) {
    }

    @Override
    public void flashReadKeyWithIndexCallBack(int result) {

    }

    @Override
    public void flashDeleteKeyCallBack(int result) {

    }

    @Override
    public void setDefaultDeviceCallBack(int result) {

    }
}
