/*
 * Classifies Bluetooth audio devices from the bonded-device list and formats those devices as
 * text. Here the connected-audio answer only says whether some bonded device looks like audio
 * gear. getBondedDevicesInfo calls getConnectedBtAudio through the object, so a subclass override
 * changes the first line of that text. With no adapter, or the adapter off, every query sees an
 * empty set.
 */
package aljx.android.util.hw.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BluetoothUtils9 implements IBluetoothUtils {

    @Override
    public HeadsetType getConnectedBtAudio() {
        // Reports from pairing data alone, so a bonded device counts whether or not it is
        // connected now.
        return getSavedBtAudioDevice();
    }

    /**
     * Looks through the bonded devices for an audio device; a headset is preferred.
     * 
     * @return the type of the found audio device or NONE
     */
    @Override
    public HeadsetType getSavedBtAudioDevice() {
        HeadsetType curType = HeadsetType.NONE;
        Set<BluetoothDevice> savedAddresses = getBondedDevices();
        for (BluetoothDevice device : savedAddresses) {
            HeadsetType curDeviceType = getBtDeviceType(device);
            // getBtDeviceType here returns only NONE or HEADSET, so the first audio device found
            // ends the loop.
            if (HeadsetType.NONE == curDeviceType) {
                continue;
            }
            curType = curDeviceType;
            if (curType == HeadsetType.HEADSET) {
                break;
            }
        }

        // The result is NONE when the set is empty or no device qualifies.
        return curType;
    }

    @Override
    public HeadsetType getBtDeviceType(BluetoothDevice device) {
        boolean isHead = false;
        BluetoothClass btClass = device.getBluetoothClass();
        if (btClass != null) {
            int deviceClass = btClass.getDeviceClass();
            // A device counts if it offers the rendering service or has the wearable headset, car
            // audio or hands-free class code. Every match maps to HEADSET, never HEADPHONES.
            if (btClass.hasService(BluetoothClass.Service.RENDER)
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) {
                isHead = true;
            }
        }

        return isHead ? HeadsetType.HEADSET : HeadsetType.NONE;
    }

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        // Starts empty, so a missing or disabled adapter yields an empty set.
        Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            pairedDevices = bluetoothAdapter.getBondedDevices();
        }
        return pairedDevices;
    }

    @Override
    public String getBondedDevicesInfo() {
        Set<BluetoothDevice> pairedDevices = getBondedDevices();
        StringBuilder sb = new StringBuilder();
        // The output begins "isBTHeadsetConnected=HEADSET BT paired devices:" and is followed by
        // one record per device inside square brackets.
        sb.append("isBTHeadsetConnected=").append(getConnectedBtAudio()).append(" BT paired devices:\n[");
        for (BluetoothDevice device : pairedDevices) {
            getDeviceInfo(sb, device);
        }
        sb.append("\n]");
        return sb.toString();
    }

    @Override
    public void getDeviceInfo(final StringBuilder sb, final BluetoothDevice device) {
        // Appends one "BluetoothDevice [address=..., name=..., mainClass=..., state=...]" record
        // on a new line. A null name is written as the text null.
        sb.append("\nBluetoothDevice [address=").append(device.getAddress())
                .append(", name=").append(device.getName()).append(", mainClass=");
        // Major classes not listed, or a class that is not known, append nothing after "mainClass=".
        BluetoothClass btClass = device.getBluetoothClass();
        int majorDeviceClass = btClass != null ? btClass.getMajorDeviceClass() : -1;
        switch (majorDeviceClass) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                sb.append("AUDIO_VIDEO");
                break;
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                sb.append("UNCATEGORIZED");
                break;
            case BluetoothClass.Device.Major.HEALTH:
                sb.append("HEALTH");
                break;
            case BluetoothClass.Device.Major.COMPUTER:
                sb.append("COMPUTER");
                break;
            case BluetoothClass.Device.Major.PHONE:
                sb.append("PHONE");
                break;
            case BluetoothClass.Device.Major.WEARABLE:
                sb.append("WEARABLE");
                break;
            case BluetoothClass.Device.Major.TOY:
                sb.append("TOY");
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                sb.append("PERIPHERAL");
                break;
            case BluetoothClass.Device.Major.IMAGING:
                sb.append("IMAGING");
                break;
            case BluetoothClass.Device.Major.NETWORKING:
                sb.append("NETWORKING");
                break;
            case BluetoothClass.Device.Major.MISC:
                sb.append("MISC");
                break;
        }
        sb.append(", state=");
        final int bondState = device.getBondState();
        // A bond state other than these four leaves state= empty.
        switch (bondState) {
            case BluetoothDevice.BOND_BONDED:
                sb.append("BONDED");
                break;
            case BluetoothDevice.BOND_BONDING:
                sb.append("BONDING");
                break;
            case BluetoothDevice.BOND_NONE:
                sb.append("NONE");
                break;
            case BluetoothDevice.ERROR:
                sb.append("ERROR");
                break;
        }
        sb.append("]");
    }
}
