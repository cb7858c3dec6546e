/*
 * Audio device kinds that the Bluetooth helpers report; NONE means none was found.
 */
package aljx.android.util.hw.bluetooth;

public enum HeadsetType {

    NONE, HEADPHONES, HEADSET

}
