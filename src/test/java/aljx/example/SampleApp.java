/*
 * App switches the logger to the Android log and registers AppCallbackTracer when Robolectric
 * creates it, since the Config names it as the test's application. MainActivity then adds a
 * DebugFragment. The test drives the activity through its whole lifecycle and prints the Tracer
 * lines.
 */
package aljx.example;

import aljx.android.util.debug.AndroidLogger;
import aljx.android.util.debug.AppCallbackTracer;
import aljx.android.util.debug.DebugFragment;
import aljx.java.util.debug.Logger;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example: an app that traces its activities and a fragment. Robolectric is its host:
 * {@code mvn -q test -Dtest=SampleApp} starts the activity, closes it and prints the trace lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SampleApp.App.class)
public class SampleApp {

    public static class App extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            Logger.setImplementation(new AndroidLogger());
            AppCallbackTracer.register(this);
        }
    }

    public static class MainActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only on a first creation: after recreation the fragment manager restores the
            // fragment from the saved state, and adding it again would give two.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new DebugFragment()).commit();
            }
        }
    }

    @Test
    public void run() {
        // setup runs create, start and resume; the chain then pauses, stops and destroys the
        // activity, so every callback is traced.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracer")) {
            // Newlines are flattened so each log entry prints on one line.
            System.out.println(item.msg.replace("\n", " "));
        }
    }
}
