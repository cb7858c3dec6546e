/*
 * Collects hardware, build, telephony, Wi-Fi, memory and installed-app details about the running
 * Android device and formats them as text. Device gathers nearly everything in its constructor by
 * calling the static readers further down: CPU sysfs files, /proc/cpuinfo, the Wi-Fi and telephony
 * managers and the package manager. Device.getFullInfo then prints those fields one per line. The
 * outer getFullInfo is a shorter report built directly from Build constants and helpers, and
 * MemoryStat reports Java and native heap figures. Inside the Device constructor, the Wi-Fi reads
 * are guarded by an ACCESS_WIFI_STATE check and the telephony reads by catching SecurityException,
 * falling back to "(unknown)" or an empty list.
 */
package aljx.android.util.info;

import aljx.android.util.CryptoHelper;
import aljx.android.util.OsVersionHelper;
import aljx.android.util.PermissionHelper;
import aljx.java.util.debug.Dumper;
import aljx.java.util.debug.Tracer;
import aljx.java.util.file.FileHelper;
import aljx.java.util.text.TextUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static-only holder; the one static field in the outer class caches the NEON probe result.
 */
public class DeviceInfo {

    /**
     * Fields with initialisers copy Build constants when the object is created; the rest are
     * filled by the constructor in the order shown, so any uncaught exception in one step aborts
     * the whole construction.
     */
    public static class Device {

        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String os_version = Build.VERSION.RELEASE;
        /**
         * Concatenating with an empty string turns the int SDK level into text, e.g. 21 becomes
         * "21".
         */
        String android_api_version = ("" + Build.VERSION.SDK_INT);
        String platform_name = Build.BOARD;
        String build_id = Build.ID;
        String display_build_id = Build.DISPLAY;
        String product = Build.PRODUCT;
        String device = Build.DEVICE;
        String brand = Build.BRAND;
        String bootloader = Build.BOOTLOADER;
        String hardware = Build.HARDWARE;
        String serial = Build.SERIAL;

        String build_type;
        String build_tags;
        String build_fingerprint;
        String radio_firmware_version;
        String sys_conf;

        String cpuinfo;
        String screen_info;
        String device_id;
        /** not WiFi only device */
        boolean can_call_in_mobile_network;
        /**
         * Stays "(unknown)" when the app lacks ACCESS_WIFI_STATE; otherwise holds whatever
         * WifiInfo.getMacAddress returns.
         */
        String wi_fi_mac;
        String telephony_id;
        String link_rate;
        /**
         * Count of cpuN directories from getNumCores, or 1 if listing fails; in that case
         * processors stays empty, so the two can disagree.
         */
        int processor_count;
        String gl_es_version;
        /**
         * Supported ABIs on Lollipop and later; before that, a two-element array of CPU_ABI and
         * CPU_ABI2.
         */
        String [] architecture;
        String [] system_shared_libraries;
        /**
         * System feature names, skipping entries whose name is null or empty.
         */
        ArrayList<String> system_available_features;
        ArrayList<Processor> processors;
        ArrayList<SimCard> sim_cards;
        ArrayList<Application> installed_applications;
        ConfigurationInfo configuration_info;
        /**
         * MemoryStat output wrapped in a " MemoryStat {" … "}" block by the constructor.
         */
        String memoryInfo;

