/*
 * Bluetooth queries whose behaviour differs by platform level; BluetoothHelper supplies the
 * implementation. getDeviceInfo appends to the given builder instead of returning text.
 */
package aljx.android.util.hw.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

public interface IBluetoothUtils {

    public HeadsetType getConnectedBtAudio();

    public HeadsetType getSavedBtAudioDevice();

    public HeadsetType getBtDeviceType(BluetoothDevice device);

    public Set<BluetoothDevice> getBondedDevices();

    public String getBondedDevicesInfo();

    public void getDeviceInfo(final StringBuilder sb, final BluetoothDevice device);

}
