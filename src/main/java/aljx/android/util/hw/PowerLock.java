package aljx.android.util.hw;

import aljx.android.util.OsVersionHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide holder of at most one screen, CPU and Wi-Fi lock each; a new request replaces and
 * releases the previous one.
 */
public class PowerLock {
	private static final boolean PRINT_LOG = false;
	
	private static final String PowerLockTag = "PowerLock";
	private static final String WifiLockTag = "WifiLock";
	
	/**
	 * The high-performance Wi-Fi mode is used only from Honeycomb MR1 on; earlier versions fall
	 * back to full mode.
	 */
	@SuppressLint("InlinedApi")
	private static final int WIFI_LOCK_TYPE = OsVersionHelper.have(Build.VERSION_CODES.HONEYCOMB_MR1) ? 
			WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL;
	
	private final AtomicReference<WakeLock> mScreenShowLock = new AtomicReference<WakeLock>();
	private final AtomicReference<WakeLock> mPowerLock = new AtomicReference<WakeLock>();
	private final AtomicReference<WifiLock> mWifiLock = new AtomicReference<WifiLock>();
	
	private static class PowerLockHolder{
		private static final PowerLock HOLDER_INSTANCE = new PowerLock();
	}
	
	private PowerLock(){}
	
	public static PowerLock getInstance(){
		return PowerLockHolder.HOLDER_INSTANCE;
	}
	
	public void showScreen(Context ctx, String tag){
		String wlTag = ctx.getPackageName() + tag;
		PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		WakeLock newlock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wlTag);
		// Acquired before it is stored, so every stored lock is held and the one call that swaps it
		// out releases it, whatever calls run at the same time. Acquired without a timeout, so the
		// lock stays held until releaseScreen is called.
		newlock.acquire();
		WakeLock oldlock = mScreenShowLock.getAndSet(newlock);
		if (oldlock!=null && oldlock.isHeld()) {
			oldlock.release();
		}
	}
	
	public void releaseScreen(){
		WakeLock oldlock = mScreenShowLock.getAndSet(null);
		if (oldlock!=null && oldlock.isHeld()) {
			oldlock.release();
		}
	}
	
	public void lockPower(Context ctx){
		String wlTag = ctx.getPackageName() + PowerLockTag;
		PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		WakeLock newLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wlTag);
		// Acquired before it is stored, as in showScreen, and without a timeout, so the CPU stays
		// awake until unlockPower is called.
		newLock.acquire();
		WakeLock oldLock = mPowerLock.getAndSet(newLock);
		if (oldLock!=null && oldLock.isHeld()) {
			oldLock.release();
		}
	}
	
	public void unlockPower(){
		WakeLock oldLock = mPowerLock.getAndSet(null);
		if (oldLock!=null && oldLock.isHeld()) {
			oldLock.release();
		}
	}
	
	public void lockWifi(Context ctx){
		String wlTag = ctx.getPackageName() + WifiLockTag;
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiLock newLock = wifiManager.createWifiLock(WIFI_LOCK_TYPE, wlTag);
		// Acquired before it is stored, as in showScreen.
		newLock.acquire();
		WifiLock oldLock = mWifiLock.getAndSet(newLock);
		if (oldLock!=null && oldLock.isHeld()) {
			oldLock.release();
		}
	}
	
	public void unlockWifi(){
		WifiLock oldLock = mWifiLock.getAndSet(null);
		if (oldLock!=null && oldLock.isHeld()) {
			oldLock.release();
		}
		
	}
}
