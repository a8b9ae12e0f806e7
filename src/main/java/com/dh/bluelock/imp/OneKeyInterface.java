package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

import java.util.Date;
import java.util.List;

/**
 * Counterparts of BlueLockPubImp operations, mostly with the same parameters and meanings. Results
 * come back through the same BlueLockPubCallBack methods.
 */
public interface OneKeyInterface {
    /**
     * 一键读取设备状态
     *
     * @param leDevice the le device
     */
    void oneKeyReadDeviceInfo(LEDevice leDevice, String macAddress, boolean connDelay);

    /**
     * 一键读取设备版本号
     *
     * @param leDevice the le device
     */
    void oneKeyReadVerInfo(LEDevice leDevice);

    /**
     * One key config device.
     *
     * @param leDevice        the le device
     * @param dialPsw         disconnect password
     * @param appPsw          the str
     * @param configFunction  the function set of device
     * @param delayTime       the delay period of close to door
     * @param openStatus      the open status of soft key
     * @param lowpowerUnLocks the lockless frequency of low battery
     */
    void oneKeyConfigDevice(LEDevice leDevice, String dialPsw, String appPsw, int configFunction, int delayTime, int openStatus, int lowpowerUnLocks);

    /**
     * 一键读取设备配置
     *
     * @param leDevice the le device
     */
    void oneKeyReadDeviceConfig(LEDevice leDevice, String dialPsw, String appPsw);

    /**
     * 一键修改设备密码
     *
     * @param leDevice       the le device
     * @param dialPsw        the disconnect password
     * @param newPasswd      the new password
     * @param manAdminPasswd the manager password
     */
    void oneKeyChangeDevPsw(LEDevice leDevice, String dialPsw, String newPasswd, String manAdminPasswd);

    /**
     * One key change dev name.
     *
     * @param leDevice    the le device
     * @param dialPsw     the str
     * @param appPsw      the str
     * @param newDeviceId the device name
     */
    void oneKeyChangeDevName(LEDevice leDevice, String dialPsw, String appPsw, String newDeviceId);

    /**
     * One key open device.
     *
     * @param leDevice  the le device
     * @param dialPsw   disconnect password
     * @param appPasswd the app password
     */
    void oneKeyOpenDevice(LEDevice leDevice, String dialPsw, String appPasswd);

    /**
     * 一键开门延时
     *
     * @param leDevice  the le device
     * @param dialPsw   the disconnect password
     * @param appPasswd the app password
     * @param delayTime the open pause
     */
    void oneKeyOpenDevice(LEDevice leDevice, String dialPsw, String appPasswd, int delayTime);

    /**
     * 一键关闭设备
     *
     * @param leDevice  the le device
     * @param dialPsw   disconnect password
     * @param appPasswd the app password
     */
    void oneKeyCloseDevice(LEDevice leDevice, String dialPsw, String appPasswd);

    /**
     * 使用用户ID开门
     *
     * @param leDevice    the le device
     * @param dialPsw     disconnect password
     * @param appPasswd   the str
     * @param userBuildTime the user add timestamp
     */
    void oneKeyOpenDeviceUserId(LEDevice leDevice, String dialPsw, String appPasswd, String userBuildTime);

    /**
     * 添加用户ID 一键操作延时服务
     *
     * @param leDevice      the le device
     * @param delayDevicePassword      disconnect password
     * @param delayDeviceAddDate    the str
     * @param userBuildTime the user add timestamp
     */
    void oneKeyOpenDeviceEx(LEDevice leDevice, String delayDevicePassword, String delayDeviceAddDate, String userBuildTime);

    /**
     * @param leDevice     the le device
     * @param userBuildTime the user add timetemp
     * @param duration the device open duration time
     */
    void oneKeyopenLockWithUserSign(LEDevice leDevice, String userBuildTime, int duration);

    /**
     * 一键增加密码和卡
     *
     * @param leDevice      the le device
     * @param dialPsw       disconnect password
     * @param appPasswd     the str
     * @param updateMode         the update mode of key 增删改单/多个
     * 0: 增加单个密码
     * 1: 增加末尾N个密码
     * 2: 修改指定密码
     * 3: 增加多个密码
     * 4：增加编号1-255的单个密码
     * 5: 删除指定密码
     * 6：删除所有密码
     * 9：时效性密码
     *
     * @param userCard      the user IC card serial
     * @param servPasswd    the input password
     * @param maxPwdNum     the max count of passwords needed to add
     */
    void oneKeyAddPaswdAndCardKey(LEDevice leDevice, String dialPsw, String appPasswd,
                                  int updateMode, String userCard, String servPasswd,
                                  int delAllPasswd, int maxPwdNum, int visitPsdIndex);

