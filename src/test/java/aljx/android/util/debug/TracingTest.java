/*
 * Checks that Tracer output reaches the Android log through AndroidLogger, and that the app
 * callback and fragment tracers log the expected lines. Each test starts with AndroidLogger
 * installed and an empty ShadowLog. It then reads back the messages logged under the Tracer tag
 * and compares their text, level and order with what it expects.
 */
package aljx.android.util.debug;

import static org.junit.Assert.*;

import aljx.java.util.debug.Logger;
import aljx.java.util.debug.Tracer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TracingTest {

    /**
     * Empty subclass used as the fragment under test; its lines are still expected to begin with
     * DebugFragment.
     */
    public static class TracedFragment extends DebugFragment {
    }

    @Before
    public void setUp() {
        // Installs the Android logger before each test so Tracer output lands in ShadowLog, then
        // clears lines left by earlier tests.
        Logger.setImplementation(new AndroidLogger());
        ShadowLog.clear();
    }

    /**
     * Returns only the message texts logged under the Tracer tag, in logging order.
     */
    private static List<String> tracerLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracer")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void tracerWritesThroughAndroidLogger() {
        Tracer.print("hello");
        Tracer.printInfo();
        ShadowLog.LogItem first = ShadowLog.getLogsForTag("Tracer").get(0);
        assertEquals(Log.DEBUG, first.type);
        // Tracer is expected to prefix the message with the calling class and method names and to
        // log it at DEBUG level.
        assertEquals("TracingTest.tracerWritesThroughAndroidLogger() hello", first.msg);
        assertEquals("TracingTest.tracerWritesThroughAndroidLogger()", ShadowLog.getLogsForTag("Tracer").get(1).msg);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("Tracer").get(1).type);
    }

    @Test
    public void longMessagesAreSplitIntoChunks() {
        StringBuilder sb = new StringBuilder();
        // Builds 9000 characters cycling through a to z, so each chunk's content can be checked
        // against the original.
        for (int i = 0; i < 9000; i++) sb.append((char) ('a' + i % 26));
        String msg = sb.toString();
        Tracer.i(msg);
        List<String> lines = tracerLines();
        // 9000 characters split into chunks of 4000 give 4000, 4000 and 1000. With a start header
        // and an end line that makes five entries.
        assertEquals(5, lines.size());
        assertTrue(lines.get(0).startsWith("=====start=====(size = 9000 lines = 3)"));
        assertEquals(msg, lines.get(1) + lines.get(2) + lines.get(3));
        assertEquals(4000, lines.get(1).length());
        assertEquals("=====end=====", lines.get(4));

        ShadowLog.clear();
        // A message of exactly 4000 characters is expected to be logged as one line with no header
        // or end line.
        Tracer.i(msg.substring(0, 4000));
        assertEquals(1, tracerLines().size());
    }

    @Test
    public void throwablesCarryTheirStackTrace() {
        Tracer.w("careful", new IllegalStateException("boom"));
        Tracer.e("failed", new RuntimeException("bang"));
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Tracer");
        assertEquals(Log.WARN, items.get(0).type);
        // The warning text is expected to be followed by a newline, the exception string and stack
        // frames that include this test method.
        assertTrue(items.get(0).msg, items.get(0).msg.startsWith("careful\njava.lang.IllegalStateException: boom\n\tat "));
        assertTrue(items.get(0).msg.contains("TracingTest.throwablesCarryTheirStackTrace"));
        assertEquals(Log.ERROR, items.get(1).type);
        assertTrue(items.get(1).msg.startsWith("failed\njava.lang.RuntimeException: bang\n\tat "));
    }

    @Test
    public void appCallbackTracerLogsEachCallbackUntilUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        AppCallbackTracer.register(app);
        // Drives one activity through its whole lifecycle, which should produce six activity lines
        // before the two application lines.
        Robolectric.buildActivity(Activity.class).create().start().resume().pause().stop().destroy();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        app.onConfigurationChanged(new Configuration());
        List<String> lines = tracerLines();
        String[] expected = {".onActivityCreated() savedInstanceState = null", ".onActivityStarted()",
                ".onActivityResumed()", ".onActivityPaused()", ".onActivityStopped()", ".onActivityDestroyed()"};
        assertEquals(lines.toString(), 8, lines.size());
        for (int i = 0; i < expected.length; i++) {
            // Each activity line is expected to start with the activity's default toString and end
            // with the callback text.
            assertTrue(lines.get(i), lines.get(i).startsWith("android.app.Activity@"));
            assertTrue(lines.get(i), lines.get(i).endsWith(expected[i]));
        }
        // TRIM_MEMORY_BACKGROUND has the value 40, so the level appears as 40.
        assertEquals("App.onTrimMemory() level = 40", lines.get(6));
        assertTrue(lines.get(7), lines.get(7).startsWith("App.onConfigurationChanged() newConfig = "));

        // After unregistering, a full activity setup and a trim call must log nothing.
        AppCallbackTracer.unregister(app);
        ShadowLog.clear();
        Robolectric.buildActivity(Activity.class).setup();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertEquals(0, tracerLines().size());
    }

    @Test
    public void debugFragmentTracesItsLifecycleInOrder() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TracedFragment()).commitNow();
        // Tears down the activity so the fragment goes through its pause-to-detach callbacks.
        controller.pause().stop().destroy();

        List<String> lifecycle = Arrays.asList("<init>", "onAttach", "onCreate", "onCreateView",
                "onActivityCreated", "onStart", "onResume", "onPause", "onStop", "onDestroyView",
                "onDestroy", "onDetach");
        List<String> called = new ArrayList<>();
        for (String line : tracerLines()) {
            // Pulls the method name out of a line of the form DebugFragment.name(). The (?s) flag
            // lets the trailing .* match multi-line messages; lines that do not match stay whole
            // and are then ignored.
            String method = line.replaceFirst("(?s)^DebugFragment\\.([^(]*)\\(\\).*", "$1");
            // Keeps only the first occurrence of each lifecycle name, so repeated calls do not
            // change the order checked below.
            if (lifecycle.contains(method) && !called.contains(method)) called.add(method);
        }
        assertEquals(lifecycle, called);
    }
}