        /** This will return information about device, lots of information at ones */
        public static String getFullInfo(Context context){
            // Constructing a Device runs every probe at once, including the installed-app scan;
            // the rest of the method only formats its fields as "name: value" lines.
            Device device = new Device(context);

            StringBuilder sb = new StringBuilder();

            sb.append("model: ").append(device.model).append('\n');
            sb.append("manufacturer: ").append(device.manufacturer).append('\n');
            sb.append("os_version: ").append(device.os_version).append('\n');
            sb.append("android_api_version: ").append(device.android_api_version).append('\n');
            sb.append("platform_name: ").append(device.platform_name).append('\n');
            sb.append("build_id: ").append(device.build_id).append('\n');
            sb.append("display_build_id: ").append(device.display_build_id).append('\n');
            sb.append("product: ").append(device.product).append('\n');
            sb.append("brand: ").append(device.brand).append('\n');
            sb.append("bootloader: ").append(device.bootloader).append('\n');
            sb.append("hardware: ").append(device.hardware).append('\n');
            sb.append("serial: ").append(device.serial).append('\n');
            sb.append("build_type: ").append(device.build_type).append('\n');
            sb.append("build_tags: ").append(device.build_tags).append('\n');
            sb.append("build_fingerprint: ").append(device.build_fingerprint).append('\n');
            sb.append("radio_firmware_version: ").append(device.radio_firmware_version).append('\n');
            sb.append("sys_conf: ").append(device.sys_conf).append('\n');
            sb.append("cpuinfo: ").append(device.cpuinfo).append('\n');
            sb.append("screen_info: ").append(device.screen_info).append('\n');
            sb.append("device_id: ").append(device.device_id).append('\n');
            sb.append("can_call_in_mobile_network: ").append(device.can_call_in_mobile_network).append('\n');
            sb.append("wi_fi_mac: ").append(device.wi_fi_mac).append('\n');
            sb.append("telephony_id: ").append(device.telephony_id).append('\n');
            sb.append("link_rate: ").append(device.link_rate).append('\n');
            sb.append("processor_count: ").append(device.processor_count).append('\n');
            sb.append("gl_es_version: ").append(device.gl_es_version).append('\n');
            sb.append("sim_cards: ").append(Dumper.dump(device.sim_cards)).append('\n');
            // Appending the object directly uses ConfigurationInfo.toString, unlike the lists and
            // arrays around it, which go through Dumper.dump.
            sb.append("configuration_info: ").append(device.configuration_info).append('\n');

            sb.append("architecture: ").append(Dumper.dump(device.architecture)).append('\n');
            sb.append("system_shared_libraries: ").append(Dumper.dump(device.system_shared_libraries)).append('\n');
            sb.append("system_available_features: ").append(Dumper.dump(device.system_available_features)).append('\n');
            sb.append("processors: ").append(Dumper.dump(device.processors)).append('\n');
            sb.append("installed_applications: ").append(Dumper.dump(device.installed_applications)).append('\n');

            sb.append("memoryInfo: ").append(device.memoryInfo).append('\n');

            return sb.toString();
        }

        /**
         * The suppression covers Build.SUPPORTED_ABIS, which is read only after the API-level
         * check below.
         */
        @SuppressLint("NewApi")
        public Device(Context context){

            configuration_info = new ConfigurationInfo(context);

            // Same choice as getAbis: SUPPORTED_ABIS when have(LOLLIPOP) is true, otherwise the
            // two legacy single-ABI fields.
            architecture = OsVersionHelper.have(Build.VERSION_CODES.LOLLIPOP) ?
                    Build.SUPPORTED_ABIS : new String[] { Build.CPU_ABI, Build.CPU_ABI2 };

            build_type = Build.TYPE;
            build_tags = Build.TAGS;
            build_fingerprint = Build.FINGERPRINT;

            // If getRadioVersion returns null, StringBuilder.append prints it as "null" in
            // getFullInfo; the same holds for every String field here.
            radio_firmware_version = Build.getRadioVersion();

            sys_conf = getOsInfo();
            cpuinfo = readCPUinfo();

            screen_info = DisplayHelper.getScreenInfo(context);

            sim_cards = new ArrayList<>();

            // Only a single SimCard is built, from the default TelephonyManager. Its getters need a
            // phone-state permission; on a SecurityException it is traced and the list stays empty.
            try {
                sim_cards.add(new SimCard(context));
            } catch (SecurityException e){
                Tracer.e(e);
            }

            // ANDROID_ID from Settings.Secure, read without any permission check or catch.
            device_id = getDeviceId(context);
            // True if any of the three telephony features is declared, so a device without
            // telephony gets false.
            can_call_in_mobile_network = isMobilePhone(context);

            // Preset so the report shows "(unknown)" rather than null when the permission check
            // skips the read.
            wi_fi_mac = "(unknown)";
            if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE) ) {
                wi_fi_mac = getWiFiMac(context);
            }

            // Unlike the Wi-Fi reads, this one is not pre-checked; a missing permission surfaces
            // as SecurityException, and the catch leaves the preset value in place.
            telephony_id = "(unknown)";
            try {
                telephony_id = getTelephonyDeviceId(context);
            } catch (SecurityException e){
                Tracer.e(e);
            }

