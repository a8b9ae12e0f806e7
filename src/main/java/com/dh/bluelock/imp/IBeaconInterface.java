package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

/**
 * Operations on iBeacon locks (device type 20).
 */
public interface IBeaconInterface {

    /**
     * 扫描设备
     *
     * @param scanPeriod 扫描时间
     * @param beaconOnly 只报告类型为20的设备
     */
    void scanBeaconDevice(int scanPeriod, boolean beaconOnly);

    /**
     * 读取IBeacon配置，结果通过readDeviceConfigCallBack通知
     */
    void readIbeaconConfig(LEDevice leDevice, String dialPsw, String appPsw);

    /**
     * 配置IBeacon参数，结果通过setDeviceConfigCallBack通知
     */
    void setIbeaconConfig(LEDevice leDevice, String dialPsw, String appPsw,
                          int major, int minor, int decibel, int broadcastPeriod);

    /**
     * 配置IBeacon UUID，结果通过readInputStatusCallBack通知
     */
    void setIbeaconUUID(LEDevice leDevice, String dialPsw, String appPsw, String uuid);
}
