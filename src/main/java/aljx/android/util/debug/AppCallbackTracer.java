/*
 * Logs application and activity lifecycle events at info level under the tag "Tracer". One shared
 * instance implements the activity lifecycle, component (memory and configuration) and assist-data
 * listener interfaces; register attaches it to an Application and unregister detaches it. Each
 * activity entry begins with Dumper.dump of the activity, followed by a method name, and every
 * Bundle argument is shortened before it is written.
 */
package aljx.android.util.debug;

import aljx.android.util.OsVersionHelper;
import aljx.java.util.debug.Dumper;
import aljx.java.util.debug.Tracer;
import aljx.java.util.text.TextUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * The assist-data API exists only from API level 18, so lint is suppressed here. The register and
 * unregister methods guard that call at runtime with OsVersionHelper.have(JELLY_BEAN_MR2).
 */
@SuppressLint("NewApi")
public class AppCallbackTracer implements Application.ActivityLifecycleCallbacks,
        ComponentCallbacks2, Application.OnProvideAssistDataListener {

    /**
     * The only instance this class registers. register and unregister pass this same object, so
     * unregister removes exactly the listeners that register added.
     */
    private final static AppCallbackTracer INSTANCE = new AppCallbackTracer();

    /**
     * Length limit handed to TextUtils.ellipsize for every Bundle dump (savedInstanceState,
     * outState and assist data), which keeps those entries short even for large saved state.
     */
    public static final int BUNDLE_DUMP_MAX_LENGTH = 15;

    // CALLBACKS: Application.ActivityLifecycleCallbacks
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The method-name part comes from Tracer.getMethodName(1) rather than from a literal, so
        // the same expression is repeated unchanged in each activity callback below.
        Log.i("Tracer", Dumper.dump(activity) + "." + Tracer.getMethodName(1)
                + "()" + " savedInstanceState = "
                + TextUtils.ellipsize(Dumper.dump(savedInstanceState), BUNDLE_DUMP_MAX_LENGTH));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i("Tracer", Dumper.dump(activity) + "." + Tracer.getMethodName(1) + "()");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i("Tracer", Dumper.dump(activity) + "." + Tracer.getMethodName(1) + "()");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i("Tracer", Dumper.dump(activity) + "." + Tracer.getMethodName(1) + "()");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i("Tracer", Dumper.dump(activity) + "." + Tracer.getMethodName(1) + "()");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.i("Tracer", Dumper.dump(activity) + "." + Tracer.getMethodName(1) + "()"
                + " outState = "
                + TextUtils.ellipsize(Dumper.dump(outState), BUNDLE_DUMP_MAX_LENGTH));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.i("Tracer", Dumper.dump(activity) + "." + Tracer.getMethodName(1) + "()");
    }

    // CALLBACKS: ComponentCallbacks2
    @Override
    public void onTrimMemory(int level) {
        // Component callbacks receive no activity, so these entries use the fixed prefix "App." in
        // place of an activity dump.
        Log.i("Tracer", "App."+Tracer.getMethodName(1) + "()"
                + " level = " + level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("Tracer", "App."+Tracer.getMethodName(1) + "()"
                + " newConfig = " + newConfig);
    }

    @Override
    public void onLowMemory() {
        // Here the method name is written literally instead of coming from Tracer.getMethodName(1)
        // as in the neighbouring callbacks.
        Log.i("Tracer", "App.onLowMemory()");
    }

    // CALLBACKS: Application.OnProvideAssistDataListener
    // Added in API level 18
    @Override
    public void onProvideAssistData(Activity activity, Bundle data) {
        // The assist Bundle gets the same length limit as the saved-state bundles and is printed
        // under the label "outState =".
        Log.i("Tracer", Dumper.dump(activity) + "." + Tracer.getMethodName(1) + "()"
                + " outState = "
                + TextUtils.ellipsize(Dumper.dump(data), BUNDLE_DUMP_MAX_LENGTH));
    }

    /**
     * Method should be invoked in Application onCreate() method.
     */
    public static void register(Application application) {
        // Activities created before this call produce no onActivityCreated entry, because
        // registration does not replay past events; this is why the call belongs in
        // Application.onCreate.
        application.registerActivityLifecycleCallbacks(INSTANCE);
        application.registerComponentCallbacks(INSTANCE);
        if (OsVersionHelper.have(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            application.registerOnProvideAssistDataListener(INSTANCE);
        }
    }

    public static void unregister(Application application) {
        // Pass the same Application that was given to register. The version check mirrors
        // register's, so removing the assist listener is skipped on exactly the devices where it
        // was never added.
        application.unregisterActivityLifecycleCallbacks(INSTANCE);
        application.unregisterComponentCallbacks(INSTANCE);
        if (OsVersionHelper.have(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            application.unregisterOnProvideAssistDataListener(INSTANCE);
        }
    }

}
