/*
 * Chooses the shared IBluetoothUtils once, at class load: BluetoothUtils9 below Ice Cream
 * Sandwich, otherwise BluetoothUtils14.
 */
package aljx.android.util.hw.bluetooth;

import android.os.Build;

abstract public class BluetoothHelper {

    private static IBluetoothUtils IMPL;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            IMPL = new BluetoothUtils9();
        } else {
            IMPL = new BluetoothUtils14();
        }
    }

    public static IBluetoothUtils getInstance() {
        return IMPL;
    }

}
