package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;

import java.util.List;

/**
 * Most operations return void and have a matching CallBack in BlueLockPubCallBack, such as
 * readVerInfo and readVerInfoCallBack, where their outcome is read.
 */
public interface BlueLockPubImp {

    /**
     * 蓝牙初始化
     *
     * @param mContext the context
     * @return 初始化结果
     */
    int bleInit(Context mContext);

    /**
     * 扫描设备
     *
     * @param operateLockMode the operate lock mode
     */
    void scanDevice(int operateLockMode);

    /**
     * 设置开锁模式，用于触点开关选择;扫描设备
     *
     * @param operateLockMode the operate lock mode
     * @param deviceList      需要开关的设备列表
     * @param needCmpRssi     是否需要比较rssi
     */
    void setLockMode(int operateLockMode, List deviceList, boolean needCmpRssi);

    /**
     * 停止扫描
     */
    void stopScanDevice();

    /**
     * 连接设备
     *
     * @param leDevice the le device
     */
    void connectDevice(LEDevice leDevice);

    /**
     * 断开连接
     *
     * @param leDevice the le device
     */
    void disconnectDevice(LEDevice leDevice);

    /**
     * 读取设备版本信息
     *
     * @param leDevice the le device
     */
    void readVerInfo(LEDevice leDevice);

    /**
     * 读取设备信息
     *
     * @param leDevice the le device
     * @param dialPsw  disconnect password
     */
    void readDeviceInfo(LEDevice leDevice, String dialPsw);

    /**
     * 获取设备配置
     *
     * @param leDevice the le device
     * @param dialPsw  the dial
     * @param appPsw   the app
     */
    void readDeviceConfig(LEDevice leDevice, String dialPsw, String appPsw);

    /**
     * 设置设备配置
     *
     * @param leDevice        the le device
     * @param dialPsw         the dial password
     * @param appPsw          the app
     * @param configFunction  the function config
     * @param delayTime       the delay period of close to door
     * @param openStatus      the open status of soft key
     * @param lowpowerUnLocks the lockless frequency of low battery
     */
    void setDeviceConfig(LEDevice leDevice, String dialPsw, String appPsw, int configFunction, int delayTime, int openStatus, int lowpowerUnLocks);

    /**
     * 修改App管理密码
     *
     * @param leDevice       the le device
     * @param dialPsw        disconnect password
     * @param newPaswd       the new password
     * @param manAdminPasswd the old password
     */
    void modifyDevicePassword(LEDevice leDevice, String dialPsw, String newPaswd, String manAdminPasswd);

    /**
     * 修改设备名
     *
     * @param leDevice    the le device
     * @param dialPsw     the dial password
     * @param appPsw      the app password
     * @param newDeviceId 设备名
     */
    void modifyDeviceName(LEDevice leDevice, String dialPsw, String appPsw, String newDeviceId);

    /**
     * 读取输入状态
     *
     * @param leDevice the le device
     * @param dialPsw  disconnect password
     * @param appPsw   the str
     */
    void readInputStatus(LEDevice leDevice, String dialPsw, String appPsw);

    /**
     * 开关设备
     *
     * @param leDevice  the le device
     * @param dialPsw   disconnect password
     * @param appPasswd the app password
     */
    void openDevice(LEDevice leDevice, String dialPsw, String appPasswd);

    /**
     * 开关设备
     *
     * @param leDevice  the le device
     * @param dialPsw   disconnect password
     * @param appPasswd the app password
     * @param delayTime the pause of open or close
     */
    void openDevice(LEDevice leDevice, String dialPsw, String appPasswd, int delayTime);

    /**
     * 关闭设备
     *
     * @param leDevice  the le device
     * @param dialPsw   disconnect password
     * @param appPasswd the app password
     */
    void closeDevice(LEDevice leDevice, String dialPsw, String appPasswd);

