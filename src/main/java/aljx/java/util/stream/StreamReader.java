/*
 * Reads an input stream to its end as bytes, as UTF-8 text or as UTF-8 lines. None of the methods
 * close the stream, so the caller keeps ownership; FileHelper.readFile closes it with
 * try-with-resources.
 */
package aljx.java.util.stream;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StreamReader {

    public static byte[] streamToBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads in 8 KiB chunks until -1, while the ByteArrayOutputStream grows to hold the whole
        // stream in memory.
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static String streamToString(InputStream is) throws IOException {
        // This String constructor replaces malformed UTF-8 sequences instead of throwing.
        return new String(streamToBytes(is), StandardCharsets.UTF_8);
    }

    /** One String a line, without line ends. */
    public static List<String> streamToStringList(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<String>();
        String line;
        // readLine ends a line at \n, \r or \r\n. Text ending in a line break therefore gives no
        // extra empty string; "a\nb\n" gives ["a", "b"].
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        return lines;
    }
}
