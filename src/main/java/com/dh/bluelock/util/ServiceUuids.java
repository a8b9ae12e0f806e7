/*
 * The two service UUIDs as text; BluetoothBoardService looks for SERVICE_UUID first and falls back
 * to ALT_SERVICE_UUID.
 */
package com.dh.bluelock.util;

/**
 * The lock's GATT service UUIDs; a lock offers one of them.
 */
public final class ServiceUuids {

    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";

    public static final String ALT_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

    private ServiceUuids() {
    }
}
