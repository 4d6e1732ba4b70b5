/*
 * Test stand-in for the Bluetooth LE fan, which this machine lacks. It drives Robolectric's
 * Bluetooth shadows: it advertises to the adapter's LE scan callbacks, accepts the app's gatt
 * connection, offers the transfer service (FFE5 with FFE9 write/notify and FFE8 write), answers
 * every FFE9 packet with a notification that echoes the packet's byte 0, and keeps what it was
 * sent. Written from the app's code (BaseActivity, AppConfig).
 *
 *   FakeFan fan = new FakeFan();       // in @Before, inside the Robolectric test
 *   ... the app starts its LE scan ...
 *   fan.advertise();                   // every registered LeScanCallback sees the fan
 *   ... the app connects; idle the main looper: connected, services, notify on ...
 *   fan.getPackets(), FakeFan.decode(packet), fan.getData(), fan.getCommands()
 *   fan.setSilent(true);               // no more echoes
 *   fan.dropLink();                    // the fan goes away
 */
package com.privavio.rgbfontflashfan.fan;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.eleven.app.bluetoothlehelper.BluetoothLEService;
import com.privavio.rgbfontflashfan.AppConfig;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FakeFan {

    public static final String NAME = "RGBFan01";
    public static final String ADDRESS = "00:11:22:33:44:55";

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;
    private final String mName;

    private final List<byte[]> mPackets = new ArrayList<byte[]>();
    private final List<byte[]> mCommands = new ArrayList<byte[]>();
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mApp;
    private boolean mSilent;

    public FakeFan() {
        this(NAME, ADDRESS);
    }

    public FakeFan(String name, String address) {
        mName = name;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(mAdapter).setEnabled(true);
        // The adapter hands out one device object per address, so the app's
        // getRemoteDevice(address) finds this name and this interceptor.
        mDevice = mAdapter.getRemoteDevice(address);
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    /** Sends one advertisement to every LE scan callback the adapter holds now. */
    public void advertise() {
        byte[] name = mName.getBytes();
        byte[] scanRecord = new byte[name.length + 2];
        scanRecord[0] = (byte) (name.length + 1);
        scanRecord[1] = 0x09; // complete local name
        System.arraycopy(name, 0, scanRecord, 2, name.length);
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(mAdapter).getLeScanCallbacks())) {
            callback.onLeScan(mDevice, -50, scanRecord);
        }
    }

    // connectGatt on the fan's device: offer the services, report the connection on the main
    // looper, and sit between the gatt and the app's callback to see the writes.
    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        mApp = app;

        BluetoothGattService service = new BluetoothGattService(AppConfig.TRANSFER_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic transfer = new BluetoothGattCharacteristic(AppConfig.TRANSFER_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        transfer.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic timer = new BluetoothGattCharacteristic(AppConfig.TRANSFER_CHARACTERISTICTIMER_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(transfer);
        service.addCharacteristic(timer);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(transfer);

        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue().clone();
                boolean isTransfer = characteristic.getUuid().equals(AppConfig.TRANSFER_CHARACTERISTIC_UUID);
                if (isTransfer) {
                    mPackets.add(value);
                } else {
                    mCommands.add(value);
                }
                app.onCharacteristicWrite(gatt, characteristic, status);
                if (isTransfer && !mSilent) {
                    app.onCharacteristicChanged(gatt, characteristic, new byte[]{value[0]});
                }
            }
        });

        mGatt = gatt;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                shadowGatt.notifyConnection(mDevice.getAddress());
            }
        });
    }

    /** The link breaks: the app's gatt callback gets STATE_DISCONNECTED. */
    public void dropLink() {
        shadowOf(mGatt).notifyDisconnection(mDevice.getAddress());
    }

    /** One FFE9 notification with this flag byte, as the fan echoes a packet. */
    public void notify(int flag) {
        mApp.onCharacteristicChanged(mGatt,
                mGatt.getService(AppConfig.TRANSFER_SERVICE_UUID).getCharacteristic(AppConfig.TRANSFER_CHARACTERISTIC_UUID),
                new byte[]{(byte) flag});
    }

    /** While silent the fan keeps FFE9 packets but sends no notification back. */
    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    /** Every FFE9 packet as written: byte 0 the flag, then 15 encrypted bytes. */
    public List<byte[]> getPackets() {
        return mPackets;
    }

    /** Every FFE8 command as written (clock, switches, stop). */
    public List<byte[]> getCommands() {
        return mCommands;
    }

    /** The plain bytes of all FFE9 packets in order, 14 per packet (the last one zero-padded). */
    public byte[] getData() {
        byte[] data = new byte[mPackets.size() * 14];
        for (int i = 0; i < mPackets.size(); i++) {
            System.arraycopy(decode(mPackets.get(i)), 0, data, i * 14, 14);
        }
        return data;
    }

    /**
     * The 14 plain bytes of one FFE9 packet (flag byte, then the 15 bytes of the app's packet
     * encoding: 14 encoded bytes and a random key byte last).
     */
    public static byte[] decode(byte[] packet) {
        byte[] e = new byte[15];
        System.arraycopy(packet, 1, e, 0, 15);
        byte[] data = new byte[14];
        data[13] = (byte) ((e[13] ^ 0x41) - 88 + e[14]);
        byte offset = (byte) 0xBF;
        for (int i = 12; i >= 0; i--) {
            data[i] = (byte) ((((e[i] - offset) ^ 0x58) - e[i + 1]) ^ e[13]);
            offset = (byte) -offset;
        }
        return data;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /** The gatt of the latest connection, or null before the app connects. */
    public BluetoothGatt getGatt() {
        return mGatt;
    }

    /**
     * Binds BluetoothLEService from the application and keeps it bound, and returns it after
     * idling the main looper. On a device the app's startService keeps the service alive between
     * screens; Robolectric's real bound services destroy it when the last binding goes, so a test
     * that moves between screens holds it with this.
     */
    public static BluetoothLEService holdService(Context context) {
        final BluetoothLEService[] service = new BluetoothLEService[1];
        context.bindService(new Intent(context, BluetoothLEService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((BluetoothLEService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return service[0];
    }
}
