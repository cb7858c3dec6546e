/*
 * Reads the plug state from the sticky ACTION_BATTERY_CHANGED broadcast; registering a null
 * receiver just returns the last broadcast Intent without registering anything. isPlugged accepts
 * AC and USB, and wireless only from JELLY_BEAN_MR1 on, as OsVersionHelper.have reports;
 * getPluggedType maps the raw code onto PluggedType.
 */
package aljx.android.util.hw;

import aljx.android.util.OsVersionHelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

public class PowerUtil {
	public static boolean isPlugged(Context context){
		boolean isPlugged = false;
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// -1 when the extra is missing, which counts as not plugged.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		isPlugged = (plugged == BatteryManager.BATTERY_PLUGGED_AC) || (plugged == BatteryManager.BATTERY_PLUGGED_USB);
		if(OsVersionHelper.have(Build.VERSION_CODES.JELLY_BEAN_MR1)){
			isPlugged = isPlugged || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
		}
		return isPlugged;
	}
	
	public static int getPluggedCode(Context context){
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	}
	
	public static PluggedType getPluggedType(Context context){
		int pluggedCode = getPluggedCode(context);
		return PluggedType.getType(pluggedCode);
	}
	
	static enum PluggedType{
		BATTERY_PLUGGED_AC,
		BATTERY_PLUGGED_USB,
		BATTERY_PLUGGED_WIRELESS,
		UNKNOWN;
		
		/**
		 * Any code other than AC, USB or wireless gives UNKNOWN; so does the wireless code before
		 * JELLY_BEAN_MR1.
		 */
		static PluggedType getType(int code){
			PluggedType type = UNKNOWN;
			switch (code) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				type = BATTERY_PLUGGED_AC;
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				type = BATTERY_PLUGGED_USB;
				break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				if(OsVersionHelper.have(Build.VERSION_CODES.JELLY_BEAN_MR1)){
					type = BATTERY_PLUGGED_WIRELESS;
				}
				break;

			default:
				break;
			}
			return type;
		}
	}
	
}
