package com.dh.bluelock.callback;

/**
 * What the board service reports, as ServiceBroadcastReceiver hands it on.
 */
public interface ServiceDataReadCallBack {

    /**
     * A whole reply frame from the lock.
     *
     * @param cmd  the reply code
     * @param data the frame in hex
     */
    void onDataArrived(String cmd, String data);

    /**
     * The link state: 0 none, 1 connecting, 2 connected.
     */
    void onDeviceConnStatus(int status);

    /**
     * The lock's service was looked for: "1" found, "0" not found.
     */
    void onServiceAction(String status);
}
