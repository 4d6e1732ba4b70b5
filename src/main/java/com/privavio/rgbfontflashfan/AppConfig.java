/*
 * Holds Bluetooth GATT service and characteristic identifiers, each as a UUID and as its string
 * form, built on the Bluetooth base UUID with a 16-bit short id.
 */
package com.privavio.rgbfontflashfan;

import java.util.UUID;

public class AppConfig {

    public static final UUID TRANSFER_READ_CHARACTERISTIC_UUID = UUID.fromString("0000FFE2-0000-1000-8000-00805f9b34fb");
    public static final UUID TRANSFER_SERVICE_UUID = UUID.fromString("0000FFE5-0000-1000-8000-00805f9b34fb");
    public static final UUID TRANSFER_CHARACTERISTIC_UUID = UUID.fromString("0000FFE9-0000-1000-8000-00805f9b34fb");
    public static final UUID TRANSFER_CHARACTERISTICTIMER_UUID = UUID.fromString("0000FFE8-0000-1000-8000-00805f9b34fb");

    /**
     * A second service with a single characteristic, kept alongside the first set.
     */
    public static final UUID TRANSFER_NEW_SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805f9b34fb");
    public static final UUID TRANSFER_NEW_CHARACTERISTIC_UUID = UUID.fromString("0000FFE4-0000-1000-8000-00805f9b34fb");

    /**
     * These string forms must match the UUID constants above character for character.
     */
    public static final String TRANSFER_READ_CHARACTERISTIC_UUID_STR = "0000FFE2-0000-1000-8000-00805f9b34fb";
    public static final String TRANSFER_SERVICE_UUID_STR = "0000FFE5-0000-1000-8000-00805f9b34fb";
    public static final String TRANSFER_CHARACTERISTIC_UUID_STR = "0000FFE9-0000-1000-8000-00805f9b34fb";
    public static final String TRANSFER_CHARACTERISTIC_TIMER_UUID_STR = "0000FFE8-0000-1000-8000-00805f9b34fb";

    public static final String TRANSFER_NEW_SERVICE_UUID_STR = "0000FFE0-0000-1000-8000-00805f9b34fb";
    public static final String TRANSFER_NEW_CHARACTERISTIC_UUID_STR = "0000FFE4-0000-1000-8000-00805f9b34fb";
}
