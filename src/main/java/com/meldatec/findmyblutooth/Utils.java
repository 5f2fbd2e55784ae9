/*
 * Static holders for one Bluetooth device and model, initially null.
 */
package com.meldatec.findmyblutooth;

import android.bluetooth.BluetoothDevice;

public class Utils {
    public static BluetoothDevice btDevice = null;
    public static DeviceModel model = null;
}
