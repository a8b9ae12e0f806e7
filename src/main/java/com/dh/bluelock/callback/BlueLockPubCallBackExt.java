package com.dh.bluelock.callback;

/**
 * Extra callbacks that every BlueLockPubCallBack must also implement. BlueLockPubCallBackBase
 * gives each one an empty body.
 */
public interface BlueLockPubCallBackExt {

    /**
     * 配置SSID心跳包的回调
     *
     * @param result 配置SSID心跳包结果
     */
    void configWifiHeartBeatCallBack(int result);


    /**
     * Wrt add key call back.
     *
     * @param result the result
     */
    void flashAddKeyCallBack(int result);

    /**
     * Wrt read key with index call back.
     *
     * @param result the result
     */
    void flashReadKeyWithIndexCallBack(int result);

    /**
     * Wrt delete key call back.
     *
     * @param result the result
     */
    void flashDeleteKeyCallBack(int result);


    /**
     * 特殊修改默认密码的结果
     */
    void setDefaultDeviceCallBack(int result);

}
