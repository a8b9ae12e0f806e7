/*
 * Lets a client that binds to BluetoothBoardService call the service object directly; the
 * constructor is package-private, so only classes in the service package create one.
 */
package com.dh.bluelock.service;

import android.os.Binder;

/**
 * What BluetoothBoardService hands to a binding client: the service itself.
 */
public class BoardBinder extends Binder {
    private final BluetoothBoardService service;

    BoardBinder(BluetoothBoardService service) {
        this.service = service;
    }

    public BluetoothBoardService getService() {
        return service;
    }
}
