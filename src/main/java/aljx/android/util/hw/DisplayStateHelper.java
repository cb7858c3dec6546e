/*
 * Treats a screen that is off as locked; when it is on, asks KeyguardManager whether input is
 * restricted by the keyguard.
 */
package aljx.android.util.hw;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class DisplayStateHelper {
	private static final boolean PRINT_LOG = false;
	
	public boolean isScreenLocked(Context ctx) {
		final PowerManager powerManager = getPowerManager(ctx);
		final boolean screenOn = powerManager.isScreenOn();
		if(!screenOn){
			return true;
		}
		return getKeyguardManager(ctx).inKeyguardRestrictedInputMode();
	}

	/**
	 * Both services are fetched on each call and throw IllegalStateException if unavailable.
	 */
	private PowerManager getPowerManager(Context ctx) {
		final PowerManager powerManager = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		if (powerManager == null) {
			throw new IllegalStateException("Filed get system service");
		}
		return powerManager;
	}
	
	private KeyguardManager getKeyguardManager(Context ctx) {
		final KeyguardManager keyguardManager = (KeyguardManager)ctx.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager == null) {
			throw new IllegalStateException("Filed get system service");
		}
		return keyguardManager;
	}
	
}
