/*
 * Robolectric tests that drive the Bluetooth screens: the menu, the scan list, the locate and
 * connection details screens, the paired list, the adapter details and the found screen. Each test
 * starts from the adapter that Radio.ready returns, feeds reports through found with a device and
 * an RSSI, and checks texts, drawables and the last started intent. Two static values carry state
 * between screens: OptActivity.From decides which screen a chosen scan row opens, and Utils.model
 * holds the chosen device.
 */
package com.meldatec.findmyblutooth;

import static com.meldatec.findmyblutooth.Radio.choose;
import static com.meldatec.findmyblutooth.Radio.device;
import static com.meldatec.findmyblutooth.Radio.found;
import static com.meldatec.findmyblutooth.Radio.image;
import static com.meldatec.findmyblutooth.Radio.started;
import static com.meldatec.findmyblutooth.Radio.tap;
import static com.meldatec.findmyblutooth.Radio.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass.Device.Major;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.anastr.speedviewlib.PointerSpeedometer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScreensTest {
    private BluetoothAdapter adapter;
    /**
     * Named and bonded, so its row shows its own name and the paired status.
     */
    private final BluetoothDevice phone = device("00:11:22:33:44:01", "Phone A", Major.PHONE, BluetoothDevice.BOND_BONDED);
    /**
     * No name and not bonded, which exercises the fallbacks: the MAC address as the shown name and
     * the unpaired status drawable.
     */
    private final BluetoothDevice speaker = device("00:11:22:33:44:02", null, Major.AUDIO_VIDEO, BluetoothDevice.BOND_NONE);

    @Before
    public void setUp() {
        // A fresh adapter for each test, since several tests switch it off or change its name,
        // scan mode or bonded set.
        adapter = Radio.ready();
    }

    /**
     * Each menu control starts its screen; the two scan controls open the same ScanActivity and
     * differ only in the From value they set. A refused location permission must make the menu
     * finish.
     */
    @Test
    public void menuOpensEachScreenAndClosesWhenPermissionRefused() {
        Activity menu = Robolectric.buildActivity(OptActivity.class).setup().get();
        tap(menu.findViewById(R.id.btn_finds));
        assertEquals(ScanActivity.class.getName(), started(menu).getComponent().getClassName());
        assertEquals("Find", OptActivity.From);
        tap(menu.findViewById(R.id.btn_strength));
        assertEquals(ScanActivity.class.getName(), started(menu).getComponent().getClassName());
        assertEquals("Strength", OptActivity.From);
        tap(menu.findViewById(R.id.btn_info));
        assertEquals(BluetoothInfo.class.getName(), started(menu).getComponent().getClassName());
        tap(menu.findViewById(R.id.btn_paired));
        assertEquals(PairedActivity.class.getName(), started(menu).getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity refused = Robolectric.buildActivity(OptActivity.class).setup().get();
        String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        // The denial is returned for exactly the permissions the menu asked for, so the test does
        // not depend on which ones those are.
        refused.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
    }

    @Test
    public void scanListsFoundDevicesAndOpensTheChosenOne() throws Exception {
        // From must be set before the scan opens: with Find a chosen row opens the connection
        // details, with Strength the locate screen.
        OptActivity.From = "Find";
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ListView list = scan.findViewById(R.id.device_listView);
        // Two distinct devices, reported in this order, so the phone is row 0 and the speaker row
        // 1.
        found(phone, -45);
        found(speaker, -75);
        assertEquals("2 Devices Found", text(scan, R.id.counts));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Phone A", ((TextView) first.findViewById(R.id.device_name)).getText().toString());
        assertEquals("Phone", ((TextView) first.findViewById(R.id.device_type)).getText().toString());
        assertEquals(R.drawable.smartphone, image(first.findViewById(R.id.device_icon)));
        assertEquals(R.drawable.paired, image(first.findViewById(R.id.device_status)));
        // Signal drawables across these tests: -45 gives level 4, -52 level 3, -62 level 2 and -75
        // level 1.
        assertEquals(R.drawable.ic_signal_level_4, image(first.findViewById(R.id.device_signal)));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("00:11:22:33:44:02", ((TextView) second.findViewById(R.id.device_name)).getText().toString());
        assertEquals("Audio Video Device", ((TextView) second.findViewById(R.id.device_type)).getText().toString());
        assertEquals(R.drawable.unpaire_txt, image(second.findViewById(R.id.device_status)));
        assertEquals(R.drawable.ic_signal_level_1, image(second.findViewById(R.id.device_signal)));

        // A second report for a known device updates its row's signal in place instead of adding a
        // row, so the count stays at 2.
        found(phone, -65);
        assertEquals("2 Devices Found", text(scan, R.id.counts));
        assertEquals(-65, ((DeviceModel) list.getAdapter().getItem(0)).getSignal());

        // After discovery is cancelled and the finished broadcast arrives, the screen is expected
        // to have started discovery again.
        adapter.cancelDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isDiscovering());
        assertEquals("Scanned Devices", text(scan, R.id.title));

        // Choosing a row puts the same BluetoothDevice object into Utils.model before the next
        // screen opens.
        choose(list, 1);
        assertEquals(ConnectionDetActivity.class.getName(), started(scan).getComponent().getClassName());
        assertSame(speaker, Utils.model.getDevice());
        OptActivity.From = "Strength";
        // The settings control empties the list and resets the count to zero; a new report then
        // fills row 0 again.
        tap(scan.findViewById(R.id.settings));
        assertEquals(0, list.getCount());
        assertEquals("0 Devices Found", text(scan, R.id.counts));
        found(speaker, -70);
        choose(list, 0);
        assertEquals(SearchActivity.class.getName(), started(scan).getComponent().getClassName());
        assertSame(speaker, Utils.model.getDevice());
    }

    /**
     * With Bluetooth and GPS off, the scan asks for Bluetooth first and starts no discovery. Once
     * Bluetooth is on it asks for the location settings; that reply is RESULT_CANCELED, yet
     * discovery starts because the provider is now on. Refusing Bluetooth, or refusing GPS while
     * it stays off, must finish the screen without discovering.
     */
    @Test
    public void scanWaitsForBluetoothAndGpsAndLeavesWhenEitherIsRefused() {
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(adapter).setEnabled(false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Intent askBluetooth = started(scan);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, askBluetooth.getAction());
        assertFalse(adapter.isDiscovering());
        shadowOf(adapter).setEnabled(true);
        shadowOf(scan).receiveResult(askBluetooth, Activity.RESULT_OK, null);
        Intent askGps = started(scan);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, askGps.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(scan).receiveResult(askGps, Activity.RESULT_CANCELED, null);
        assertTrue(adapter.isDiscovering());
        found(phone, -50);
        assertEquals("1 Devices Found", text(scan, R.id.counts));

        // Stops the discovery this screen started, so the next screens' isDiscovering checks begin
        // from false.
        adapter.cancelDiscovery();
        shadowOf(adapter).setEnabled(false);
        Activity noBluetooth = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(noBluetooth).receiveResult(started(noBluetooth), Activity.RESULT_CANCELED, null);
        assertFalse(adapter.isDiscovering());
        assertTrue(noBluetooth.isFinishing());

        shadowOf(adapter).setEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity noGps = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(noGps).receiveResult(started(noGps), Activity.RESULT_CANCELED, null);
        assertFalse(adapter.isDiscovering());
        assertTrue(noGps.isFinishing());
    }

    /**
     * Counts createBond calls, so the test can see that one tap on the pair control asks for
     * exactly one bond.
     */
    @Implements(BluetoothDevice.class)
    public static class BondRecordingShadow extends ShadowBluetoothDevice {
        static int bondRequests;

        @Implementation
        @Override
        protected boolean createBond() {
            bondRequests++;
            return super.createBond();
        }
    }

    /**
     * The range bar values here fit the RSSI magnitude less 40: -80 gives 40 and -52 gives 12,
     * while the report for phone at -41 leaves 40 in place. Going from -80 to -52 is a stronger
     * signal, hence the correct-direction hint.
     */
    @Test
    @Config(shadows = BondRecordingShadow.class)
    public void locateFollowsTheChosenDeviceAndPairs() throws Exception {
        Activity search = Radio.chooseFromScan("Strength", speaker, -80);
        assertEquals(SearchActivity.class, search.getClass());
        found(phone, -41);
        assertEquals(40, ((SeekBar) search.findViewById(R.id.device_range)).getProgress());
        found(speaker, -52);
        assertEquals("You are going in correct direction, keep going.", text(search, R.id.search_suggest));
        assertEquals(12, ((SeekBar) search.findViewById(R.id.device_range)).getProgress());
        assertEquals("1.0 Meters", text(search, R.id.device_distance));
        assertEquals("1.0 Meters", text(search, R.id.est_dist));
        assertEquals(R.drawable.ic_signal_level_3, image(search.findViewById(R.id.search_device_signal)));

        View pair = search.findViewById(R.id.pair_device);
        // Resets the static counter before the tap, since static state can outlast earlier uses of
        // the shadow.
        BondRecordingShadow.bondRequests = 0;
        tap(pair);
        assertEquals(1, BondRecordingShadow.bondRequests);
        // A bond change to BONDED for the chosen device must mark the shared model Paired and hide
        // the pair control.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paired", Utils.model.getStatus());
        assertEquals(View.GONE, pair.getVisibility());

        // Help opens the help screen; the found control opens the found screen and closes this
        // one.
        tap(search.findViewById(R.id.search_help));
        assertEquals(HelpActivity.class.getName(), started(search).getComponent().getClassName());
        tap(search.findViewById(R.id.found_device));
        assertEquals(CongoActivity.class.getName(), started(search).getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    /**
     * The bonded set holds only a nameless device at another address, so the chosen phone shows
     * Unpaired although its own bond state is bonded, and the null name must not break that check.
     * Back is pressed twice and the screen must end up finishing.
     */
    @Test
    public void locateCopesWithANamelessBondedDeviceAndASecondBack() throws Exception {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device("00:11:22:33:44:08", null, Major.PHONE, BluetoothDevice.BOND_BONDED))));
        Activity search = Radio.chooseFromScan("Strength", phone, -60);
        assertEquals("Unpaired", text(search, R.id.tv_bstate));
        search.onBackPressed();
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void connectionDetailsFollowTheChosenDevice() throws Exception {
        // LinkedHashSet keeps the nameless device first, so the lookup meets a null name before
        // the device named PHONE a, and the details must still show Paired for Phone A.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(device("00:11:22:33:44:08", null, Major.PHONE, BluetoothDevice.BOND_BONDED),
                device("00:11:22:33:44:09", "PHONE a", Major.PHONE, BluetoothDevice.BOND_BONDED))));
        Activity details = Radio.chooseFromScan("Find", phone, -55);
        PointerSpeedometer speedometer = details.findViewById(R.id.speedView);
        // At -55 the speedometer reads 80. After -62 it reads 60, the bar reads 22 and the hint
        // says the device is going away, because the signal got weaker.
        assertEquals(80, speedometer.getSpeed(), 0);
        assertEquals("00:11:22:33:44:01", text(details, R.id.tv_bmac));
        assertEquals("-55", text(details, R.id.tv_brssi));
        assertEquals("Phone", text(details, R.id.tv_bclass));
        assertEquals("Phone A", text(details, R.id.tv_bname));
        assertEquals("Paired", text(details, R.id.tv_bstate));

        found(phone, -62);
        assertEquals(60, speedometer.getSpeed(), 0);
        assertEquals(R.drawable.ic_signal_level_2, image(details.findViewById(R.id.search_device_signal)));
        assertEquals(22, ((SeekBar) details.findViewById(R.id.device_range)).getProgress());
        assertEquals("2.0 Meters", text(details, R.id.device_distance));
        assertEquals("You are going away.", text(details, R.id.search_suggest));

        tap(details.findViewById(R.id.search_help));
        assertEquals(HelpActivity.class.getName(), started(details).getComponent().getClassName());
        tap(details.findViewById(R.id.found_device));
        assertEquals(CongoActivity.class.getName(), started(details).getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    /**
     * One list row per bonded device, with its name, type and Paired status; the back control
     * finishes the screen.
     */
    @Test
    public void pairedListsBondedDevicesAndBackLeaves() {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(phone)));
        Activity paired = Robolectric.buildActivity(PairedActivity.class).setup().get();
        ListView list = paired.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        DeviceModel row = (DeviceModel) list.getAdapter().getItem(0);
        assertEquals("Phone A", row.getName());
        assertEquals("Phone", row.getType());
        assertEquals("Paired", row.getStatus());

        paired.findViewById(R.id.back_btn).performClick();
        assertTrue(paired.isFinishing());
    }

    /**
     * Adapter on, named and discoverable: its fields are shown and no enable request is started.
     * Off and unnamed: Unknown, Off and NONE, plus a request to enable Bluetooth. Unsupported: the
     * screen finishes.
     */
    @Test
    public void adapterDetailsShowTheAdapterState() {
        adapter.setName("My Phone");
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        Activity info = Robolectric.buildActivity(BluetoothInfo.class).setup().get();
        assertEquals("My Phone", text(info, R.id.name));
        assertEquals("AA:BB:CC:DD:EE:FF", text(info, R.id.address1));
        assertEquals("On", text(info, R.id.clx).trim());
        assertEquals("DISCOVERABLE", text(info, R.id.scane).trim());
        assertEquals("true", text(info, R.id.discovering));
        assertEquals(null, started(info));

        adapter.setName(null);
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_NONE);
        Activity off = Robolectric.buildActivity(BluetoothInfo.class).setup().get();
        assertEquals("Unknown", text(off, R.id.name));
        assertEquals("Off", text(off, R.id.clx).trim());
        assertEquals("NONE", text(off, R.id.scane).trim());
        assertEquals("false", text(off, R.id.discovering));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(off).getAction());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity none = Robolectric.buildActivity(BluetoothInfo.class).setup().get();
        assertTrue(none.isFinishing());
    }

    /**
     * The found screen starts its raw celeb video on create; once the main looper has run, the
     * native ad frame is hidden, and Back closes the screen.
     */
    @Test
    public void foundScreenPlaysItsVideoAndBackCloses() {
        Activity congo = Robolectric.buildActivity(CongoActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) congo.findViewById(R.id.celeb));
        assertEquals("android.resource://com.meldatec.findmyblutooth/" + R.raw.celeb, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, congo.findViewById(R.id.flNativeAds).getVisibility());

        congo.onBackPressed();
        assertTrue(congo.isFinishing());
    }
}
