/*
 * Formats the current resources Configuration as one line of space-separated "label:value" pairs
 * covering locale, mobile codes, font scale, density and screen size in dp. For example:
 * "language:en country:US mcc:0 mnc:0 font scale:1.0 screen density:420 screen size:411x891dp".
 */
package aljx.android.util.info;

import aljx.android.util.OsVersionHelper;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class ConfigurationHelper {

    private static final char SPACE = ' ';

    private static final String LANGUAGE = "language:";
    private static final String COUNTRY = "country:";

    private static final String MCC = "mcc:";
    private static final String MNC = "mnc:";

    private static final String FONT_SCALE = "font scale:";
    private static final String SCREEN_DENSITY = "screen density:";
    private static final String SCREEN_SIZE = "screen size:";

    public static String getConfigurationInfo(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return getConfigurationInfo(config);
    }
    
    /**
     * mcc and mnc print as 0 when the configuration leaves them undefined.
     */
    public static String getConfigurationInfo(Configuration config) {
        Locale locale = config.locale;

        StringBuilder sb = new StringBuilder();
        sb.append(LANGUAGE).append(locale.getLanguage()).append(SPACE);
        sb.append(COUNTRY).append(locale.getCountry()).append(SPACE);

        sb.append(MCC).append(config.mcc).append(SPACE);
        sb.append(MNC).append(config.mnc).append(SPACE);

        sb.append(FONT_SCALE).append(config.fontScale).append(SPACE);
        // densityDpi is added only from API 17 (JELLY_BEAN_MR1) on, so on older systems the
        // density pair is simply absent.
        if (OsVersionHelper.have(Build.VERSION_CODES.JELLY_BEAN_MR1)) sb.append(SCREEN_DENSITY).append(config.densityDpi).append(SPACE);
        // The screen size comes last with no trailing space, written as width x height followed by
        // "dp".
        sb.append(SCREEN_SIZE).append(config.screenWidthDp + "x" +config.screenHeightDp + "dp");
        return sb.toString();
    }
}