    /**
     * 复位设备
     *
     * @param leDevice  the le device
     * @param dialPsw   disconnect password
     * @param appPasswd the app password
     */
    void resetDevice(LEDevice leDevice, String dialPsw, String appPasswd);

    /**
     * 使用用户ID开门
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the str
     * @param tokenOrBuild the user add timestamp
     */
    void openDeviceUserId(LEDevice leDevice, String dialPsw, String appPasswd, String tokenOrBuild);

    /**
     * 开关设备
     *
     * @param leDevice             the le device
     * @param delayDevicePassword  the password of device
     * @param delayDeviceAddDate   the device add timestamp
     */
    void openDeviceExt(LEDevice leDevice, String delayDevicePassword, String delayDeviceAddDate);

    /**
     * @param leDevice     the le device
     * @param tokenOrBuild user token
     * @param duration device open duration time
     */
    void openLockWithUserSign(LEDevice leDevice, String tokenOrBuild, int duration);

    /**
     * 使用用户ID关门
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the app
     * @param tokenOrBuild the user addTime
     */
    void closeDeviceUserId(LEDevice leDevice, String dialPsw, String appPasswd, String tokenOrBuild);

    /**
     * 添加用户ID
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the str
     * @param tokenOrBuild the user add timestamp
     */
    void registeDevice(LEDevice leDevice, String dialPsw, String appPasswd, String tokenOrBuild);

    /**
     * 获取设备当前状态
     *
     * @param leDevice the le device
     */
    int getDeviceStatus(LEDevice leDevice);

    /**
     * 获取手机蓝牙模块序列号
     *
     * @return the ble serial
     */
    String getBleSerial();

    /**
     * 获取密码和卡片号列表
     *
     * @param leDevice   the le device
     * @param dialPsw    disconnect password
     * @param appPasswd  the str
     * @param cardNumIdx the read index of serial num
     */
    void readPaswdAndCardKey(LEDevice leDevice,
                             String dialPsw, String appPasswd, int cardNumIdx);

    /**
     * 增加、删除、修改密码
     *
     * @param leDevice      the le device
     * @param dialPsw       disconnect password
     * @param appPasswd     the str
     * @param updateMode    the update mode of key 增删改单/多个
     * 0: 增加单个密码
     * 1: 增加末尾N个密码
     * 2: 修改指定密码
     * 3: 增加多个密码
     * 4：增加编号1-255的单个密码
     * 5: 删除制定密码
     * 9：时效性密码
     * @param userCard      the user IC card serial
     * @param servPasswd    the input password
     * @param delAllPasswd  是否需要删除所有密码并且下载新的密码
     *                      1：下发和删除
     *                      0： 只下发
     * @param maxPwdNum     the max count of passwords needed to add
     * @param visitPsdIndex the visit password index
     */
    void addPaswdAndCardKey(LEDevice leDevice,
                            String dialPsw, String appPasswd,
                            int updateMode, String userCard,
                            String servPasswd, int delAllPasswd,
                            int maxPwdNum, int visitPsdIndex);

    /**
     * 增加、删除、修改密码
     *
     * @param leDevice      the le device
     * @param dialPsw       disconnect password
     * @param appPasswd     the str
     * @param updateMode    the update mode of key 增删改单/多个
     * 0: 增加单个密码
     * 1: 增加末尾N个密码
     * 2: 修改指定密码
     * 3: 增加多个密码
     * 4：增加编号1-255的单个密码
     * 5: 删除制定密码
     * 6：删除所有密码
     * 9：时效性密码
     * @param userCard      the user IC card serial
     */
    void deletePaswdAndCardKey(LEDevice leDevice,
                               String dialPsw, String appPasswd,
                               int updateMode, String userCard);

    /**
     * 获取设备时钟
     *
     * @param leDevice   the le device
     * @param dialPsw    disconnect password
     * @param appPasswd  the str
     */
    void readClock(LEDevice leDevice, String dialPsw, String appPasswd);

