/*
 * Holds a device's numeric id, name and address in mutable fields. The name starts as
 * "LightDevice" and the address stays null until set.
 */
package com.privavio.rgbfontflashfan.models;

public class MyDevice {
    private int mId;
    private String mDevicename = "LightDevice";
    private String mDeviceaddress;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }


    public String getDevicename() {
        return mDevicename;
    }

    public void setDevicename(String devicename) {
        this.mDevicename = devicename;
    }

    public String getDeviceaddress() {
        return mDeviceaddress;
    }

    public void setDeviceaddress(String deviceaddress) {
        this.mDeviceaddress = deviceaddress;
    }
}
