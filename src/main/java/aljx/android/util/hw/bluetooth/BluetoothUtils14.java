/*
 * Answers the connected-audio question from live profile states instead of from bonded devices. A
 * connected headset profile gives HEADSET; otherwise a connected A2DP profile gives HEADPHONES;
 * otherwise the result is NONE. All other methods come from BluetoothUtils9.
 */
package aljx.android.util.hw.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BluetoothUtils14 extends BluetoothUtils9 {

    private static final boolean PRINT_LOG = false;

    @Override
    public HeadsetType getConnectedBtAudio() {
        // With no adapter, or a disabled one, both states stay 0, which never equals
        // STATE_CONNECTED, so the result is NONE.
        int headsetState = 0;
        int a2dpState = 0;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            a2dpState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        }
        HeadsetType headsetType = HeadsetType.NONE;
        if (headsetState == BluetoothProfile.STATE_CONNECTED) {
            headsetType = HeadsetType.HEADSET;
        } else if (a2dpState == BluetoothProfile.STATE_CONNECTED) {
            headsetType = HeadsetType.HEADPHONES;
        }
        return headsetType;
    }

}
