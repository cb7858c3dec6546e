/*
 * Checks what NetworkHelper writes to the log. getWifiStrength is driven through three states, no
 * connection, Wi-Fi with two scan results, and mobile data, and each outcome is read back from
 * Robolectric's captured log under the tag Tracer. getGsmStrength is checked only for its heading
 * line.
 */
package aljx.android.util.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import aljx.android.util.debug.AndroidLogger;
import aljx.java.util.debug.Logger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void setUp() {
        // AndroidLogger sends lines to the Android log, which ShadowLog captures; clearing it
        // keeps lines from earlier steps out.
        Logger.setImplementation(new AndroidLogger());
        ShadowLog.clear();
    }

    /**
     * Strips the method-name prefixes so the tests compare only the message text.
     */
    private static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracer")) {
            lines.add(item.msg.replace("NetworkHelper.getWifiStrength() ", "").replace("NetworkHelper.getGsmStrength() ", ""));
        }
        return lines;
    }

    private static ScanResult scan(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    @Test
    public void wifiStrengthLogsTheConnection() {
        // No active network logs a single line.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkHelper.getWifiStrength(context);
        assertEquals(Arrays.asList("No connection"), lines());

        ShadowLog.clear();
        // An active Wi-Fi network logs a heading and then one line per scan result in list order;
        // only the start of each line, up to the two spaces after the level, is fixed.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                Arrays.asList(scan("home", -40), scan("cafe", -70)));
        NetworkHelper.getWifiStrength(context);
        List<String> lines = lines();
        assertEquals(3, lines.size());
        assertEquals("Wifi connection", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("SSID = home level = -40  "));
        assertTrue(lines.get(2), lines.get(2).startsWith("SSID = cafe level = -70  "));

        ShadowLog.clear();
        // Mobile data logs one line and no scan results, even though the scan results set above
        // are still in place.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkHelper.getWifiStrength(context);
        assertEquals(Arrays.asList("mobile connection"), lines());
    }

    @Test
    public void gsmStrengthListens() {
        NetworkHelper.getGsmStrength(context);
        assertEquals("GsmStrength:", lines().get(0));
    }
}
