/*
 * Robolectric tests for several small helpers: aspect-preserving scaling, main-thread checks,
 * permission grants, configuration text and immersive system UI flags. Others cover view naming,
 * visibility and hierarchy dumps, string resources, asset reading and the asset list. Each test
 * builds its own activities, views or grants on the Robolectric application, and one test sets
 * screen qualifiers through Config.
 */
package aljx.android.util;

import static org.junit.Assert.*;

import aljx.android.util.file.AssetHelper;
import aljx.android.util.info.ConfigurationHelper;
import aljx.android.util.math.ScaleUtils;
import aljx.android.util.thread.ThreadUtils;
import aljx.android.util.ui.StatusBarHelper;
import aljx.android.util.ui.view.ViewHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasicJobsTest {

    /**
     * JUnit creates a new instance for each test, so this field is read again from the application
     * each time.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scaleInsideKeepsAspectRatio() {
        // 4x3 into 8x6 scales up by 2 to fill exactly, so the result may be larger than the
        // source.
        assertEquals(new Point(8, 6), ScaleUtils.scaleInside(new Point(4, 3), new Point(8, 6)));
        // 400x200 into 100x100: width limits the factor to 100/400 = 0.25, giving 100x50. The tall
        // case next mirrors it.
        assertEquals(new Point(100, 50), ScaleUtils.scaleInside(new Point(400, 200), new Point(100, 100)));
        assertEquals(new Point(50, 100), ScaleUtils.scaleInside(new Point(200, 400), new Point(100, 100)));
    }

    @Test
    public void threadUtilsTellsMainFromBackground() throws Exception {
        // Robolectric runs the test body on its main thread, so the check must pass here without
        // throwing.
        assertTrue(ThreadUtils.isMainThread());
        ThreadUtils.checkIsMainThread();
        AtomicReference<Object> fromBackground = new AtomicReference<>();
        // The worker stores the check's RuntimeException. If the check passed instead, a Boolean
        // is stored and the instanceof assertion fails.
        Thread t = new Thread(() -> {
            try {
                ThreadUtils.checkIsMainThread();
                fromBackground.set(ThreadUtils.isMainThread());
            } catch (RuntimeException e) {
                fromBackground.set(e);
            }
        });
        t.start();
        // join makes the worker's write happen before the read below.
        t.join();
        assertTrue(fromBackground.get() instanceof RuntimeException);
    }

    @Test
    public void hasPermissionFollowsGrants() {
        Application app = RuntimeEnvironment.getApplication();
        // A Robolectric application starts with no runtime permissions granted.
        assertFalse(PermissionHelper.hasPermission(app, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionHelper.hasPermission(app, Manifest.permission.CAMERA));
    }

    @Test
    @Config(qualifiers = "en-rUS-w360dp-h640dp-xhdpi")
    public void configurationInfo() {
        String info = ConfigurationHelper.getConfigurationInfo(context);
        // xhdpi means density 320, and mcc and mnc print as 0 because the qualifiers give no
        // network codes. The text between the prefix and the screen size is left unchecked.
        assertTrue(info, info.startsWith("language:en country:US mcc:0 mnc:0 font scale:1.0 screen density:320 "));
        assertTrue(info, info.endsWith("screen size:360x640dp"));
    }

    @Test
    public void hideImmersiveSticky() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatusBarHelper.hideImmersiveSticky(activity);
        // The decor view must carry exactly fullscreen plus immersive-sticky, with no other flag
        // set.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void viewHelperNamesAndDumpsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        TextView text = new TextView(activity);
        // android.R.id.title has the resource entry name "title", which gives the label
        // "TextView(id/title)".
        text.setId(android.R.id.title);
        text.setVisibility(View.GONE);
        frame.addView(text);
        activity.setContentView(frame);

        // The root view is the window's decor view, whether it is asked for through the activity
        // or through a view inside it.
        assertSame(activity.getWindow().getDecorView(), ViewHelper.getRootView(activity));
        assertSame(activity.getWindow().getDecorView(), ViewHelper.getRootView(text));
        assertEquals("TextView(id/title)", ViewHelper.getViewName(text));
        // The frame has no id, so its line has no suffix; the text view was set GONE above.
        assertEquals("FrameLayout VISIBLE\nTextView(id/title) GONE\n", ViewHelper.getViewVisibility(frame, text));
        String hierarchy = ViewHelper.dumpViewHierarchy(activity);
        assertTrue(hierarchy, hierarchy.contains("\n") && hierarchy.startsWith("DecorView"));
        // contains matches the content frame at any depth of one or more, since deeper lines also
        // hold two spaces just before the name.
        assertTrue(hierarchy, hierarchy.contains("  FrameLayout(id/content)\n"));
        // Dumping the frame alone puts it at depth 0 with its child indented by two spaces.
        assertEquals("FrameLayout\n  TextView(id/title)\n", ViewHelper.dumpViewHierarchy(frame));
    }

    @Test
    public void assetHelperReadsResourcesAndAssets() {
        AssetHelper helper = new AssetHelper();
        // getString looks a string resource up by name; an unknown name gives "" rather than null.
        assertEquals("Hello assets", helper.getString(context, "greeting"));
        assertEquals("", helper.getString(context, "no_such_string"));

        // A missing asset gives null from all three readers, unlike the "" that getString returns
        // for a missing string.
        assertArrayEquals("first line\nsecond line\n".getBytes(), AssetHelper.getFileContent(context, "a.txt"));
        assertEquals("nested\n", AssetHelper.getFileString(context, "sub/b.txt"));
        assertEquals(Arrays.asList("first line", "second line"), AssetHelper.getFileStrings(context, "a.txt"));
        assertNull(AssetHelper.getFileContent(context, "missing.txt"));
        assertNull(AssetHelper.getFileString(context, "missing.txt"));
        assertNull(AssetHelper.getFileStrings(context, "missing.txt"));
    }

    @Test
    public void assetListNamesEachAssetOnce() {
        String list = AssetHelper.getAssetList(context);
        // The list must start with its header, and no directory or file line may carry an empty
        // name.
        assertTrue(list, list.startsWith("assets:\n"));
        assertFalse(list, list.contains("[D] : \n") || list.contains("[F] : \n"));
        // a.txt must be listed exactly once as a file and never behind a folder path, so the root
        // assets are not listed again inside another folder.
        assertEquals(list, 1, count(list, "[F] : a.txt\n"));
        assertEquals(list, 0, count(list, "/a.txt"));
    }

    private static int count(String text, String part) {
        int n = 0;
        // The search restarts one character after each hit, so overlapping matches count: "aa"
        // occurs twice in "aaa".
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }
}
