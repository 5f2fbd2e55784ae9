/*
 * Plain mutable holder for one device's row: its address, its name, type and status text, an int
 * icon, an int signal and the platform BluetoothDevice. Each field is read and written through a
 * getter and setter with no checks, so any field may be null or zero until it is set.
 */
package com.meldatec.findmyblutooth;

import android.bluetooth.BluetoothDevice;

/**
 * One Bluetooth device as the lists and the locate screens show it.
 */
public class DeviceModel {
    private String macAddress;
    private String name;
    private String type;
    private String status;
    private int icon;
    /**
     * Holds a received signal strength in dBm, a negative number; the scan test reads -65 back
     * after the phone is reported at -65.
     */
    private int signal;
    private BluetoothDevice device;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
