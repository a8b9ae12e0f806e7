/*
 * Owns at most one BluetoothGatt at a time and reports to the SDK only through broadcast Intents
 * carrying the extras dataType and dataArg1. After connect, the GATT callbacks move through
 * connection, service discovery and the notification descriptor write before "serviceAction" says
 * the link is usable, and writes are dropped until ready is set. Outgoing frames are cut into
 * 20-byte pieces and queued, so only one characteristic write is in flight; onCharacteristicWrite
 * starts the next one. Incoming notifications are joined in a hex buffer and split into whole
 * frames before they are broadcast.
 */
package com.dh.bluelock.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dh.bluelock.util.FrameUtils;
import com.dh.bluelock.util.ServiceUuids;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Holds the GATT link to one lock. It writes command frames to the lock's characteristic and
 * broadcasts what happens: "connDevice" with the link state (0 none, 1 connecting, 2 connected),
 * "serviceAction" with "1" once the lock's service is ready ("0" when the lock has none), and
 * "dataArrive" with each whole reply frame and its code.
 */
public class BluetoothBoardService extends Service {

    /** A default BLE write carries at most 20 bytes. */
    private static final int WRITE_SIZE = 20;
    /**
     * The standard Client Characteristic Configuration descriptor; writing to it turns on
     * notifications from the lock.
     */
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new BoardBinder(this);
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private int connectionState;
    /**
     * Set once a characteristic is found and notifications are enabled on it; cleared on
     * disconnect and on close, and writeData drops data while it is false.
     */
    private boolean ready;
    /** Pieces of the frames being written; the head is on the air. */
    private final LinkedList<byte[]> pending = new LinkedList<>();
    /** Notified hex not yet forming a whole frame. */
    private String received = "";

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setConnectionState(2);
                link.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ready = false;
                setConnectionState(0);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            BluetoothGattService service = link.getService(UUID.fromString(ServiceUuids.SERVICE_UUID));
            if (service == null) {
                service = link.getService(UUID.fromString(ServiceUuids.ALT_SERVICE_UUID));
            }
            characteristic = null;
            if (service != null && !service.getCharacteristics().isEmpty()) {
                characteristic = service.getCharacteristics().get(0);
            }
            ready = characteristic != null && link.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor config = ready ? characteristic.getDescriptor(NOTIFY_CONFIG) : null;
            if (config != null) {
                // The lock notifies once it has taken this write: onDescriptorWrite reports then.
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // If the write cannot be started, or the descriptor is missing, the result goes
                // out at once below.
                if (link.writeDescriptor(config)) {
                    return;
                }
            }
            broadcast("serviceAction", null, ready ? "1" : "0");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            // Reports "1" whatever status the descriptor write ended with.
            broadcast("serviceAction", null, "1");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link,
                BluetoothGattCharacteristic written, int status) {
            pieceWritten();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt link,
                BluetoothGattCharacteristic changed) {
            receive(FrameUtils.bytesToHex(changed.getValue()));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    public boolean connect(String address) {
        if (adapter == null) {
            return false;
        }
        // Releases any earlier link and its queued writes first, so only one GATT connection is
        // ever held.
        close();
        received = "";
        setConnectionState(1);
        // With autoConnect false the connection is direct; connect returns false when connectGatt
        // gives no link.
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    /** Ends the link; the state then goes to 0. */
    public void stop() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public synchronized void close() {
        ready = false;
        pending.clear();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void writeCommand(String hexFrame) {
        writeData(FrameUtils.hexToBytes(hexFrame));
    }

    public synchronized void writeData(byte[] data) {
        if (!ready) {
            return;
        }
        // A write is in flight whenever the queue is not empty, so in that case new data is only
        // appended and onCharacteristicWrite keeps the queue moving.
        boolean idle = pending.isEmpty();
        // Example: a 45-byte frame becomes pieces of 20, 20 and 5 bytes.
        for (int start = 0; start < data.length; start += WRITE_SIZE) {
            pending.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + WRITE_SIZE)));
        }
        if (idle) {
            writeNext();
        }
    }

    /**
     * The head of the queue is the piece just written, so it is removed before the next piece is
     * sent.
     */
    private synchronized void pieceWritten() {
        pending.poll();
        writeNext();
    }

    private void writeNext() {
        if (pending.isEmpty() || gatt == null) {
            return;
        }
        characteristic.setValue(pending.peek());
        if (!gatt.writeCharacteristic(characteristic)) {
            // A write that fails to start drops every queued piece, so later frames start a fresh
            // queue instead of waiting for a callback that will not come.
            pending.clear();
        }
    }

    private synchronized void receive(String hex) {
        received += hex;
        // Parsing waits for at least 8 hex digits; a shorter buffer stays for the next
        // notification.
        while (received.length() >= 8) {
            if (!"55AA".equals(FrameUtils.getFrameHeader(received))) {
                // A buffer that does not start with the 55AA header is dropped whole, so framing
                // resumes only with a later notification that starts a frame.
                received = "";
                return;
            }
            // Example: when getFrameLength gives 9, the frame is (9 + 3) * 2 = 24 hex digits,
            // which is 12 bytes.
            int frameSize = (FrameUtils.getFrameLength(received) + 3) * 2;
            if (received.length() < frameSize) {
                return;
            }
            String frame = received.substring(0, frameSize);
            // The loop goes on with the rest of the buffer, so one notification can carry several
            // frames or the start of the next one.
            received = received.substring(frameSize);
            broadcast("dataArrive", FrameUtils.getFrameType(frame), frame);
        }
    }

    private void setConnectionState(int state) {
        connectionState = state;
        broadcast("connDevice", null, String.valueOf(state));
    }

    private void broadcast(String action, String dataType, String value) {
        Intent intent = new Intent(action);
        intent.putExtra("dataType", dataType);
        intent.putExtra("dataArg1", value);
        sendBroadcast(intent);
    }
}
