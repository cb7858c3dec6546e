/*
 * Static location checks. isLocationEnabled reports whether the GPS or the network provider is on.
 * printProviderInfo logs every provider name and then the subset that is currently enabled.
 */
package aljx.android.util.hw.gps;

import aljx.java.util.debug.Dumper;
import aljx.java.util.debug.Tracer;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only these two providers decide the result; others, such as the passive provider, are
        // not consulted.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void printProviderInfo(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final List<String> allProviders = lm.getAllProviders();
        final ArrayList<String> enabledProviders = new ArrayList<String>();
        for (String provider : allProviders) {
            // Each provider is queried separately, so the enabled list keeps the order of
            // getAllProviders.
            if (lm.isProviderEnabled(provider)) {
                enabledProviders.add(provider);
            }
        }
        Tracer.print("allProviders = " + Dumper.dump(allProviders));
        Tracer.print("enabledProviders = " + Dumper.dump(enabledProviders));
    }
}
