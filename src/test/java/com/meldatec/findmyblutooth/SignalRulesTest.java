/*
 * Pins how a device's RSSI maps to screen output on the two screens reached after a scan: the
 * "Strength" and "Find" choices. Each BOUNDARIES row is replayed as a new discovery of the same
 * device, and the test checks the seek bar, the distance text, the suggestion, the signal icon
 * and, where the layout has one, the speedometer. It also checks the signal and pairing icons of
 * the device list rows, and the label and icon that ScanActivity and PairedActivity each give
 * every Bluetooth major class. Every assertion message names the RSSI or class so a failure points
 * at its row.
 */
package com.meldatec.findmyblutooth;

import static com.meldatec.findmyblutooth.Radio.device;
import static com.meldatec.findmyblutooth.Radio.found;
import static com.meldatec.findmyblutooth.Radio.image;
import static com.meldatec.findmyblutooth.Radio.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothClass.Device.Major;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.github.anastr.speedviewlib.PointerSpeedometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The RSSI and device-class rules the screens rest on, at their boundaries.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalRulesTest {
    private static final String NEAR = "You are almost near to your device. look around to find.";
    private static final String CORRECT = "You are going in correct direction, keep going.";
    private static final String SLOWLY = "Keep going slowly.";
    private static final String AWAY = "You are going away.";
    private static final String FAR = "Device is far from you.";
    private static final String WRONG = "You are going on wrong direction, kindly change your direction.";
    /**
     * Indexed by signal level 0 to 4, so L[level] is the drawable expected for that level.
     */
    private static final int[] L = {R.drawable.ic_signal_level_0, R.drawable.ic_signal_level_1,
            R.drawable.ic_signal_level_2, R.drawable.ic_signal_level_3, R.drawable.ic_signal_level_4};

    /** rssi, range, suggestion, signal level, speed */
    private static final Object[][] BOUNDARIES = {
            {-40, 0, NEAR, 4, 90}, {-41, 1, NEAR, 4, 90}, {-49, 9, NEAR, 4, 90},
            {-50, 10, CORRECT, 3, 80}, {-55, 15, SLOWLY, 3, 80}, {-60, 20, AWAY, 2, 60},
            {-65, 25, FAR, 2, 60}, {-70, 30, WRONG, 1, 30}, {-80, 40, WRONG, 0, 10},
            {-89, 49, WRONG, 0, 10}, {-90, 50, WRONG, 0, 10},
    };

    private void sweep(String from) throws Exception {
        Radio.ready();
        BluetoothDevice tag = device("00:11:22:33:44:07", "Tag", Major.TOY, BluetoothDevice.BOND_NONE);
        // The device is first reported at -100, below every tabled value, before the sweep moves
        // it through the table.
        Activity screen = Radio.chooseFromScan(from, tag, -100);
        PointerSpeedometer speedometer = screen.findViewById(R.id.speedView);
        for (Object[] b : BOUNDARIES) {
            String at = "rssi " + b[0];
            // The same device object is reported again with a new RSSI, so the open screen must
            // update in place.
            found(tag, (int) b[0]);
            assertEquals(at, b[1], ((SeekBar) screen.findViewById(R.id.device_range)).getProgress());
            // Integer division drops the remainder. Range 49 must show "4.0 Meters" and range 9
            // must show "0.0 Meters".
            assertEquals(at, ((int) b[1] / 10) + ".0 Meters", text(screen, R.id.device_distance));
            assertEquals(at, b[2], text(screen, R.id.search_suggest));
            assertEquals(at, L[(int) b[3]], image(screen.findViewById(R.id.search_device_signal)));
            // Speed is checked only when the layout holds a speedView; without one, this step is
            // skipped and the other checks still run.
            if (speedometer != null) {
                // A delta of 0 demands the exact value, for example 80.0 for rssi -55.
                assertEquals(at, (int) b[4], speedometer.getSpeed(), 0);
            }
        }
    }

    @Test
    public void locateScreenMapsRssiAtItsBoundaries() throws Exception {
        // "Strength" goes into OptActivity.From and picks which screen the scan row opens; the
        // next test uses "Find".
        sweep("Strength");
    }

    @Test
    public void connectionDetailsMapRssiAtTheirBoundaries() throws Exception {
        sweep("Find");
    }

    @Test
    public void deviceRowsShowSignalLevelAndPairing() {
        // Pairs of RSSI and expected level, one on each side of the -50 step and one past each
        // lower step.
        int[][] signals = {{-49, 4}, {-50, 3}, {-60, 2}, {-70, 1}, {-80, 0}};
        List<DeviceModel> devices = new ArrayList<>();
        for (int[] s : signals) {
            DeviceModel model = new DeviceModel();
            model.setIcon(R.drawable.toy);
            model.setSignal(s[0]);
            // Only the level-0 row carries "Unpaired" with a capital U. The others use lowercase
            // "unpaired" and still expect the paired icon, which pins the adapter's status check
            // as case-sensitive.
            model.setStatus(s[1] == 0 ? "Unpaired" : "unpaired");
            devices.add(model);
        }
        DeviceAdapter adapter = new DeviceAdapter(RuntimeEnvironment.getApplication(), devices);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < signals.length; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = adapter.getView(i, null, parent);
            assertEquals("rssi " + signals[i][0], L[signals[i][1]], image(row.findViewById(R.id.device_signal)));
            assertEquals(signals[i][1] == 0 ? R.drawable.unpaire_txt : R.drawable.paired, image(row.findViewById(R.id.device_status)));
        }
    }

    @Test
    public void majorClassesGiveLabelsAndIcons() {
        // Each row holds the major constant, the expected label and the expected icon. MISC and
        // UNCATEGORIZED share the unrecognized icon but have different labels.
        Object[][] classes = {
                {Major.MISC, "Misc", R.drawable.unrecognized}, {Major.COMPUTER, "Computer", R.drawable.laptop},
                {Major.PHONE, "Phone", R.drawable.smartphone}, {Major.NETWORKING, "Networking", R.drawable.network},
                {Major.AUDIO_VIDEO, "Audio Video Device", R.drawable.audio_video},
                {Major.PERIPHERAL, "Peripheral Device", R.drawable.peripheral}, {Major.IMAGING, "Camera", R.drawable.imaging},
                {Major.WEARABLE, "Watch", R.drawable.wearable}, {Major.TOY, "Toy", R.drawable.toy},
                {Major.HEALTH, "Health Tracker", R.drawable.health}, {Major.UNCATEGORIZED, "Unknown", R.drawable.unrecognized},
        };
        for (Object[] c : classes) {
            int major = (int) c[0];
            // ScanActivity and PairedActivity must agree for every class, label and icon alike.
            assertEquals(c[1], ScanActivity.getDeviceClass(major));
            assertEquals(c[1], PairedActivity.getDeviceClass(major));
            assertEquals((String) c[1], c[2], ScanActivity.getDeviceIcon(major));
            assertEquals((String) c[1], c[2], PairedActivity.getDeviceIcon(major));
        }
    }
}
