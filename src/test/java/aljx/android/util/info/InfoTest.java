/*
 * Drives DeviceInfo, DisplayHelper and AppStateHelper under Robolectric. Each test sets fake
 * device state through shadows of the telephony, package, activity, usage-stats and display
 * services, then checks the report text or the values the helpers return. The fields give each
 * test one application context and two system services. Shadow state set early in a test stays in
 * force for the calls after it, so the order of steps inside a test is part of what it checks.
 * Some expectations, such as the CPU files under /sys, come from the host machine rather than from
 * shadows.
 */
package aljx.android.util.info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import aljx.android.util.debug.AndroidLogger;
import aljx.java.util.debug.Logger;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * JUnit makes a new instance for each test, so these fields are read again from the
     * application Robolectric sets up for that test.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    private final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    @Test
    public void deviceReportWithAndWithoutPermissions() {
        // Two features are registered, one named Wi-Fi and one with no name; the report is
        // expected to list only the named one.
        FeatureInfo wifi = new FeatureInfo();
        wifi.name = PackageManager.FEATURE_WIFI;
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(wifi);
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(new FeatureInfo());
        shadowOf(telephony).setDeviceId("356938035643809");
        // With the device id set but the shadow's phone-state permission off, the report is
        // expected to show an empty SIM list and an unknown telephony id.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        String report = DeviceInfo.Device.getFullInfo(context);
        assertTrue(report, report.contains("\nsim_cards: []\n"));
        assertTrue(report, report.contains("\ntelephony_id: (unknown)\n"));
        shadowOf(telephony).setReadPhoneStatePermission(true);
        report = DeviceInfo.Device.getFullInfo(context);
        // The full report opens with the model line; before the permissions below are granted, the
        // Wi-Fi MAC and link rate print as (unknown).
        assertTrue(report, report.startsWith("model: " + Build.MODEL + "\n"));
        assertTrue(report, report.contains("\nwi_fi_mac: (unknown)\n"));
        assertTrue(report, report.contains("\nlink_rate: (unknown)\n"));
        assertTrue(report, report.contains("\nconfiguration_info: "));
        assertTrue(report, report.contains("\nprocessor_count: " + DeviceInfo.getNumCores() + "\n"));
        assertTrue(report, report.contains("\nprocessors: ["));
        assertTrue(report, report.contains("\nsystem_available_features: [" + PackageManager.FEATURE_WIFI + "]\n"));
        assertTrue(report, report.contains("\ninstalled_applications: ["));
        // The memory section is matched with its exact spacing, including the double space and the
        // blank line after the opening brace.
        assertTrue(report, report.contains("\nmemoryInfo:  MemoryStat {\n\nlargeMemoryClass:"));

        // Once both permissions are granted on the context, the id set above and a Wi-Fi MAC
        // appear, and the link rate prints in Mbps.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
        report = DeviceInfo.Device.getFullInfo(context);
        assertTrue(report, report.contains("\ntelephony_id: 356938035643809\n"));
        assertFalse(report, report.contains("\nwi_fi_mac: (unknown)\n"));
        assertTrue(report, report.contains(" Mbps\n"));

        String brief = DeviceInfo.getFullInfo(context);
        // The brief report starts with model, SDK level and version; the 3 is the same value
        // AppStateHelper.getVersion is expected to return in the app-state test.
        assertTrue(brief, brief.startsWith("DEVICE: " + Build.MODEL + "\nANDROID VERSION: " + Build.VERSION.SDK_INT + "\nVersion: 3\n"));
        assertTrue(brief.contains("\nScreen info: screen layout = "));
        // AppStateHelper's report is expected to be DeviceInfo's brief report plus one trailing
        // newline.
        assertEquals(brief + "\n", AppStateHelper.getFullInfo(context));
    }

    @Test
    public void memoryInfo() {
        String full = DeviceInfo.MemoryStat.getMemoryInfo(context);
        String brief = DeviceInfo.MemoryStat.getMemoryInfo(context, true);
        // Only the full form carries the getMemoryInfo line; passing true keeps the max line but
        // drops that one.
        assertTrue(full, full.contains(", \ngetMemoryInfo = "));
        assertFalse(brief, brief.contains("getMemoryInfo"));
        assertTrue(brief, brief.contains(", \nmax:"));
    }

    @Test
    public void processorsFromThisMachine() throws Exception {
        // The expected core count and top frequency are read from the host's /sys tree, so the
        // test holds on any machine that runs it; a host without the frequency file expects 0.
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu\\d+"));
        assertEquals(cpus.length, DeviceInfo.getNumCores());
        File max = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        long expected = max.exists() ? Long.parseLong(new String(Files.readAllBytes(max.toPath())).trim()) : 0;
        assertEquals(expected, DeviceInfo.getCPUFrequencyMax(0));
        // A core index with no such CPU must give 0 rather than throw.
        assertEquals(0, DeviceInfo.getCPUFrequencyMax(100000));
    }

    @Test
    public void udidPhoneAbisAndBuild() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setDeviceId("42");
        // The expected id is rebuilt by hand: MD5 over the prefix, the device id, the Wi-Fi MAC
        // and the text 42, encoded as UTF-8.
        String parts = "app" + DeviceInfo.getDeviceId(context) + DeviceInfo.getWiFiMac(context) + "42";
        // %032x pads the hex digest to 32 digits, keeping the leading zeros BigInteger drops, so a
        // digest whose first byte is 0x05 still prints as 05.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(parts.getBytes("UTF-8"))));
        assertEquals(md5, DeviceInfo.getUdid(context, "app"));
        // The one-argument form must give the same id on repeated calls.
        assertEquals(DeviceInfo.getUdid(context), DeviceInfo.getUdid(context));

        shadowOf(telephony).setLine1Number("15551234");
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // A GSM number without a plus gets one added: 15551234 becomes +15551234.
        assertEquals("+15551234", DeviceInfo.getPhone(context));
        shadowOf(telephony).setLine1Number("+15551234");
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // A CDMA number that already starts with a plus is kept as is, not given a second one.
        assertEquals("+15551234", DeviceInfo.getPhone(context));
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
        // A SIP phone type gives an empty string rather than the stored number.
        assertEquals("", DeviceInfo.getPhone(context));

        assertArrayEquals(Build.SUPPORTED_ABIS, DeviceInfo.getAbis());
        // With no GSM telephony feature the device counts as a tablet; adding that feature flips
        // the answer.
        assertTrue(DeviceInfo.isTabletDevice(context));
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true);
        assertFalse(DeviceInfo.isTabletDevice(context));

        assertEquals("stub_device-userdebug 15 STUB.35 test-keys", DeviceInfo.getAndroidBuildNumber());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void displaySizesAndOrientation() {
        Point size = DisplayHelper.getSize(context);
        assertEquals(new Point(720, 1280), DisplayHelper.getRialSize(context));
        assertTrue(size.x <= 720 && size.y <= 1280);
        assertEquals(320, DisplayHelper.getDisplayMetrics(context).densityDpi);
        // A 360 dp wide screen counts as small only when the limit is above its width: 361 gives
        // true, 360 gives false.
        assertTrue(DisplayHelper.isSmallScreen(context, 361));
        assertFalse(DisplayHelper.isSmallScreen(context, 360));

        ShadowDisplay display = Shadow.extract(DisplayHelper.getDefaultDisplay(context));
        // In portrait, rotations 0 and 270 are expected to map to portrait, and 90 and 180 to
        // reverse portrait.
        int[][] portrait = {{Surface.ROTATION_0, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {Surface.ROTATION_90, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
                {Surface.ROTATION_180, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
                {Surface.ROTATION_270, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}};
        for (int[] c : portrait) {
            display.setRotation(c[0]);
            assertEquals(c[1], DisplayHelper.getDisplayOrientation(context));
        }
        // The loop leaves rotation 270 set, which getRotation and the orientation string then
        // report.
        assertEquals(DisplayHelper.ScreenRotation.DEG270, DisplayHelper.ScreenRotation.getRotation(context));
        assertEquals("real screen orientation = SCREEN_ORIENTATION_PORTRAIT system say orientation is PORTRAIT screen rotation = 270",
                DisplayHelper.ScreenRotation.getScreenOrientationStr(context));

        // The same display shadow is reused after switching to landscape, where 0 and 90 map to
        // landscape and 180 and 270 to reverse landscape.
        RuntimeEnvironment.setQualifiers("land");
        int[][] landscape = {{Surface.ROTATION_0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {Surface.ROTATION_90, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {Surface.ROTATION_180, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                {Surface.ROTATION_270, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE}};
        for (int[] c : landscape) {
            display.setRotation(c[0]);
            assertEquals(c[1], DisplayHelper.getDisplayOrientation(context));
        }
        // Null arguments give NOSENSOR instead of failing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, DisplayHelper.getDisplayOrientation(null, null));
        // A rotation of 7 matches no Surface constant and is expected to print as XZ.
        assertTrue(DisplayHelper.ScreenRotation.getScreenOrientationStr(0, 7).endsWith(
                " system say orientation is LANDSCAPE screen rotation = XZ"));
    }

    @Test
    public void screenRotationOfCameras() {
        // valueOf maps degrees to the enum; 45 has no constant and falls back to DEG0.
        assertEquals(DisplayHelper.ScreenRotation.DEG180, DisplayHelper.ScreenRotation.valueOf(180));
        assertEquals(DisplayHelper.ScreenRotation.DEG0, DisplayHelper.ScreenRotation.valueOf(45));

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Camera 0 is a back camera mounted at 90 degrees, camera 1 a front camera at 270.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowDisplay display = Shadow.extract(DisplayHelper.getDefaultDisplay(context));
        display.setRotation(Surface.ROTATION_180);
        // Display at 180 with the back camera at 90 gives DEG270, which is both (90 + 180) mod 360
        // and (90 - 180 + 360) mod 360.
        assertEquals(DisplayHelper.ScreenRotation.DEG270, DisplayHelper.ScreenRotation.getNiceCameraForScreenRotation(context, 0));
        display.setRotation(Surface.ROTATION_90);
        // The front-camera cases fit a mirrored sum: display 90 gives (360 - (270 + 90) mod 360)
        // mod 360 = 0, and display 0 gives 360 - 270 = 90.
        assertEquals(DisplayHelper.ScreenRotation.DEG0, DisplayHelper.ScreenRotation.getNiceCameraForScreenRotation(context, 1));
        display.setRotation(Surface.ROTATION_0);
        assertEquals(DisplayHelper.ScreenRotation.DEG90, DisplayHelper.ScreenRotation.getNiceCameraForScreenRotation(context, 1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void displayInfoAndTemplates() {
        // With the same 720 x 1280 px screen, allScreenAreaAvailable must be true exactly when the
        // usable size equals the real size, and displayFullInfo must equal getScreenInfo's text.
        DisplayHelper.DisplayInfo info = DisplayHelper.getFullInfo(context);
        assertEquals("720x1280", info.displayRealSize);
        assertEquals(320, info.densityDpi);
        assertEquals(info.displaySize.equals("720x1280"), info.allScreenAreaAvailable);
        assertTrue(info.displayFullInfo.startsWith("screen layout = 2 xdpi = "));
        assertEquals(info.displayFullInfo, DisplayHelper.getScreenInfo(context));

        String sizes = DisplayHelper.DisplayTemplateHelper.getAllScreenSizesInPixels();
        // Template sizes are dp times each density factor, truncated: small is 426 x 320 dp, so
        // ldpi at 0.75 gives 319.5 shown as 319, and 240; the list ends with xlarge at xxxhdpi,
        // 960 x 4 by 720 x 4 = 3840 x 2880.
        assertTrue(sizes, sizes.startsWith("small 426dp X 320dp\n\tldpi 319px X 240px\n\tmdpi 426px X 320px\n"));
        assertTrue(sizes, sizes.contains("xlarge 960dp X 720dp\n"));
        assertTrue(sizes, sizes.endsWith("\txxxhdpi 3840px X 2880px\n"));
    }

    /**
     * Builds a running-process entry with the given name, pid and importance; its package list is
     * left null.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, null);
        info.importance = importance;
        return info;
    }

    @Test
    public void appState() {
        Logger.setImplementation(new AndroidLogger());
        String pkg = context.getPackageName();
        // A foreground :remote process with pid 77 and the main process, with this test's pid, in
        // the background: the app is expected to count as not in the foreground, so the remote
        // process's importance does not decide it.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                process(pkg + ":remote", 77, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process(pkg, Process.myPid(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
        assertFalse(AppStateHelper.isAppOnForeground(context));
        // With no usage events recorded yet there is no top package.
        assertNull(AppStateHelper.getTopPackage(context));
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        // Mail comes forward, then maps, then mail goes to the background; the top package is
        // expected to be maps, the last one moved to the foreground.
        usage.addEvent("com.example.mail", now - 3000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.maps", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.mail", now - 1000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        assertEquals("com.example.maps", AppStateHelper.getTopPackage(context));
        // Names resolve by pid: this process's pid gives the package, 77 gives the :remote name,
        // and because this pid carries the package name it is the main process.
        assertEquals(pkg, AppStateHelper.getAppName(context));
        assertEquals(pkg + ":remote", AppStateHelper.getAppName(context, 77));
        assertTrue(AppStateHelper.isMainProcess(context));

        // The list is replaced by one foreground process under the package name but with pid 5:
        // the app is now in the foreground, yet this pid is absent, so it is not the main process
        // and its name is empty.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                process(pkg, 5, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        assertTrue(AppStateHelper.isAppOnForeground(context));
        assertFalse(AppStateHelper.isMainProcess(context));
        assertEquals("", AppStateHelper.getAppName(context));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, Activity.class.getName());
        shadowOf(activityManager).setTasks(Arrays.asList(task));
        // The top activity is the class name in the task's topActivity; isTopActivity compares it
        // against a class.
        assertEquals(Activity.class.getName(), AppStateHelper.getTopActivity(context));
        assertTrue(AppStateHelper.isTopActivity(context, Activity.class));
        assertFalse(AppStateHelper.isTopActivity(context, android.app.ListActivity.class));

        assertTrue(AppStateHelper.getPackages(context).contains(pkg));
        ShadowLog.clear();
        // Both print methods log under the tag Tracer; the running-app line names the single
        // process left in the list, with its label.
        AppStateHelper.printAllRunningAppNames(context);
        AppStateHelper.printInstalledAppNames(context);
        assertEquals("AppStateHelper.printAllRunningAppNames() app: process = " + pkg + " label = Test App",
                ShadowLog.getLogsForTag("Tracer").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("Tracer").get(1).msg.startsWith("AppStateHelper.printInstalledAppNames() app: package = "));

        assertEquals(3, AppStateHelper.getVersion(context));
        HashMap<String, Object> metadata = AppStateHelper.getAppMetadata(context);
        assertEquals("test value", metadata.get("test.key"));
        String dump = AppStateHelper.dumpApplicationInfo(context);
        assertTrue(dump, dump.contains("packageName=" + pkg));
        assertTrue(dump, dump.contains("\n metadata = Bundle["));

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, "Svc");
        shadowOf(activityManager).setServices(Arrays.asList(service));
        // With one running service the dump is exactly that entry's toString; unlike the others,
        // this one is an instance method.
        assertEquals(service.toString(), new AppStateHelper().dumpRunningServices(context));

        AppStateHelper.killPackage(context, "com.example.other");
        // killPackage is expected to go through killBackgroundProcesses, whose package the shadow
        // records.
        assertEquals("com.example.other", shadowOf(activityManager).getBackgroundPackage());

        // With no metaData on the installed package, getAppMetadata gives null rather than an
        // empty map.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = null;
        assertNull(AppStateHelper.getAppMetadata(context));
    }
}
