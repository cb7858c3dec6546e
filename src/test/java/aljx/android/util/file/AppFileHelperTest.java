/*
 * Checks how AppFileHelper derives the app's internal and external directories, and how it copies,
 * deletes and zips files. Files are written into the Robolectric app's cache directory with
 * cacheFile. The test then reads them back, or lists them, to compare with what the helper
 * produced. The external storage test switches the shadow mount state to show that each external
 * operation depends on it.
 */
package aljx.android.util.file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AppFileHelperTest {

    /**
     * Robolectric application context; its files, cache and database paths all lie under the same
     * app directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private File cacheFile(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void appDirs() {
        File appDir = AppFileHelper.getAppDir(context);
        // The app directory is expected to be the parent of filesDir, with databases and
        // shared_prefs beneath it.
        assertEquals(context.getFilesDir().getParentFile(), appDir);
        assertEquals(new File(appDir, "databases"), AppFileHelper.getDatabasesDir(context));
        assertEquals(new File(appDir, "shared_prefs"), AppFileHelper.getSharedPrefsDir(context));
    }

    @Test
    public void externalFilesNeedMountedStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = AppFileHelper.getExternalAppDir(context);
        // With storage mounted, the external app dir is the package name under external storage,
        // and it must already exist as a directory.
        assertEquals(new File(Environment.getExternalStorageDirectory(), context.getPackageName()), external);
        assertTrue(external.isDirectory());

        cacheFile("one.txt", "1");
        cacheFile("two.txt", "2");
        AppFileHelper.copyToExternalStorageFromCache(context, new String[]{"one.txt", "two.txt"});
        assertEquals("1", read(new File(external, "one.txt")));
        assertEquals("2", read(new File(external, "two.txt")));

        // Deleting returns the deleted file's absolute path; an empty name yields null.
        assertEquals(new File(external, "one.txt").getAbsolutePath(), AppFileHelper.deleteExternalAppFile(context, "one.txt"));
        assertFalse(new File(external, "one.txt").exists());
        assertNull(AppFileHelper.deleteExternalAppFile(context, ""));

        // Once storage is unmounted, every external call returns null and the file on disk is left
        // in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(AppFileHelper.getExternalAppDir(context));
        assertNull(AppFileHelper.deleteExternalAppFile(context, "two.txt"));
        assertTrue(new File(external, "two.txt").exists());
    }

    @Test
    public void saveAnrToCacheCopiesTheTraceFile() throws Exception {
        File trace = File.createTempFile("traces", ".txt");
        Files.write(trace.toPath(), "ANR in main".getBytes());
        // saveAnrToCache is expected to read the trace path from this system property. The finally
        // block clears the property and deletes the temp file so later tests see neither.
        System.setProperty("dalvik.vm.stack-trace-file", trace.getPath());
        try {
            // The copy is named anr.txt in the cache directory, and the cache directory itself is
            // returned.
            assertEquals(context.getCacheDir(), AppFileHelper.saveAnrToCache(context));
            assertEquals("ANR in main", read(new File(context.getCacheDir(), "anr.txt")));
        } finally {
            System.clearProperty("dalvik.vm.stack-trace-file");
            trace.delete();
        }
    }

    /**
     * Returns zip entry names sorted, so comparisons do not depend on the order in which the zip
     * was written.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) names.add(entry.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void zipCacheHoldsTheCacheFiles() throws Exception {
        cacheFile("a.log", "a");
        cacheFile("b.txt", "b");
        new File(context.getCacheDir(), "sub").mkdir();
        cacheFile("sub/c.log", "c");
        File zip = AppFileHelper.zipCache(context);
        assertEquals(new File(context.getCacheDir(), "cache.zip"), zip);
        // Entries use paths relative to the cache directory, with a slash for the subdirectory,
        // and the cache.zip being written is not among them.
        assertEquals(Arrays.asList("a.log", "b.txt", "sub/c.log"), entries(zip));

        File logsZip = AppFileHelper.zipCache(context, new File(context.getFilesDir(), "logs.zip"),
                file -> file.getName().endsWith(".log"));
        assertEquals(Arrays.asList("a.log", "sub/c.log"), entries(logsZip));
    }

    @Test
    public void databaseDirIsCreated() {
        File dir = AppFileHelper.getDatabaseDirFile(context);
        assertEquals(context.getDatabasePath("tmp.sqlite").getParentFile(), dir);
        // Getting the database directory is expected to leave a tmp.sqlite file in it.
        assertTrue(new File(dir, "tmp.sqlite").exists());
    }

    @Test
    public void allPackagesDirs() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(context.getPackageManager()).installPackage(other);
        // Parent of the app directory; each installed package is expected to have a directory
        // here.
        String appsDir = context.getFilesDir().getParentFile().getParent();
        List<String> dirs = Arrays.asList(AppFileHelper.getAllPackagesDirs(context));
        assertTrue(dirs.toString(), dirs.contains(appsDir + File.separator + "com.example.other"));
        assertTrue(dirs.contains(appsDir + File.separator + context.getPackageName()));
    }
}
