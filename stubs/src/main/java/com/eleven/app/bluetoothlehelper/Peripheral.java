/*
 * Stand-in for the BLE helper library com.eleven.app.bluetoothlehelper, which no registry serves:
 * one remote device and its BluetoothGatt. It discovers the services once connected, and hands
 * the gatt events to the app's PeripheralCallback on the main thread. Written from the app's
 * callers.
 */
package com.eleven.app.bluetoothlehelper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Peripheral {

    // getState() values; the app treats only STATE_CONNECTED as connected
    private static final int STATE_CONNECTED = 0;
    private static final int STATE_CONNECTING = 1; // also a connection attempt that failed
    private static final int STATE_DISCONNECTED = 2;

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final BluetoothGatt mBluetoothGatt;
    private volatile PeripheralCallback mCallback;
    private volatile int mState = STATE_CONNECTING;
    private volatile boolean mServiceDiscovered;

    // Gatt events come on a binder thread; each is posted to the main thread, and the app's
    // callback is looked up when the event runs there.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mState = STATE_CONNECTED;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onConnected(Peripheral.this);
                        }
                    }
                });
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                mState = STATE_CONNECTING;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onConnecting(Peripheral.this);
                        }
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mState = status == BluetoothGatt.GATT_SUCCESS ? STATE_DISCONNECTED : STATE_CONNECTING;
                mServiceDiscovered = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onDisconnected(Peripheral.this);
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            mServiceDiscovered = status == BluetoothGatt.GATT_SUCCESS;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onServicesDiscovered(Peripheral.this, status);
                    }
                }
            });
        }

        // Before API 33 the notified bytes are the characteristic's value at this point.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            characteristicChanged(characteristic, characteristic.getValue());
        }

        // From API 33 the notified bytes come as a parameter, and the other overload is not called.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristicChanged(characteristic, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onCharacteristicWrite(Peripheral.this, characteristic, status);
                    }
                }
            });
        }
    };

    Peripheral(Context context, BluetoothDevice device) {
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
    }

    // The characteristic object is shared with writes and later notifications, so the notified
    // bytes are put back into it right before the app reads characteristic.getValue().
    private void characteristicChanged(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                characteristic.setValue(value);
                if (mCallback != null) {
                    mCallback.onCharacteristicChanged(Peripheral.this, characteristic);
                }
            }
        });
    }

    public int getState() {
        return mState;
    }

    public String getName() {
        return mBluetoothGatt.getDevice().getName();
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public void setCallback(PeripheralCallback callback) {
        mCallback = callback;
    }

    public boolean isServiceDiscovered() {
        return mServiceDiscovered;
    }

    public boolean setNotify(UUID serviceUuid, UUID characteristicUuid, boolean enable) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Writes value with the characteristic's own write type. The app passes false for flag
     * everywhere, and this stand-in does not use it.
     */
    public boolean write(UUID serviceUuid, UUID characteristicUuid, byte[] value, boolean flag) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public void disconnect() {
        mBluetoothGatt.disconnect();
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(characteristicUuid);
    }
}
