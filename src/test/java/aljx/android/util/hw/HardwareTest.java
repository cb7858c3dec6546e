/*
 * Exercises the hardware helpers against Robolectric shadows: Bluetooth audio detection, wake and
 * Wi-Fi locks, battery and plug state, and screen lock. It also covers location providers, the
 * proximity screen lock, orientation changes and sound playback. Each test first sets shadow
 * state, then calls the helper and compares its result. Where work is delayed, the test drives the
 * main looper with idleFor and checks the effects on views, windows or media players. Static hooks
 * it sets, such as the media player create listener, are reset at the end.
 */
package aljx.android.util.hw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import aljx.android.util.debug.AndroidLogger;
import aljx.android.util.hw.audio.PlaySoundHelper;
import aljx.android.util.hw.bluetooth.BluetoothHelper;
import aljx.android.util.hw.bluetooth.HeadsetType;
import aljx.android.util.hw.bluetooth.IBluetoothUtils;
import aljx.android.util.hw.gps.LocationHelper;
import aljx.android.util.hw.sensors.ActivityOrientationListener;
import aljx.android.util.hw.sensors.ProximityScreenLockHelper;
import aljx.java.util.debug.Logger;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HardwareTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Builds a BluetoothClass by writing the class value into a parcel and rewinding it, so the
     * creator reads the value back from the start.
     */
    private static BluetoothClass bluetoothClass(int deviceClass) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        parcel.setDataPosition(0);
        return BluetoothClass.CREATOR.createFromParcel(parcel);
    }

    /**
     * Makes a bonded remote device with the given name and class; the adapter supplies the device
     * for the address and its shadow holds the rest.
     */
    private static BluetoothDevice device(BluetoothAdapter adapter, String address, String name, int deviceClass) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(bluetoothClass(deviceClass));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    @Test
    public void bluetoothAudio() {
        // Grants BLUETOOTH_CONNECT so the adapter calls below are permitted.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        IBluetoothUtils bt = BluetoothHelper.getInstance();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        // With both HEADSET and A2DP connected the headset profile wins; with only A2DP connected,
        // headphones are reported.
        assertEquals(HeadsetType.HEADSET, bt.getConnectedBtAudio());
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(HeadsetType.HEADPHONES, bt.getConnectedBtAudio());

        BluetoothDevice laptop = device(adapter, "00:11:22:33:44:01", "laptop", BluetoothClass.Device.COMPUTER_LAPTOP);
        // A laptop class is not an audio device, so it maps to NONE. A bonded list holding only
        // the laptop therefore yields no saved audio device.
        assertEquals(HeadsetType.NONE, bt.getBtDeviceType(laptop));
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(laptop)));
        assertEquals(HeadsetType.NONE, bt.getSavedBtAudioDevice());
        BluetoothDevice headset = device(adapter, "00:11:22:33:44:02", "headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(laptop, headset)));
        // Adding a bonded wearable headset makes it the saved audio device.
        assertEquals(HeadsetType.HEADSET, bt.getSavedBtAudioDevice());

        String info = bt.getBondedDevicesInfo();
        // The report starts with the connected audio type, then gives one line per bonded device
        // with its address, name, major class and bond state.
        assertTrue(info, info.startsWith("isBTHeadsetConnected=HEADPHONES BT paired devices:\n["));
        assertTrue(info, info.contains("\nBluetoothDevice [address=00:11:22:33:44:01, name=laptop, mainClass=COMPUTER, state=BONDED]"));
        assertTrue(info, info.contains("\nBluetoothDevice [address=00:11:22:33:44:02, name=headset, mainClass=AUDIO_VIDEO, state=BONDED]"));

        shadowOf(adapter).setEnabled(false);
        // With the adapter off, no audio is reported and the bonded set comes back empty.
        assertEquals(HeadsetType.NONE, bt.getConnectedBtAudio());
        assertTrue(bt.getBondedDevices().isEmpty());
    }

    @Test
    public void powerLockHoldsOneLockOfEachKind() throws Exception {
        PowerLock locks = PowerLock.getInstance();
        locks.showScreen(context, "screen");
        PowerManager.WakeLock screen1 = ShadowPowerManager.getLatestWakeLock();
        locks.showScreen(context, "screen");
        PowerManager.WakeLock screen2 = ShadowPowerManager.getLatestWakeLock();
        // A second showScreen releases the first screen lock before taking a new one, so only one
        // is held.
        assertFalse(screen1.isHeld());
        assertTrue(screen2.isHeld());
        locks.releaseScreen();
        assertFalse(screen2.isHeld());

        locks.lockPower(context);
        PowerManager.WakeLock power = ShadowPowerManager.getLatestWakeLock();
        assertTrue(power.isHeld());
        // The power wake lock is expected to carry this tag.
        assertEquals("aljx.android.testPowerLock", shadowOf(power).getTag());
        locks.unlockPower();
        assertFalse(power.isHeld());

        // The Wi-Fi lock is not exposed, so the test reads the private AtomicReference field by
        // reflection to get each lock that lockWifi stored.
        java.lang.reflect.Field field = PowerLock.class.getDeclaredField("mWifiLock");
        field.setAccessible(true);
        AtomicReference<WifiManager.WifiLock> wifiRef = (AtomicReference<WifiManager.WifiLock>) field.get(locks);
        locks.lockWifi(context);
        WifiManager.WifiLock wifi1 = wifiRef.get();
        locks.lockWifi(context);
        WifiManager.WifiLock wifi2 = wifiRef.get();
        // As with the screen lock, a second lockWifi leaves only the newer lock held.
        assertFalse(wifi1.isHeld());
        assertTrue(wifi2.isHeld());
        locks.unlockWifi();
        assertFalse(wifi2.isHeld());
    }

    /**
     * Sends a sticky battery broadcast; a negative value leaves out the plugged extra entirely.
     */
    private void plug(int plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        if (plugged >= 0) battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        context.sendStickyBroadcast(battery);
    }

    @Test
    public void powerUtilReadsThePlugFromTheStickyBroadcast() {
        plug(BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(PowerUtil.isPlugged(context));
        assertEquals(PowerUtil.PluggedType.BATTERY_PLUGGED_AC, PowerUtil.getPluggedType(context));
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        assertTrue(PowerUtil.isPlugged(context));
        assertEquals(PowerUtil.PluggedType.BATTERY_PLUGGED_USB, PowerUtil.getPluggedType(context));
        plug(BatteryManager.BATTERY_PLUGGED_WIRELESS);
        assertTrue(PowerUtil.isPlugged(context));
        // getPluggedCode returns the raw extra value, here BATTERY_PLUGGED_WIRELESS.
        assertEquals(BatteryManager.BATTERY_PLUGGED_WIRELESS, PowerUtil.getPluggedCode(context));
        assertEquals(PowerUtil.PluggedType.BATTERY_PLUGGED_WIRELESS, PowerUtil.getPluggedType(context));
        // A plugged value of 0 means not plugged and maps to UNKNOWN.
        plug(0);
        assertFalse(PowerUtil.isPlugged(context));
        assertEquals(PowerUtil.PluggedType.UNKNOWN, PowerUtil.getPluggedType(context));
        plug(-1);
        // With no plugged extra in the broadcast, the code is expected to be -1.
        assertEquals(-1, PowerUtil.getPluggedCode(context));
    }

    @Test
    public void batteryHelperKeepsTheLastState() {
        BatteryHelper helper = BatteryHelper.getInstance();
        // Before any update the helper returns the shared default state, which reports charging.
        assertSame(BatteryHelper.BatteryState.DEFAULT_STATE, helper.getState());
        assertTrue(helper.getState().isCharging());

        Bundle extras = new Bundle();
        extras.putInt(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // 305 in the temperature extra is expected to come back as 30.
        extras.putInt(BatteryManager.EXTRA_TEMPERATURE, 305);
        extras.putInt(BatteryManager.EXTRA_LEVEL, 45);
        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90 percent.
        extras.putInt(BatteryManager.EXTRA_SCALE, 50);
        helper.update(extras);
        BatteryHelper.BatteryState state = helper.getState();
        assertFalse(state.isCharging());
        assertEquals(30, state.getTemperature());
        assertEquals(90, state.batteryPercentage());
        // A null extras bundle leaves the previous state object in place.
        helper.update(null);
        assertSame(state, helper.getState());

        extras.putInt(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        helper.update(extras);
        assertTrue(helper.getState().isCharging());
    }

    @Test
    public void screenLockedFollowsPowerAndKeyguard() {
        DisplayStateHelper helper = new DisplayStateHelper();
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Not interactive means locked, and interactive with the keyguard in restricted input mode
        // is still locked. Only interactive and unrestricted counts as unlocked.
        shadowOf(power).setIsInteractive(false);
        assertTrue(helper.isScreenLocked(context));
        shadowOf(power).setIsInteractive(true);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        assertTrue(helper.isScreenLocked(context));
        shadowOf(keyguard).setinRestrictedInputMode(false);
        assertFalse(helper.isScreenLocked(context));
    }

    @Test
    public void locationProviders() {
        // Installs AndroidLogger so printProviderInfo lines are captured under the Tracer tag.
        Logger.setImplementation(new AndroidLogger());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Location counts as enabled when either GPS or network is on, and as disabled only when
        // both are off.
        assertTrue(LocationHelper.isLocationEnabled(context));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(LocationHelper.isLocationEnabled(context));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(LocationHelper.isLocationEnabled(context));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLog.clear();
        LocationHelper.printProviderInfo(context);
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Tracer");
        assertTrue(lines.get(0).msg, lines.get(0).msg.startsWith("LocationHelper.printProviderInfo() allProviders = ["));
        assertTrue(lines.get(0).msg, lines.get(0).msg.contains(LocationManager.NETWORK_PROVIDER));
        // With network off, the enabled list is expected to hold gps and passive.
        assertEquals("LocationHelper.printProviderInfo() enabledProviders = [gps, passive]", lines.get(1).msg);
    }

    /**
     * A one-value proximity event at the given distance with a fixed timestamp.
     */
    private static SensorEvent proximity(Sensor sensor, float distance) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{distance}).setTimestamp(1).build();
    }

    @Test
    public void proximityDimsTheScreenAfterASecond() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensorManager);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The maximum range of 5 sets the scale for the readings below: 0 is near and 5 is far.
        shadowOf(sensor).setMaximumRange(5f);
        shadowSensors.addSensor(sensor);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View lockView = new View(activity);
        ProximityScreenLockHelper helper = new ProximityScreenLockHelper(activity);
        // Supplies the window whose brightness is changed and the view that is disabled while the
        // screen is locked.
        helper.setWindowSource(new ProximityScreenLockHelper.WindowSource() {
            @Override
            public android.view.Window getScreenWindow() {
                return activity.getWindow();
            }

            @Override
            public View getViewForLock() {
                return lockView;
            }
        });
        List<Boolean> reported = new ArrayList<>();
        helper.setProximityListener(reported::add);
        helper.listenProximity(true);
        // Listening registers exactly one sensor listener.
        assertEquals(1, shadowSensors.getListeners().size());

        // A near reading reports true at once, but the dimming is delayed. After 500 ms the view
        // is still enabled; after 1000 ms brightness is 0.01 and the view is disabled.
        shadowSensors.sendSensorEventToListeners(proximity(sensor, 0f));
        assertEquals(Arrays.asList(true), reported);
        assertTrue(helper.isNeedScreenLock());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(lockView.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0.01f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertFalse(lockView.isEnabled());

        // A far reading reports false, restores brightness to 1 and enables the view immediately.
        shadowSensors.sendSensorEventToListeners(proximity(sensor, 5f));
        assertEquals(Arrays.asList(true, false), reported);
        assertFalse(helper.isNeedScreenLock());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(lockView.isEnabled());

        shadowSensors.sendSensorEventToListeners(proximity(sensor, 0f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(lockView.isEnabled());
        // Stopping the listener while dimmed undoes the dimming and unregisters the sensor
        // listener.
        helper.listenProximity(false);
        assertTrue(lockView.isEnabled());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0, shadowSensors.getListeners().size());

        // Stopping before the one-second delay passes must cancel the pending dimming, so idling
        // afterwards changes nothing.
        helper.listenProximity(true);
        shadowSensors.sendSensorEventToListeners(proximity(sensor, 0f));
        helper.listenProximity(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(lockView.isEnabled());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void orientationListenerReportsChangesAndUpheavals() {
        ActivityOrientationListener listener = new ActivityOrientationListener(context);
        List<String> events = new ArrayList<>();
        listener.setListener(new ActivityOrientationListener.OnScreenOrientationListener() {
            @Override
            public void onScreenOrientationChanged(int orientation) {
                events.add("changed " + orientation);
            }

            @Override
            public void onUpheaval() {
                events.add("upheaval");
            }
        });
        ShadowDisplay display = Shadow.extract(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        // Landscape qualifiers with rotation 90 make the screen orientation resolve to landscape.
        RuntimeEnvironment.setQualifiers("land");
        display.setRotation(Surface.ROTATION_90);
        // ORIENTATION_UNKNOWN produces no event.
        listener.onOrientationChanged(android.view.OrientationEventListener.ORIENTATION_UNKNOWN);
        assertTrue(events.isEmpty());
        listener.onOrientationChanged(90);
        // 95 degrees stays in the same orientation as 90, so no second event is expected.
        listener.onOrientationChanged(95);
        // Turning to rotation 270 yields reverse landscape and, going by the expected list, an
        // upheaval after the change event.
        display.setRotation(Surface.ROTATION_270);
        listener.onOrientationChanged(270);
        assertEquals(Arrays.asList("changed " + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                "changed " + ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, "upheaval"), events);
    }

    @Test
    public void playSoundPlaysTheTaskOnItsStream() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the shadow creates, so the test can inspect the players the
        // helper builds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String path = "/sdcard/ring.ogg";
        // Registers the path as a 100 ms source, so playback completion can be reached by
        // advancing the looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));
        PlaySoundHelper helper = new PlaySoundHelper();

        // With no audio task set, play creates no player.
        helper.play(context);
        assertTrue(players.isEmpty());

        // A count of 0 is expected to loop the sound on the given stream.
        helper.setAudioTask(new PlaySoundHelper.AudioTask(path, AudioManager.STREAM_ALARM, 0));
        helper.play(context);
        MediaPlayer looping = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(looping).getState());
        assertTrue(looping.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(looping).getTheAudioStreamType());

        // Playing a new task ends the looping player first; a count of 3 plays without looping.
        helper.setAudioTask(new PlaySoundHelper.AudioTask(path, AudioManager.STREAM_RING, 3));
        helper.play(context);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(looping).getState());
        MediaPlayer thrice = players.get(1);
        assertFalse(thrice.isLooping());
        // With a 100 ms clip, the player is still started after 100 and 200 ms and completes only
        // after the third 100 ms step, so the sound plays three times.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(thrice).getState());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(thrice).getState());

        // An error from the player is expected to release it, leaving it in END.
        shadowOf(thrice).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(thrice).getState());
        // Resets the static create listener so later tests are not affected.
        ShadowMediaPlayer.setCreateListener(null);
    }
}
