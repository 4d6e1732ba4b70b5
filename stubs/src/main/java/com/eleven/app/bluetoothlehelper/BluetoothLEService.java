/*
 * Stand-in for the BLE helper library com.eleven.app.bluetoothlehelper, which no registry serves:
 * a local bound service that runs LE scans through the BluetoothAdapter, connects remote devices
 * as Peripherals and keeps them. Written from the app's callers.
 */
package com.eleven.app.bluetoothlehelper;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class BluetoothLEService extends Service {

    private final IBinder mBinder = new LocalBinder();

    private BluetoothAdapter mBluetoothAdapter;

    private final List<Peripheral> mPeripherals = new ArrayList<Peripheral>();

    public class LocalBinder extends Binder {
        public BluetoothLEService getService() {
            return BluetoothLEService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void startScan(BluetoothAdapter.LeScanCallback callback) {
        mBluetoothAdapter.startLeScan(callback);
    }

    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        mBluetoothAdapter.stopLeScan(callback);
    }

    public Peripheral connect(String address) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        Peripheral peripheral = new Peripheral(this, device);
        mPeripherals.add(peripheral);
        return peripheral;
    }

    public List<Peripheral> getConnectedPeripherals() {
        return mPeripherals;
    }

    public Peripheral findPeripheralWithAddress(String address) {
        for (Peripheral peripheral : mPeripherals) {
            if (peripheral.getBluetoothGatt().getDevice().getAddress().equals(address)) {
                return peripheral;
            }
        }
        return null;
    }

    public void closeAllPeripheral() {
        for (Peripheral peripheral : mPeripherals) {
            // A closed gatt reports nothing more, so the app hears no disconnect from these.
            peripheral.setCallback(null);
            peripheral.disconnect();
            peripheral.getBluetoothGatt().close();
        }
        mPeripherals.clear();
    }
}
