/*
 * Holds one scanned lock: its address, the type and id cut from its name, a password the caller
 * sets, and the last signal strength that a scan or lock mode stored.
 */
package com.dh.bluelock.object;

/**
 * A lock as a scan sees it. Its advertised name ends with the device type (2 decimal digits)
 * followed by the device id (8 hex digits), for example "Door01A1B2C3D4" is type "01" and id
 * "A1B2C3D4". A name shorter than 10 characters carries neither, and both are then empty.
 */
public class LEDevice {
    private String deviceAddr;
    private String deviceId = "";
    private String deviceType = "";
    private String devicePsw;
    private int rssi;

    public LEDevice(String deviceAddr, String deviceName) {
        this.deviceAddr = deviceAddr;
        if (deviceName != null && deviceName.length() >= 10) {
            // With exactly 10 characters idStart is 2 and the type is the first two characters;
            // anything before the type is ignored, and a null name leaves both fields empty.
            int idStart = deviceName.length() - 8;
            this.deviceId = deviceName.substring(idStart);
            this.deviceType = deviceName.substring(idStart - 2, idStart);
        }
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDevicePsw() {
        return devicePsw;
    }

    public void setDevicePsw(String devicePsw) {
        this.devicePsw = devicePsw;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
