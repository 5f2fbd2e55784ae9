/*
 * Puts Robolectric's shadow phone in the state the Bluetooth screens expect: the permissions are
 * granted, the adapter is enabled and GPS is on. Remote devices are built with a chosen name, bond
 * state and major class and are announced through the ACTION_FOUND broadcast. Taps and list
 * choices advance the clock before clicking, and the activity a screen started can be built next.
 * Every action that posts work idles the main looper before it returns, so a test can assert right
 * after the call.
 */
package com.meldatec.findmyblutooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/**
 * The phone as the Bluetooth tests need it: permissions granted, Bluetooth and GPS on, and
 * devices that Robolectric's shadow radio reports.
 */
final class Radio {
    private Radio() {
    }

    static BluetoothAdapter ready() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only the shadow's enabled flag changes here; isEnabled() on the adapter then reports
        // true.
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return adapter;
    }

    static BluetoothDevice device(String address, String name, int majorClass, int bondState) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(bondState);
        // BluetoothClass has no public constructor in the SDK, so its int constructor is called by
        // reflection. A major constant such as Major.TOY passes through getMajorDeviceClass
        // unchanged because it already lies inside the major-class bits.
        shadow.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, majorClass)));
        return device;
    }

    static void found(BluetoothDevice device, int rssi) {
        // EXTRA_RSSI is a short extra on Android, so the int is narrowed here. Receivers read it
        // with getShortExtra and would not see an int extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        // idle runs the registered receivers and anything they post, so the screen has been
        // updated by the time found returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap as the touch system gives it: the view is pressed while its click runs. */
    static void tap(View view) {
        // The clock jumps 3 s before every tap. This keeps taps made in quick succession from
        // looking too close together to a time check in a click handler.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns. A second call yields the next started
     * intent, or null when none is left.
     */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the given one started, as the system would. */
    static Activity follow(Activity activity) throws ClassNotFoundException {
        // If the activity started nothing, intent is null and this throws NullPointerException.
        Intent intent = started(activity);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Opens the scan screen after the menu's choice, finds the device there and taps its row.
     */
    static Activity chooseFromScan(String from, BluetoothDevice device, int rssi) throws ClassNotFoundException {
        // From is a static on OptActivity. It is set before ScanActivity is built so the scan
        // screen sees the menu's choice.
        OptActivity.From = from;
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        found(device, rssi);
        // Row 0 is tapped, which is the found device only when nothing is listed ahead of it.
        choose(scan.findViewById(R.id.device_listView), 0);
        return follow(scan);
    }

    /** A tap on a list row, past the screens' double-tap guard. */
    static void choose(ListView list, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // A null row view is passed and the id equals the position; the item-click listener
        // receives both as given.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(View view) {
        // getCreatedFromResId returns the drawable resource id the image was loaded from, so
        // callers compare it with R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