    /**
     * 设置设备时钟
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the str
     * @param clockYear    the year of clock
     * @param clockMonth   the month of clock
     * @param clockDate    the date of clock
     * @param clockHour    the hour of clock
     * @param clockMinute  the minute of clock
     * @param clockSecond  the second of clock
     */
    void setClock(LEDevice leDevice, String dialPsw, String appPasswd,
                  int clockYear, int clockMonth, int clockDate,
                  int clockHour, int clockMinute, int clockSecond);

    /**
     * 配置SSID
     *
     * @param leDevice   the le device
     * @param dialPsw    disconnect password
     * @param appPasswd  the str
     * @param ssid       the SSID we setting
     */
    void configWifiSSID(LEDevice leDevice, String dialPsw, String appPasswd, String ssid);

    /**
     * 配置wifi密码
     *
     * @param leDevice  the le device
     * @param dialPsw   disconnect password
     * @param appPasswd the str
     * @param pwd       the wifi password
     */
    void configWifiPassword(LEDevice leDevice, String dialPsw, String appPasswd, String pwd);

    /**
     * 配置WIFI服务器
     *
     * @param leDevice   the le device
     * @param dialPsw    disconnect password
     * @param appPasswd  the str
     * @param isDhcp     定义工作模式 静态，DHCP
     * @param certCrc    服务器X.509证书CRC检验码 （HTTPS连接时有效，HTTP连接时，固定传0）
     * @param port       the port
     * @param ip         ip地址 （域名为空时使用IP地址 低字节在前高字节在后）
     * @param mask       the mask
     * @param domainName 域名(长度不限 从左匹配)
     */
    void configServer(LEDevice leDevice, String dialPsw, String appPasswd,
                      int isDhcp, int certCrc, int port,
                      int ip, int mask, String domainName);

    /**
     * 配置WIFI心跳包
     *
     * @param leDevice  the le device
     * @param dialPsw   disconnect password
     * @param appPasswd the str
     * @param period    the period
     * @param timeout   the str
     */
    void configWifiHeartBeat(LEDevice leDevice, String dialPsw, String appPasswd, int period, int timeout);

    /**
     * 配置指定位置存储设备相关信息
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the str
     * @param offsetIndex  the offset index of save
     * @param dataIndexes  the position index list of dataValues
     * @param dataValues   the list values we want to save
     */
    void flashAddKey(LEDevice leDevice, String dialPsw,  String appPasswd,
                      int offsetIndex, List dataIndexes, List dataValues);

    /**
     * 快速修改默认密码
     *
     * @param leDevice    the le device
     * @param dialPsw     disconnect password
     */
    void setDefaultDevice(LEDevice leDevice, String dialPsw);

    /**
     * 删除flash中指定位置的数据
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the str
     * @param offsetIndex  the offset index we want to read
     * @param tokenOrBuild the user add timestamp
     */
    void flashDeleteKey(LEDevice leDevice, String dialPsw, String appPasswd,
                         int offsetIndex, String tokenOrBuild);

    /**
     * 生成访客密码
     *
     * @param appPasswd        the str
     * @param servPasswd       the input password
     * @param maxPwdNum        the max count of passwords needed to add
     */
    String generateVisitPassword(String appPasswd, String servPasswd, int maxPwdNum);

    /**
     * 设置结果回调
     *
     * @param resultCallBack the result call back
     */
    void setResultCallBack(BlueLockPubCallBack resultCallBack);

    /**
     * 添加结果回调列表
     *
     * @param resultCallBack the result call back
     */
    void addResultCallBack(BlueLockPubCallBack resultCallBack);

    /**
     * 清空结果回调列表
     *
     * @param resultCallBack the result call back
     */
    void removeResultCallBack(BlueLockPubCallBack resultCallBack);

    /**
     * 获取当前操作的设备
     *
     * @return the le device
     */
    LEDevice getOperateLEDevice();
}
