package com.dh.bluelock.callback;

import com.dh.bluelock.object.LEDevice;

/**
 * Listener for every result the SDK reports. Implementers also carry the BlueLockPubCallBackExt
 * methods. In the scanners here, scanDeviceCallBack always gets result 0 with the RSSI both as
 * RSSIInfo and inside the device. scanDeviceEndCallBack gets 0 when the posted timeout runs on the
 * scanner's Handler thread. The scanners wrap delivery in one try block, so an exception thrown
 * from a listener stops delivery of that result to the listeners after it. In
 * readPaswdAndCardKeyCallBack, password comes before cardNum in the signature even though the doc
 * lists them in the other order.
 */
public interface BlueLockPubCallBack extends BlueLockPubCallBackExt {

    /**
     * 蓝牙初始化结果回调
     *
     * @param result 蓝牙初始化结果
     */
    void onBleInit(int result);

    /**
     * 蓝牙扫描结果返回
     *
     * @param device   设备信息
     * @param result   扫描结果
     * @param RSSIInfo 设备强度信息
     */
    void scanDeviceCallBack(LEDevice device, int result, int RSSIInfo);

    /**
     * 蓝牙扫描设备结束的回调
     *
     * @param result 扫描结束结果
     */
    void scanDeviceEndCallBack(int result);

    /**
     * 连接设备的回调
     *
     * @param result 连接设备结果
     * @param status 连接状态
     */
    void connectDeviceCallBack(int result, int status);

    /**
     * 连接设备进行中的回调
     *
     * @param result 连接设备结果信息
     */
    void connectingDeviceCallBack(int result);

    /**
     * 连接断开的回调
     *
     * @param result 连接结果
     * @param status 连接状态
     */
    void disconnectDeviceCallBack(int result, int status);

    /**
     * 查找到服务的回调
     *
     * @param result 查找服务结果
     * @param status 服务查找结果
     */
    void servicefoundCallBack(int result, int status);

    /**
     * 读取设备版本的回调
     *
     * @param result          读取版本结果
     * @param firmwareVersion 固件版本
     * @param hardwareVersion 硬件版本
     * @param deviceType      设备类型
     */
    void readVerInfoCallBack(int result, String firmwareVersion, String hardwareVersion, int deviceType);

    /**
     * 读取设备信息的回调
     *
     * @param result          获取设备信息结果
     * @param madeInfo        出厂信息
     * @param batteryPercent 电池电量百分比
     */
    void readDeviceInfoCallBack(int result, String madeInfo, int batteryPercent);

    /**
     * 读取设备配置的回调
     *
     * @param result 获取设备配置结果
     * @param config 设备配置
     * @param data1  设备配置数据1
     * @param data2  设备配置数据2
     * @param data3  设备配置数据3
     */
    void readDeviceConfigCallBack(int result, int config, int data1, int data2, int data3);

    /**
     * 设置设备配置的回调
     *
     * @param result 设置设备配置结果
     */
    void setDeviceConfigCallBack(int result);

    /**
     * 修改设备密码的回调
     *
     * @param result 修改设备密码结果
     */
    void modifyDevicePasswordCallBack(int result);

    /**
     * 修改设备的名称
     *
     * @param result 修改设备名称的结果
     */
    void modifyDeviceNamCallBack(int result);

    /**
     * 获取输入状态的回调
     *
     * @param result 读取输入状态结果
     * @param status 输入状态结果
     */
    void readInputStatusCallBack(int result, int status);

    /**
     * 开关设备的回调
     *
     * @param result 开关设备结果
     * @param status 返回状态 开关，异常类型
     * @param args 其它特征参数
     */
    void openCloseDeviceCallBack(int result, int status, String... args);

    /**
     * 重置设备的回调
     *
     * @param result 重置设备结果
     */
    void resetDeviceCallBack(int result);

    /**
     * 注册设备的回调
     *
     * @param result 注册设备结果
     */
    void registeDeviceCallBack(int result);

    /**
     * 获取用户列表的回调
     *
     * @param result   获取密码结果
     * @param maxNum   密码和卡的管理数量
     * @param type     密码和卡的类型（密码/卡）
     * @param cardNum  当前读取的数据下标
     * @param password 密码（密码为空则为卡号）
     */
    void readPaswdAndCardKeyCallBack(int result, int maxNum, int type, String password, int cardNum);

    /**
     * 添加密码和卡的回调
     *
     * @param result 添加结果
     */
    void addPaswdAndCardKeyCallBack(int result);

    /**
     * 删除密码和卡的回调
     *
     * @param result 删除密码或删除卡的结果
     */
    void deletePaswdAndCardKeyCallBack(int result);

    /**
     * 读时钟的回调
     *
     * @param result the result
     * @param year   年
     * @param month  月
     * @param day    日
     * @param hour   时
     * @param minute 分
     * @param second 秒
     */
    void readClockCallBack(int result, int year, int month, int day, int hour, int minute, int second);

    /**
     * 设置时钟的回调
     *
     * @param result 设置时钟结果
     */
    void setClockCallBack(int result);

    /**
     * 配置SSID的回调
     *
     * @param result 配置SSID结果
     */
    void configWifiCallBack(int result);

    /**
     * 配置服务器的回调
     *
     * @param result 配置服务器结果
     */
    void configServerCallBack(int result);
}
