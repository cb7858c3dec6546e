/*
 * Checks under Robolectric that the provider registered as the package name plus ".provider.cache"
 * serves files from the app's cache directory. The files must be readable and not writable, and
 * names that escape the directory, go into subfolders or do not exist must be refused.
 */
package aljx.android.appcomponents.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CachedFileProviderTest {

    @Test
    public void opensCacheFilesReadOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String authority = context.getPackageName() + ".provider.cache";
        Robolectric.setupContentProvider(CachedFileProvider.class, authority);
        Files.write(new File(context.getCacheDir(), "shared.txt").toPath(), "cached".getBytes());
        ContentResolver resolver = context.getContentResolver();

        Uri uri = Uri.parse("content://" + authority + "/shared.txt");
        // Although "rw" is requested, the descriptor must still read back the cached content.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(resolver.openFileDescriptor(uri, "rw"))) {
            assertEquals("cached", new String(in.readAllBytes()));
        }
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(resolver.openFileDescriptor(uri, "rw"))) {
            // The write must fail with IOException, so the provider has to return a read-only
            // descriptor even for "rw".
            assertThrows(IOException.class, () -> out.write(1));
        }
        // This file lives in the files directory next to the cache, the target an escaping path
        // would reach.
        Files.write(new File(context.getFilesDir(), "secret.txt").toPath(), "secret".getBytes());
        // Each name must fail: "%2F" is an encoded slash, so the first tries to climb from the
        // cache into files/secret.txt. The second names a subfolder, and the third a file that was
        // never written.
        for (String path : new String[]{"..%2Ffiles%2Fsecret.txt", "a/shared.txt", "missing.txt"}) {
            Uri bad = Uri.parse("content://" + authority + "/" + path);
            // The path is the assertion message, so a failure names the case that got through.
            assertThrows(path, FileNotFoundException.class, () -> resolver.openFileDescriptor(bad, "r"));
        }
    }
}
