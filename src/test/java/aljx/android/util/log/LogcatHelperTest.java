/*
 * Runs LogcatHelper against the device log and checks that it copies lines into a file in a
 * temporary folder, moves that file aside on request, stops, and can start again after its log
 * process ends. The helper's reader works on its own thread, so every check polls the file until
 * the text shows up. Calls must come in order: start before startInit throws, and settings are
 * given before start.
 */
package aljx.android.util.log;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogcatHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rereads the whole file up to 100 times, 100 ms apart, about ten seconds in all, and fails
     * the test if the text never shows up.
     */
    private static String waitForText(File file, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            String content = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            if (content.contains(text)) return content;
            Thread.sleep(100);
        }
        fail(text + " never reached " + file);
        return null;
    }

    @Test
    public void copiesTheDeviceLogIntoFiles() throws Exception {
        ILogcat logcat = LogcatHelper.getInstance();
        // Both start before startInit and a second startInit throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> logcat.start(null));
        // Logged before start, yet expected in the file, so the copy includes lines already in the
        // log.
        Log.i("BeforeStart", "logged before start");
        logcat.startInit();
        assertThrows(IllegalStateException.class, logcat::startInit);
        File dir = folder.getRoot();
        logcat.setSettings(dir, "android_log.txt", "android_log_old.txt");
        long before = System.currentTimeMillis();
        logcat.start(null);
        assertEquals(LogcatHelper.Mode.RUNNED, logcat.getMode());
        assertTrue(logcat.getStartTime() >= before);

        File log = new File(dir, "android_log.txt");
        waitForText(log, "I/BeforeStart: logged before start");
        Log.w("AfterStart", "logged after start");
        waitForText(log, "W/AfterStart: logged after start");

        // the reader may be blocked in a read already: the file moves at the pass after the next line
        logcat.prepareNewLogFile();
        Log.i("NewFile", "moves the file");
        waitForText(new File(dir, "android_log_old.txt"), "logged after start");
        Log.i("NewFile", "in the new file");
        assertFalse(waitForText(log, "I/NewFile: in the new file").contains("logged after start"));

        logcat.stop();
        assertEquals(LogcatHelper.Mode.IDLE, logcat.getMode());
        assertEquals(0L, logcat.getStartTime());

        // Destroying the JVM's child processes ends the running log process; the test then waits
        // for the helper's reader thread to exit and checks that startInit and start work again.
        ProcessHandle.current().children().forEach(ProcessHandle::destroy);
        for (int i = 0; i < 100 && readerThreadRuns(); i++) Thread.sleep(100);
        assertFalse(readerThreadRuns());
        logcat.startInit();
        logcat.start(null);
        Log.i("Restart", "captured after logcat ended");
        waitForText(log, "I/Restart: captured after logcat ended");
        logcat.stop();
    }

    /**
     * Looks for any live thread with a frame from a nested or anonymous class of LogcatHelper,
     * whose names carry a $ after the outer class name.
     */
    private static boolean readerThreadRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(LogcatHelper.class.getName() + "$")) return true;
            }
        }
        return false;
    }
}