    /**
     * 删除操作密码和卡
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the str
     * @param updateMode         the update mode of key 增删改单/多个
     * 0: 增加单个密码
     * 1: 增加末尾N个密码
     * 2: 修改指定密码
     * 3: 增加多个密码
     * 4：增加编号1-255的单个密码
     * 5: 删除指定密码
     * 6：删除所有密码
     * 9：时效性密码
     * @param userCard      the user IC card serial
     */
    void oneKeyDeletePaswdAndCardKey(LEDevice leDevice,
                                     String dialPsw, String appPasswd,
                                     int updateMode, String userCard);

    /**
     * 向flash中写入数据
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the str
     * @param startAddress the start address of flash
     * @param startIndexes the start index of save
     * @param dataValues   数据
     */
    void oneKeyFlashAddKey(LEDevice leDevice, String dialPsw, String appPasswd, int startAddress, List startIndexes, List dataValues);

    /**
     * 删除指定位置的数据
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the str
     * @param startAddress the start address of flash
     * @param userBuildTime the user add timestamp
     */
    void oneKeyFlashDeleteKey(LEDevice leDevice, String dialPsw, String appPasswd, int startAddress, String userBuildTime);

    /**
     * 写入精确时间戳
     *
     * @param leDevice         the le device
     * @param dialPsw          disconnect password
     * @param appPasswd        the str
     * @param date             the date
     */
    void oneKeySetClock(LEDevice leDevice, String dialPsw, String appPasswd, Date date);

    /**
     * 读取时间戳
     *
     * @param leDevice         the le device
     * @param dialPsw          disconnect password
     * @param appPasswd        the str
     */
    void oneKeyReadClock(LEDevice leDevice, String dialPsw, String appPasswd);

    /**
     * One key disconnect device.
     *
     * @param leDevice the le device
     */
    void oneKeyDisconnectDevice(LEDevice leDevice);

    /**
     * One key config server.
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
    void oneKeyConfigServer(LEDevice leDevice, String dialPsw, String appPasswd,
                           int isDhcp, int certCrc, int port, int ip, int mask,
                           String domainName);

    /**
     * One key service config device.
     *
     * @param leDevice     the le device
     * @param dialPsw      disconnect password
     * @param appPasswd    the str
     * @param withRedIR    the with red IR
     * @param powerCounter the power counter
     */
    void oneKeyServiceConfigDevice(LEDevice leDevice, String dialPsw, String appPasswd, int withRedIR, int powerCounter);

    /**
     * One key set default device.
     *
     * @param leDevice    the le device
     * @param dialPsw     disconnect password
     */
    void oneKeySetDefaultDevice(LEDevice leDevice, String dialPsw);

    /**
     * One key read ibeacon config.
     *
     * @param leDevice  the le device
     * @param dialPsw   disconnect password
     * @param appPasswd the str
     */
    void oneKeyReadIbeaconConfig(LEDevice leDevice, String dialPsw, String appPasswd);

    /**
     * One key set ibeacon config.
     *
     * @param leDevice                the le device
     * @param dialPsw                 disconnect password
     * @param appPasswd               the str
     * @param advertiseInterval       the advertiseInterval
     * @param measuredPower           the measuredPower
     * @param broadCastPeriod         the broadCastPeriod
     * @param closeScanBroadCastRssi1 the closeScanBroadCastRssi
     */
    void oneKeySetIbeaconConfig(LEDevice leDevice,String dialPsw, String appPasswd,
                                int advertiseInterval, int measuredPower,
                                int broadCastPeriod, int closeScanBroadCastRssi1);

    /**
     * One key set ibeacon uuid.
     *
     * @param leDevice       the le device
     * @param dialPsw        disconnect password
     * @param dialPswOrEmpty the str
     * @param psw            the str
     */
    void oneKeySetIbeaconUUID(LEDevice leDevice, String dialPsw, String dialPswOrEmpty, String psw);
}
