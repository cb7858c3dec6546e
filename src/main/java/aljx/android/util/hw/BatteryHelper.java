/*
 * Keeps the latest battery snapshot in a process-wide singleton. update builds an immutable
 * BatteryState from a Bundle of BatteryManager extras and swaps it into an AtomicReference, and
 * getState returns the last one stored, or DEFAULT_STATE before any update. Since every field is
 * final, a reader always sees one whole snapshot.
 */
package aljx.android.util.hw;

import aljx.java.util.debug.Tracer;

import android.os.BatteryManager;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

public class BatteryHelper {
	private static final boolean PRINT_LOG = false;

	public static final class BatteryState {
		public static final BatteryState DEFAULT_STATE = new BatteryState();
		private static final int UNKNOWN 					= -1;
		private static final int DEFAULT_LEVEL 				= 100;
		private static final boolean DEFAULT_BATTERY_PRESENT= true;
		private static final int DEFAULT_SCALE 				= 100;
		private static final String DEFAULT_TECHNOLOGY 		= "Li-ion";
		private static final int DEFAULT_TEMPERATURE 		= 300;
		private static final int DEFAULT_VOLTAGE 			= 5000;

		private final int mHealth;
		private final int mIconSmall;
		private final int mLevel;
		private final int mPlugged;
		private final boolean mPresent;
		private final int mScale;
		private final int mStatus;
		private final String mTechnology;
		private final int mTemperature;
		private final int mVoltage;

		/**
		 * Missing int extras become -1, a missing present flag becomes false and a missing
		 * technology null.
		 */
		public BatteryState(Bundle batteryInfo) {
			super();
			mHealth = batteryInfo.getInt(BatteryManager.EXTRA_HEALTH, UNKNOWN);
			mIconSmall = batteryInfo.getInt(BatteryManager.EXTRA_ICON_SMALL, UNKNOWN);
			mLevel = batteryInfo.getInt(BatteryManager.EXTRA_LEVEL, UNKNOWN);
			mPlugged = batteryInfo.getInt(BatteryManager.EXTRA_PLUGGED, UNKNOWN);
			mPresent = batteryInfo.getBoolean(BatteryManager.EXTRA_PRESENT);
			mScale = batteryInfo.getInt(BatteryManager.EXTRA_SCALE, UNKNOWN);
			mStatus = batteryInfo.getInt(BatteryManager.EXTRA_STATUS, UNKNOWN);
			mTechnology = batteryInfo.getString(BatteryManager.EXTRA_TECHNOLOGY);
			mTemperature = batteryInfo.getInt(BatteryManager.EXTRA_TEMPERATURE, UNKNOWN);
			mVoltage = batteryInfo.getInt(BatteryManager.EXTRA_VOLTAGE, UNKNOWN);
		}
		
		/**
		 * Describes a full, healthy battery on USB: level 100 of scale 100, temperature 300
		 * (getTemperature gives 30).
		 */
		public BatteryState() {
			super();
			mHealth = BatteryManager.BATTERY_HEALTH_GOOD;
			mIconSmall = UNKNOWN;
			mLevel = DEFAULT_LEVEL;
			mPlugged = BatteryManager.BATTERY_PLUGGED_USB;
			mPresent = DEFAULT_BATTERY_PRESENT;
			mScale = DEFAULT_SCALE;
			mStatus = BatteryManager.BATTERY_STATUS_FULL;
			mTechnology = DEFAULT_TECHNOLOGY;
			mTemperature = DEFAULT_TEMPERATURE;
			mVoltage = DEFAULT_VOLTAGE;
		}

		@Override
		public String toString() {
			return "BatteryState [health=" + mHealth + ", iconSmall=" + mIconSmall + ", level=" + mLevel
					+ ", plugged=" + mPlugged + ", present=" + mPresent + ", scale=" + mScale + ", status="
					+ mStatus + ", technology=" + mTechnology + ", temperature=" + mTemperature + ", voltage="
					+ mVoltage + "]";
		}
		
		/**
		 * A full battery counts as charging as well.
		 */
		public boolean isCharging(){
			return mStatus == BatteryManager.BATTERY_STATUS_CHARGING || mStatus == BatteryManager.BATTERY_STATUS_FULL;
		}
		
		/**
		 * Integer division truncates: 305 gives 30, and the -1 default gives 0.
		 */
		public int getTemperature(){
			return (mTemperature/10);
		}
		
		/**
		 * Computed in float, then truncated: level 45 of scale 50 gives 90; with scale 0, a level
		 * of 0 gives 0 and a positive level gives Integer.MAX_VALUE.
		 */
		public int batteryPercentage()
		{
			return (int) ((mLevel * 100f) / mScale);
		}
	}
	
	private final AtomicReference<BatteryState> mState = new AtomicReference<BatteryHelper.BatteryState>(BatteryState.DEFAULT_STATE);
	
	public static BatteryHelper getInstance(){
		return SingletonHolder.HOLDER_INSTANCE;
	}
	
	/**
	 * The instance is built when getInstance first loads this holder, and class initialisation
	 * makes that thread-safe.
	 */
	private static class SingletonHolder {
		public static final BatteryHelper HOLDER_INSTANCE = new BatteryHelper();
	}
	
	/**
	 * A null bundle leaves the previous state in place.
	 */
	public void update(Bundle batteryInfo){
		if(batteryInfo==null){
			Tracer.e("No battery info!");
			return;
		}
		mState.set(new BatteryState(batteryInfo));
	}
	
	public BatteryState getState(){
		return mState.get();
	}
}
