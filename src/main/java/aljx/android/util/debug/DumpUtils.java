/*
 * Builds plain-text debug descriptions of Android views and bundles. getViewName labels each view,
 * and both the visibility dump and the hierarchy dump reuse it. The hierarchy dump starts from a
 * given view, or from an activity's window decor view, and walks ViewGroup children depth first.
 * Every level adds two spaces to the indent. The nested converter copies a Bundle's entries into a
 * HashMap.
 */
package aljx.android.util.debug;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class DumpUtils {

    /**
     * @return the simple class name and, where the view has one, its id's resource name, e.g.
     * "TextView(id/title)"
     */
    public static String getViewName(View v) {
        String name = v.getClass().getSimpleName();
        // Views without an id keep the bare class name, e.g. "FrameLayout".
        if (v.getId() != View.NO_ID) {
            String id;
            try {
                // An id set in code may have no resource entry, and the lookup then throws
                // NotFoundException; the decimal id is printed instead.
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                id = String.valueOf(v.getId());
            }
            name += "(id/" + id + ")";
        }
        return name;
    }

    /** One line a view: its name and VISIBLE, INVISIBLE or GONE. */
    public static String dumpViewVisibility(View... views) {
        StringBuilder sb = new StringBuilder();
        for (View v : views) {
            int visibility = v.getVisibility();
            // Any value other than VISIBLE or INVISIBLE is printed as GONE.
            sb.append(getViewName(v)).append(' ').append(visibility == View.VISIBLE ? "VISIBLE"
                    : visibility == View.INVISIBLE ? "INVISIBLE" : "GONE").append('\n');
        }
        return sb.toString();
    }

    public static String dumpViewHierarchy(Activity activity) {
        return dumpViewHierarchy(activity.getWindow().getDecorView());
    }

    /** The view and its descendants, one a line, indented by depth. */
    public static String dumpViewHierarchy(View v) {
        StringBuilder sb = new StringBuilder();
        dumpViewHierarchy(v, "", sb);
        return sb.toString();
    }

    /**
     * All levels append to one shared StringBuilder. A child of the root is written as "  Name"
     * and a grandchild as "    Name".
     */
    private static void dumpViewHierarchy(View v, String indent, StringBuilder sb) {
        sb.append(indent).append(getViewName(v)).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpViewHierarchy(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }

    public static class ConvertCollections {

        public static HashMap<String, Object> toHashMap(Bundle bundle) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (String key : bundle.keySet()) {
                // Each key is stored with whatever Bundle.get returns for it, null included.
                map.put(key, bundle.get(key));
            }
            return map;
        }
    }
}
