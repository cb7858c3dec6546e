package aljx.java.util.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps the log file that LogcatHelper writes: a new file, or one past maxSize, first moves the
 * current log to the old name.
 */
public class LogSaveHelper {

    private static File sLogFile;
    private static File sOldLogFile;
    private static long sMaxSize;
    private static OutputStream sStream;

    public static synchronized void setSettings(File dir, String logFileName, String oldLogFileName, long maxSize) {
        closeLogFileStream();
        dir.mkdirs();
        sLogFile = new File(dir, logFileName);
        sOldLogFile = new File(dir, oldLogFileName);
        sMaxSize = maxSize;
    }

    /**
     * @return the open stream of the log file, or null until settings are set or when it cannot
     * be opened
     */
    public static synchronized OutputStream getLogFileStream(boolean newFile) {
        if (sLogFile == null) return null;
        if (newFile || sLogFile.length() > sMaxSize) {
            closeLogFileStream();
            sOldLogFile.delete();
            sLogFile.renameTo(sOldLogFile);
        }
        if (sStream == null) {
            try {
                sStream = new FileOutputStream(sLogFile, true);
            } catch (IOException e) {
                return null;
            }
        }
        return sStream;
    }

    public static synchronized void write(byte[] buf, int offset, int count) throws IOException {
        if (sStream != null) {
            sStream.write(buf, offset, count);
            sStream.flush();
        }
    }

    public static synchronized void closeLogFileStream() {
        if (sStream == null) return;
        try {
            sStream.close();
        } catch (IOException ignored) {
        }
        sStream = null;
    }
}