            link_rate = "(unknown)";
            if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                link_rate = getLinkRate(context);
            }

            processor_count = getNumCores();

            processors = new ArrayList<>();
            // May be null when the directory can't be listed, hence the check. Each entry's name
            // is "cpu" plus digits, as CpuFilter requires, which is what lets Processor's parseInt
            // succeed.
            File[] cpu_files = getCpuFiles();
            if (cpu_files != null){
                for (File cpu_file : cpu_files) {
                    processors.add(new Processor(cpu_file));
                }
            }

            // getDeviceConfigurationInfo returns the platform's
            // android.content.pm.ConfigurationInfo, not the nested ConfigurationInfo class below;
            // its getGlEsVersion gives text such as "3.0".
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            gl_es_version = manager.getDeviceConfigurationInfo().getGlEsVersion();

            PackageManager packageManager = context.getPackageManager();
            system_shared_libraries = packageManager.getSystemSharedLibraryNames();

            system_available_features = new ArrayList<>();
            FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
            for (FeatureInfo featureInfo : featureInfos) {
                // The framework android.text.TextUtils is named in full because the imported
                // TextUtils is a different class. Entries with a null name are OpenGL ES version
                // features and are dropped here.
                if (!android.text.TextUtils.isEmpty(featureInfo.name))
                    system_available_features.add(featureInfo.name);
            }

            installed_applications = extractPureApplicationList(context);

            // Uses the full, non-brief form, so the block also contains the
            // ActivityManager.MemoryInfo dump.
            memoryInfo = " MemoryStat {" + "\n" + MemoryStat.getMemoryInfo(context) + "\n" + "}";
        }

        /** Returns installed applications that have a package name and a label, sorted by label */
        public static ArrayList<Application> extractPureApplicationList(Context context){

            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            // Keyed by label, so entries come out in natural String order, which is case-sensitive
            // ("Zoo" sorts before "app"). Two apps with the same label collapse into the one put
            // last.
            TreeMap<String, Application> map = new TreeMap<>();

            for (ApplicationInfo appInfo : packages) {
                CharSequence appLabel = null;
                if (!android.text.TextUtils.isEmpty(appInfo.packageName)){
                    // The assignment inside the condition stores the label for reuse on the next
                    // line; a package whose label is null or empty is skipped.
                    if (!android.text.TextUtils.isEmpty(appLabel = pm.getApplicationLabel(appInfo))){
                        String appName = appLabel.toString();
                        map.put(appName, new Application(appName, appInfo.packageName));
                    }
                }
            }

            // Walking the TreeMap's keys yields the apps in ascending label order.
            Set<String> set = map.keySet();
            ArrayList<Application> list = new ArrayList<Application>();

            for (String appName : set) {
                Application app = map.get(appName);
                list.add(app);
            }

            return list;
        }

        /**
         * Plain holder pairing a label with its package name; both fields are public and mutable.
         */
        public static class Application {

            public String packageName;
            public String appName;

            public Application(String appName, String packageName) {
                this.appName = appName;
                this.packageName = packageName;
            }

            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder("Application{");
                sb.append("packageName='").append(packageName).append('\'');
                sb.append(", appName='").append(appName).append('\'');
                sb.append('}');
                return sb.toString();
            }
        }

        /**
         * Each getter looks up the telephony service afresh. The constructor calls them in turn,
         * and any SecurityException propagates to the caller, which the Device constructor
         * catches.
         */
        public static class SimCard {

            String phone;
            String operator;
            String imei;

            public SimCard(Context context) {
                phone = getPhoneNumber(context);
                operator = getOperatorName(context);
                // The imei field is filled from TelephonyManager.getSimSerialNumber.
                imei = getPhoneSimImei(context);
            }

            public static String getPhoneNumber(Context context){
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Returns null when the number is unavailable; getPhone below normalises that
                // case, but this getter passes the value on unchanged.
                return telephonyManager.getLine1Number();
            }

            public static String getOperatorName(Context context){
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getNetworkOperatorName();
            }

            public static String getPhoneSimImei(Context context) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getSimSerialNumber();
            }

            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder("SimCard{");
                sb.append("phone='").append(phone).append('\'');
                sb.append(", operator='").append(operator).append('\'');
                sb.append(", imei='").append(imei).append('\'');
                sb.append('}');
                return sb.toString();
            }
        }

        /**
         * Snapshot of the current resource Configuration: locale, mobile country and network
         * codes, font scale, density, and size in dp.
         */
        public static class ConfigurationInfo {
            String language;
            String country;
            int mcc;
            int mnc;
            float font_scale;
            int screen_density;
            String screen_size;

            public ConfigurationInfo(Context context){
                Configuration config = context.getResources().getConfiguration();

                Locale locale = config.locale;
                language = locale.getLanguage();
                // Country is an empty string for a language-only locale such as "en".
                country = locale.getCountry();

                // Both codes are 0 when undefined, for example when no SIM is present.
                mcc = config.mcc;
                mnc = config.mnc;
                font_scale = config.fontScale;

                // Before JELLY_BEAN_MR1 this field is never set and stays 0.
                if (OsVersionHelper.have(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                    screen_density = config.densityDpi;
                }

                // For example, a width of 360 and a height of 640 give "360x640dp".
                screen_size = config.screenWidthDp + "x" + config.screenHeightDp + "dp";
            }

            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder("ConfigurationInfo{");
                sb.append("language='").append(language).append('\'');
                sb.append(", country='").append(country).append('\'');
                sb.append(", mcc=").append(mcc);
                sb.append(", mnc=").append(mnc);
                sb.append(", font_scale=").append(font_scale);
                sb.append(", screen_density=").append(screen_density);
                sb.append(", screen_size='").append(screen_size).append('\'');
                sb.append('}');
                return sb.toString();
            }
        }

        public static class Processor {
            int cpu_number;
            String frequency_min;
            String frequency_max;
            String frequency_current;

            /**
             * The name must be "cpu" followed by digits: "cpu3" becomes "3" and then 3. Any other
             * name makes parseInt throw NumberFormatException, which is why callers pass only
             * CpuFilter matches.
             */
            public Processor(File file){
                String file_name = file.getName();
                String number_str = file_name.replace("cpu", "");
                cpu_number = Integer.parseInt(number_str);
                // Control characters such as a trailing newline are stripped so the values print
                // on one line in toString.
                frequency_min = removeInvisibleChars(readCPUFrequencyMin(cpu_number));
                frequency_max = removeInvisibleChars(readCPUFrequencyMax(cpu_number));
                frequency_current = removeInvisibleChars(readCPUFrequencyCurrent(cpu_number));
            }

            public String removeInvisibleChars(String str){
                // Removes code points in the surrogate (Cs), control (Cc), format (Cf),
                // private-use (Co) and unassigned (Cn) categories.
                return str.replaceAll("[\\p{Cs}\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "");
            }

            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder("Processor{");
                sb.append("cpu_number=").append(cpu_number);
                sb.append(", frequency_min='").append(frequency_min).append('\'');
                sb.append(", frequency_max='").append(frequency_max).append('\'');
                sb.append(", frequency_current='").append(frequency_current).append('\'');
                sb.append('}');
                return sb.toString();
            }
        }
    }

    public static class MemoryStat {
        public static String getMemoryInfo(Context context) {
            return getMemoryInfo(context, false);
        }

        /**
         * Both forms start with the per-app memory classes, then the Java heap, then the native
         * heap; brief=false appends a dump of ActivityManager.MemoryInfo.
         */
        public static String getMemoryInfo(Context context, boolean brief){

            StringBuilder sb = new StringBuilder();

            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            Runtime rt = Runtime.getRuntime();

            // The memory classes are already in megabytes and are printed raw; every other figure
            // is in bytes and goes through humanReadableByteCount.
            sb.append("\nlargeMemoryClass:" + am.getLargeMemoryClass() + " MB");
            sb.append(", \nmemoryClass:" + am.getMemoryClass() + " MB");
            sb.append(", \nfree:" + TextUtils.humanReadableByteCount(freeMemory()));
            sb.append(", \nheapSize:" + TextUtils.humanReadableByteCount(rt.totalMemory()));
            // Used heap is the allocated heap minus its free part, e.g. 64 MB total with 16 MB
            // free gives 48 MB.
            sb.append(", \nusedInHeap:" + TextUtils.humanReadableByteCount(rt.totalMemory() - rt.freeMemory()));
            sb.append(", \navailableInHeap:" + TextUtils.humanReadableByteCount(rt.freeMemory()));
            sb.append(", \nmax:" + TextUtils.humanReadableByteCount(rt.maxMemory()));

            sb.append(", \nnative heap size:" + TextUtils.humanReadableByteCount(Debug.getNativeHeapSize()));
            sb.append(", \nnative heap allocated:" + TextUtils.humanReadableByteCount(Debug.getNativeHeapAllocatedSize()));
            sb.append(", \nnative heap free:" + TextUtils.humanReadableByteCount(Debug.getNativeHeapFreeSize()));


            if (!brief){
                ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(outInfo);

                sb.append(", \ngetMemoryInfo = " + Dumper.dump(outInfo));
            }

            return sb.toString();
        }

        /** Return in bytes. */
        public static long freeMemory(){
            // Room left is the max heap minus used heap minus native allocation. For example, max
            // 256 MB, heap 64 MB with 16 MB free and native 20 MB give 256 - 48 - 20 = 188 MB.
            // Because native usage is counted against the Java limit, the result can go negative.
            long max = Runtime.getRuntime().maxMemory();
            long heap_size = Runtime.getRuntime().totalMemory();
            long heap_remaining = Runtime.getRuntime().freeMemory();
            long native_usage = Debug.getNativeHeapAllocatedSize();

            return max - (heap_size - heap_remaining) - native_usage;
        }
        /**
         * Holds the last memory report taken before allocation failed, together with the
         * OutOfMemoryError itself.
         */
        private static class OutOfMemoryInfo {
            String details;

            Throwable e;

            /**
             * details is null when the very first allocation failed, and then prints as "null".
             */
            public String getInfo(){
                return details + "\n" + Dumper.dump(e);
            }
        }

        /**
         * Fills the heap with 1 KB blocks kept alive in a list until allocation fails, then
         * returns the error with the report from the last full step. The loop exits only through
         * OutOfMemoryError; once the method returns, the list is unreachable and can be collected.
         */
        public static OutOfMemoryInfo runOutOfMemory(Context context){
            OutOfMemoryInfo info = new OutOfMemoryInfo();

            String details = null;

            List<byte[]> ll = new LinkedList<byte[]>();
            try {

                long allocated = 0;

                for (;;) {
                    ll.add(new byte[1024]);
                    // The report is rebuilt after every block so it reflects the state just before
                    // failure. Building it also allocates, so the error may arise inside
                    // getMemoryInfo rather than from the byte array; both cases land in the catch.
                    details = MemoryStat.getMemoryInfo(context);

                    allocated += 1024;
                    // Logs once per megabyte: after 1024 blocks, allocated is 1,048,576, a
                    // multiple of 1024 * 1024.
                    if (allocated % (1024 * 1024) == 0) {
                        Tracer.print(TextUtils.humanReadableByteCount(allocated));
                    }
                }
            } catch (java.lang.OutOfMemoryError e) {
                info.e = e;
                info.details = details;

                return info;
            }
        }
    }

    /**
     * Runs getprop for ro.build.display.id and reads the first output line. It returns "" if exec
     * or readLine throws IOException, and null if the process prints nothing.
     */
    public static String getAndroidBuildNumber() {
        String version = "";
        try {
            java.lang.Process p = Runtime.getRuntime().exec(new String[] {
                    "getprop", "ro.build.display.id"
            });
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            version = br.readLine();
            p.destroy();
        } catch (IOException e) {
        }
        return version;
    }

    public static String readCPUinfo(){
        return FileHelper.readFile("/proc/cpuinfo");
    }

    public static String readCPUFrequencyCurrent(int cpu_number){
        // With cpu_number 2 the path becomes
        // /sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq. This is the current scaling
        // value, while the min and max readers use the cpuinfo_ hardware limits.
        return FileHelper.readFile(String.format("/sys/devices/system/cpu/cpu%d/cpufreq/scaling_cur_freq", cpu_number));
    }

    public static String readCPUFrequencyMin(int cpu_number){
        return FileHelper.readFile(String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_min_freq", cpu_number));
    }

    public static String readCPUFrequencyMax(int cpu_number){
        return FileHelper.readFile(String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", cpu_number));
    }

    /**
     * Takes the first run of digits, with an optional minus sign, from the max-frequency text;
     * e.g. "1804800\n" gives 1804800. Returns 0 when no digits are found, and parseLong throws if
     * the run is too long for a long.
     */
    public static long getCPUFrequencyMax(int cpu_number){
        String max_freq_str = readCPUFrequencyMax(cpu_number);

        Pattern p = Pattern.compile("-?\\d+");
        Matcher m = p.matcher(max_freq_str);
        long freq = 0;
        if (m.find())
            freq = Long.parseLong(m.group());

        return freq;
    }

    /**
     * Pattern.matches requires the whole name to match, so "cpu0" passes while "cpufreq" and
     * "cpuidle" are rejected.
     */
    public static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if(Pattern.matches("cpu\\d+", pathname.getName())) {
                return true;
            }

            return false;
        }
    }

    /** Counts the cpuN entries in /sys/devices/system/cpu/, or 1 if they can't be listed. */
    public static int getNumCores() {
        // If listFiles returns null, files.length throws NullPointerException, which the catch
        // turns into 1.
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    public static File[] getCpuFiles() {
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            // This may be null when the directory can't be listed. The caller checks for that;
            // only an exception yields the empty array.
            return dir.listFiles(new CpuFilter());
        } catch (Exception e) {
            return new File[0];
        }
    }

    /**
     * Cached result of isNeonCPU: null until the first call, then fixed for the life of the
     * process.
     */
    private static Boolean hasNeonCpuFeature;

    public static String isNeonCPUStr() {
        return (isNeonCPU() ? "neon" : "no neon");
    }

    /**
     * this method check is ARM cpu has neon support
     * Return true if device CPU has feature NEON.
     */
    public static boolean isNeonCPU() {

        if (hasNeonCpuFeature == null) {

            // False is stored before reading, so a missing file or an IOException also caches
            // false and the file is never scanned again.
            hasNeonCpuFeature = false;

            if (new File("/proc/cpuinfo").exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Needs a line containing "Features" with neon surrounded by spaces; a
                        // line that ends in "neon" with no trailing space does not match.
                        if (line != null &&
                                line.contains("Features") &&
                                line.contains(" neon ")) {
                            hasNeonCpuFeature = true;
                            break;
                        }
                    }

                    if (br != null) {
                        br.close();
                    }

                } catch (IOException e) {
                    Tracer.e(e);
                }
            }
        }

        return hasNeonCpuFeature;
    }


    public static boolean isMobilePhone(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ||
                pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM) ||
                pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
    }

    public static boolean isTabletDevice(Context context) {
        // Plain negation: any device without a telephony feature counts as a tablet.
        return !isMobilePhone(context);
    }

    public static String getLinkRate(Context context){
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();

        // getLinkSpeed is in Mbps, so 72 becomes "72 Mbps"; the default locale decides how the
        // digits are written.
        return String.format(Locale.getDefault(), "%d Mbps", wi.getLinkSpeed());
    }

    public static String getPhone(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Keeps the number only for GSM or CDMA phone types, turns null into "", and adds a
        // leading "+" when missing; e.g. "12345" becomes "+12345", while "+12345" is left as is.
        String result = tm.getLine1Number();
        int phone_type = tm.getPhoneType();
        if (phone_type != TelephonyManager.PHONE_TYPE_GSM && phone_type != TelephonyManager.PHONE_TYPE_CDMA)
            result = "";
        if (result == null)
            result = "";
        if (result.length() > 0 && result.charAt(0) != '+')
            result = "+" + result;
        return result;
    }

    public static String getUdid(Context context){
        return getUdid(context, "");
    }

    /**
     * Concatenates the prefix, ANDROID_ID, Wi-Fi MAC and telephony device id, then returns their
     * MD5 in hex via CryptoHelper. Unlike the Device constructor, nothing here checks permissions
     * or catches SecurityException, and a null part becomes "null" in the concatenation.
     */
    public static String getUdid(Context context, String appPrefix) {
        String android_id = getDeviceId(context);
        String wiFiMac = getWiFiMac(context);
        String telephonyDeviceId = getTelephonyDeviceId(context);

        String longId = appPrefix + android_id + wiFiMac + telephonyDeviceId;
        return CryptoHelper.getHexMd5String(longId);
    }

    public static String getDeviceId(Context context) {
        return android.provider.Settings.Secure.getString(
                context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getWiFiMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public static String getTelephonyDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Joins the JVM's os.name, os.version and os.arch properties with the Android release,
     * separated by spaces.
     */
    public static String getOsInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append(System.getProperty("os.name")).append(" ");
        sb.append(System.getProperty("os.version")).append(" ");
        sb.append(System.getProperty("os.arch")).append(" Android ");
        sb.append(android.os.Build.VERSION.RELEASE);

        return sb.toString();
    }

    public static String getAbiString() {
        return Dumper.dump(getAbis());
    }

    @SuppressLint("NewApi")
    public static String[] getAbis() {
        return OsVersionHelper.have(Build.VERSION_CODES.LOLLIPOP) ?
                Build.SUPPORTED_ABIS : new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
    }

    /**
     * Logs each shared library and feature with its index; both arrays are null-checked before
     * looping.
     */
    public static void printFeaturesAndSharedLibraries(Context context) {
        PackageManager packageManager = context.getPackageManager();

        String[] systemSharedLibraryNames = packageManager.getSystemSharedLibraryNames();
        FeatureInfo[] systemAvailableFeatures = packageManager.getSystemAvailableFeatures();

        if (systemSharedLibraryNames != null) {
            for (int i = 0; i < systemSharedLibraryNames.length; i++) {
                Tracer.print("systemSharedLibraryNames = " + i + " " + systemSharedLibraryNames[i]);
            }
        }

        if (systemAvailableFeatures != null) {
            for (int i = 0; i < systemAvailableFeatures.length; i++) {
                Tracer.print("systemAvailableFeatures = " + i + " " + systemAvailableFeatures[i]);
            }
        }
    }

    /**
     * Shorter report than Device.getFullInfo, built straight from Build constants and helpers. It
     * adds the app version and configuration text from AppStateHelper and ConfigurationHelper, and
     * blank lines separate the sys_conf, cpuinfo and screen sections.
     */
    public static String getFullInfo(Context context){
        StringBuilder sb = new StringBuilder();
        sb.append("DEVICE:").append(' ').append(android.os.Build.MODEL).append('\n');
        sb.append("ANDROID VERSION:").append(' ').append(android.os.Build.VERSION.SDK_INT).append('\n');
        sb.append("Version:").append(' ').append(AppStateHelper.getVersion(context)).append('\n');
        sb.append(ConfigurationHelper.getConfigurationInfo(context)).append('\n');

        sb.append("Architecture:").append('\n');
        sb.append(getAbiString()).append('\n');

        sb.append("Manufacturer:").append(' ').append(android.os.Build.MANUFACTURER).append('\n');
        sb.append("Platform name:").append(' ').append(android.os.Build.BOARD).append('\n');
        sb.append("Build ID:").append(' ').append(android.os.Build.ID).append('\n');
        sb.append("Display build ID:").append(' ').append(android.os.Build.DISPLAY).append('\n');

        sb.append("Product:").append(' ').append(android.os.Build.PRODUCT).append('\n');
        sb.append("Device:").append(' ').append(android.os.Build.DEVICE).append('\n');
        sb.append("Brand:").append(' ').append(android.os.Build.BRAND).append('\n');
        sb.append("Bootloader:").append(' ').append(android.os.Build.BOOTLOADER).append('\n');
        sb.append("Hardware:").append(' ').append(android.os.Build.HARDWARE).append('\n');
        sb.append("Serial:").append(' ').append(android.os.Build.SERIAL).append('\n');

        sb.append('\n');
        sb.append("sys_conf:").append(' ').append(getOsInfo()).append('\n');

        sb.append('\n');
        sb.append("/proc/cpuinfo:").append('\n');
        sb.append(readCPUinfo()).append('\n');
        sb.append('\n');
        sb.append("Screen info:").append(' ').append(DisplayHelper.getScreenInfo(context)).append('\n');
        return sb.toString();
    }
}
