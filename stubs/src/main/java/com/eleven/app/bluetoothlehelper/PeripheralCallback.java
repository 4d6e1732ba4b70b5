/*
 * Stand-in for the BLE helper library com.eleven.app.bluetoothlehelper, which no registry serves:
 * the events of one Peripheral. Every method is empty, the app overrides the ones it needs. The
 * Peripheral calls them on the main thread. Written from the app's callers.
 */
package com.eleven.app.bluetoothlehelper;

import android.bluetooth.BluetoothGattCharacteristic;

public class PeripheralCallback {

    public void onConnected(Peripheral peripheral) {
    }

    public void onDisconnected(Peripheral peripheral) {
    }

    public void onConnecting(Peripheral peripheral) {
    }

    public void onServicesDiscovered(Peripheral peripheral, int status) {
    }

    public void onCharacteristicChanged(Peripheral peripheral, BluetoothGattCharacteristic characteristic) {
    }

    public void onCharacteristicWrite(Peripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
    }
}
