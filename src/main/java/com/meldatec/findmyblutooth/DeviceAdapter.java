/*
 * Turns a list of DeviceModel entries into rows of the device_list layout, one row per device,
 * each with its icon, name, type, a paired or unpaired badge and a signal-strength icon. Rows are
 * recycled through convertView, and every field is rewritten on each call, so a reused row shows
 * no data left over from an earlier device.
 */
package com.meldatec.findmyblutooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class DeviceAdapter extends BaseAdapter {
    Context context;
    List<DeviceModel> btDevices;

    public DeviceAdapter(Context c, List<DeviceModel> devices) {
        context = c;
        btDevices = devices;
    }

    @Override
    public int getCount() {
        return btDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return btDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list, parent, false);
        }

        DeviceModel device = btDevices.get(position);

        ImageView deviceIcon = convertView.findViewById(R.id.device_icon);
        ImageView deviceBg = convertView.findViewById(R.id.device_bg);
        TextView deviceName = convertView.findViewById(R.id.device_name);
        TextView deviceType = convertView.findViewById(R.id.device_type);
        ImageView deviceStatus = convertView.findViewById(R.id.device_status);
        ImageView deviceSignal = convertView.findViewById(R.id.device_signal);

        // Screen size is read and all four image views are resized on every bind.
        HelperResizer.getheightandwidth(context);
        HelperResizer.setSize(deviceBg, 1020, 200);
        HelperResizer.setSize(deviceIcon, 92, 90);
        HelperResizer.setSize(deviceStatus, 200, 64);
        HelperResizer.setSize(deviceSignal, 90, 90);


        deviceIcon.setImageResource(device.getIcon());
        deviceName.setText(device.getName());
        deviceType.setText(device.getType());

        // Only the exact, case-sensitive string "Unpaired" picks the unpaired badge; any other
        // status shows paired, and a null status would throw here.
        if (device.getStatus().equals("Unpaired")) {
            deviceStatus.setImageResource(R.drawable.unpaire_txt);
        } else {
            deviceStatus.setImageResource(R.drawable.paired);
        }

        // Thresholds are strict and checked from strongest down: -45 gives level 4, exactly -50
        // gives level 3, -75 gives level 1, and -80 or lower gives level 0.
        int signal = device.getSignal();
        if (signal > -50) {
            // Good signal strength
            deviceSignal.setImageResource(R.drawable.ic_signal_level_4);
        } else if (signal > -60) {
            // Moderate signal strength
            deviceSignal.setImageResource(R.drawable.ic_signal_level_3);
        } else if (signal > -70) {
            // Weak signal strength
            deviceSignal.setImageResource(R.drawable.ic_signal_level_2);
        } else if (signal > -80) {
            // Very weak signal strength
            deviceSignal.setImageResource(R.drawable.ic_signal_level_1);

        } else {
            // No signal or poor signal strength
            deviceSignal.setImageResource(R.drawable.ic_signal_level_0);
        }
        return convertView;
    }
}
