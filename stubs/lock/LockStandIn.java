/*
 * Hooks into Robolectric's Bluetooth shadows so that the SDK's own GATT callback still gets every
 * event. Written frames are gathered across writes until the length byte shows a frame is whole.
 * Replies and the connection notice are posted to the main looper, so nothing reaches the SDK
 * until a test idles it.
 */
package lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.FrameUtils;
import com.dh.bluelock.util.ServiceUuids;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for a door lock, a device that is not rebuilt here: under Robolectric it advertises an
 * address and a name (with its type and id as LEDevice reads them), takes the GATT connection,
 * offers the lock's service with one write-and-notify characteristic (and its notification
 * switch), and answers each frame written to it with a reply of the same code: its id, result 00,
 * and the fields the SDK reads, from what it holds (config, keys, clock, door state) and was
 * sent. It reads the fields of frames that carry its id and an 8-character key. Silent, it
 * answers nothing.
 */
public class LockStandIn {

    private final String address;
    private final String id;
    private final String type;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());

    private boolean silent;
    private String heard = "";
    private String lastFrame = "";
    private int[] config = new int[4];
    private String clock = "180101000000";
    private int door;
    /** Keys by index: their type (2 hex) and key (8 hex). */
    private final TreeMap<Integer, String> keys = new TreeMap<>();

    public LockStandIn(Context context, String address, String name, int rssi) {
        this.address = address;
        LEDevice advertised = new LEDevice(address, name);
        this.id = advertised.getDeviceId();
        this.type = advertised.getDeviceType();
        BluetoothAdapter adapter =
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::take);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The last whole frame written to the lock, in hex. */
    public String getLastFrame() {
        return lastFrame;
    }

    private void take(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(ServiceUuids.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt link = shadowOf(gatt);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback sdk = link.getGattCallback();
        heard = "";
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                sdk.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                sdk.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                sdk.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                hear(FrameUtils.bytesToHex(c.getValue()), g, c, sdk);
                sdk.onCharacteristicWrite(g, c, status);
            }
        });
        main.post(() -> link.notifyConnection(address));
    }

    private void hear(String hex, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
            BluetoothGattCallback sdk) {
        heard += hex;
        int size = heard.length() < 6 ? Integer.MAX_VALUE : (FrameUtils.parseHexInt(heard.substring(4, 6)) + 3) * 2;
        if (heard.length() < size) {
            return;
        }
        lastFrame = heard.substring(0, size);
        heard = heard.substring(size);
        String code = lastFrame.substring(6, 8);
        String fields = answer(code, lastFrame.length() > 30 ? lastFrame.substring(28, lastFrame.length() - 2) : "");
        if (silent) {
            return;
        }
        String message = code + "FFE2" + id + "00" + fields;
        String length = FrameUtils.toPaddedHex(message.length() / 2 + 1, 2);
        byte[] reply = FrameUtils.hexToBytes("55AA" + length + message + FrameUtils.computeChecksum(length + message));
        for (int start = 0; start < reply.length; start += 10) { // notified in pieces
            byte[] piece = Arrays.copyOfRange(reply, start, Math.min(reply.length, start + 10));
            main.post(() -> {
                characteristic.setValue(piece);
                sdk.onCharacteristicChanged(gatt, characteristic, piece);
            });
        }
    }

    /** Acts on a frame and gives the reply's fields after its result. */
    private String answer(String code, String body) {
        switch (code) {
            case "7A": // firmware 01.02 of 2024-12-1, and the device type
                return "0102180C0100" + hex(Integer.parseInt(type), 2);
            case "15": // battery percent
                return hex(90, 2);
            case "16": // an iBeacon lock holds major, minor, power and period
                config = "20".equals(type) ? numbers(body, 4, 2, 4, 4) : numbers(body, 4, 4, 2, 4);
                return "";
            case "17":
                return hex(config[0], 4) + hex(config[1], 4) + hex(config[2], 2) + hex(config[3], 4);
            case "19":
                shadowOf(device).setName(new String(FrameUtils.hexToBytes(body.substring(2))));
                return "";
            case "1B": case "1E": case "20": case "30":
                door = 1;
                return hex(door, 2);
            case "1C": case "1F": case "21":
                door = 0;
                return hex(door, 2);
            case "1A":
                return hex(door, 2);
            case "22":
                return key(FrameUtils.parseHexInt(body.substring(0, 2)));
            case "23": { // operation, index, key, end date
                int index = FrameUtils.parseHexInt(body.substring(2, body.length() - 16));
                keys.put(index, body.substring(0, 2) + body.substring(body.length() - 16, body.length() - 8));
                return key(index);
            }
            case "24": { // operation (6 deletes all), index
                int index = FrameUtils.parseHexInt(body.substring(2));
                if (FrameUtils.parseHexInt(body.substring(0, 2)) == 6) {
                    keys.clear();
                } else {
                    keys.remove(index);
                }
                return key(index);
            }
            case "7C":
                return clock;
            case "7D":
                clock = body.substring(0, 12);
                return "";
            default:
                return "";
        }
    }

    /** Key count, type, key and index, as the key replies carry them. */
    private String key(int index) {
        String held = keys.containsKey(index) ? keys.get(index) : "0000000000";
        return hex(keys.size(), 2) + held + hex(index, 2);
    }

    private static int[] numbers(String body, int... widths) {
        int[] values = new int[widths.length];
        int start = 0;
        for (int i = 0; i < widths.length; i++) {
            values[i] = FrameUtils.parseHexInt(body.substring(start, start + widths[i]));
            start += widths[i];
        }
        return values;
    }

    private static String hex(int value, int width) {
        return FrameUtils.toPaddedHex(value, width);
    }
}
