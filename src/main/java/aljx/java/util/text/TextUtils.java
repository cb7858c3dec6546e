package aljx.java.util.text;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Cuts the text to at most maxLength characters, the last three of them "...".
     */
    public static String ellipsize(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /** E.g. 512 B, 1.5 KiB, 2.0 MiB. */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024 && bytes > -1024) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(Math.abs((double) bytes)) / Math.log(1024));
        return String.format("%.1f %siB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }
}
