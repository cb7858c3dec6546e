/*
 * Copies files, reads a file as UTF-8 text and writes a directory tree into a zip archive. Copying
 * and zipping share the private copy loop, which uses an 8 KiB buffer. Zipping recurses from the
 * given directory and carries the path inside it as the entry-name prefix. Each file's canonical
 * path is compared with the archive's, so the zip being written is not added to itself.
 */
package aljx.java.util.file;

import aljx.java.util.stream.StreamReader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelper {

    public static void copyFile(File src, File dst) throws IOException {
        // try-with-resources closes both streams even when copy throws. An existing dst is
        // truncated, not appended to.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    /**
     * @return the file's text, or "" when it cannot be read
     */
    public static String readFile(String path) {
        // Any IOException, a missing file included, yields "", so an empty file and an unreadable
        // one look the same to the caller.
        try (InputStream in = new FileInputStream(path)) {
            return StreamReader.streamToString(in);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Zips the files under dir that the filter (null: all) accepts, named by their path inside
     * dir; folders are always walked. The zip file may lie inside dir: it is left out.
     */
    public static void zip(File dir, File zipFile, FileFilter filter) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // The archive's canonical form is worked out once. Comparing canonical forms matches
            // it even when it is reached through a relative or linked path.
            zip(dir, "", zipFile.getCanonicalFile(), filter, out);
        }
    }

    private static void zip(File dir, String prefix, File zipFile, FileFilter filter, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; such a folder is
        // skipped without error.
        if (files == null) return;
        for (File file : files) {
            if (file.getCanonicalFile().equals(zipFile)) continue;
            if (file.isDirectory()) {
                // Folders are walked before the filter is asked, so a filter that rejects
                // directories still gets to see their files. An empty folder gets no entry.
                zip(file, prefix + file.getName() + "/", zipFile, filter, out);
                continue;
            }
            if (filter != null && !filter.accept(file)) continue;
            // Entry names use "/" separators, e.g. dir/logs/app.txt becomes "logs/app.txt".
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            // Each entry is closed before the next putNextEntry, so entries never overlap.
            out.closeEntry();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 only at end of stream; any other count, even 0, is written and the loop
        // goes on.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
