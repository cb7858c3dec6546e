/*
 * Prints diagnostics about the current connection and signal strength through Tracer; neither
 * method returns a value. getWifiStrength reads the active network and, on Wi-Fi, prints the last
 * scan results. getGsmStrength registers a signal-strength listener that prints the GSM reading,
 * and unregisters it in the very next call.
 */
package aljx.android.util.network;

import aljx.java.util.debug.Tracer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

public class NetworkHelper
{
	public static void getWifiStrength(final Context aContext)
	{
		final ConnectivityManager connectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A missing active network and one that is neither connected nor connecting print the same
		// message.
		if ((activeNetInfo == null) || (activeNetInfo.isConnectedOrConnecting() == false))
			Tracer.print("No connection");
		else
		{
			final int netType = activeNetInfo.getType();
			activeNetInfo.getSubtype();
			if (netType == ConnectivityManager.TYPE_WIFI)
			{
				Tracer.print("Wifi connection");
				final WifiManager manager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
				// Lists every network from the last scan, not only the connected one;
				// ScanResult.level is in dBm.
				final List<ScanResult> results = manager.getScanResults();
				for (int i = 0; i < results.size(); i++)
				{
					final ScanResult result = results.get(i);
					Tracer.print("SSID = " + result.SSID + " level = " + result.level + "  " + result);
				}
			}
			else if (netType == ConnectivityManager.TYPE_MOBILE)
				Tracer.print("mobile connection");
		}
	}

	public static void getGsmStrength(final Context aContext)
	{
		final PhoneStateListener myPhoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onSignalStrengthsChanged(final SignalStrength aSignalStrength)
			{
				super.onSignalStrengthsChanged(aSignalStrength);
				Tracer.print("GsmSignalStrength = " + aSignalStrength.getGsmSignalStrength());
			}
		};
		Tracer.print("GsmStrength:");
		final TelephonyManager tManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
		tManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// Passing LISTEN_NONE with the same listener unregisters it.
		tManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
}
