/*
 * Static helpers get a root view from an activity or a view and pass view naming, visibility and
 * hierarchy dumps on to DumpUtils; a private method clears backgrounds.
 */
package aljx.android.util.ui.view;

import aljx.android.util.OsVersionHelper;
import aljx.android.util.debug.DumpUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;

public class ViewHelper {
	@SuppressLint("NewApi")
	private void clearBackground(View convertView){
		// setBackground needs JELLY_BEAN, so older levels clear the background through
		// setBackgroundDrawable.
		if (OsVersionHelper.have(Build.VERSION_CODES.JELLY_BEAN)) {
			convertView.setBackground(null);
		} else {
			convertView.setBackgroundDrawable(null);
		}
	}
	
	public static View getRootView(Activity activity) {
		
	    // Climbs from the content frame to the window's top view.
	    return activity.findViewById(android.R.id.content).getRootView();
	}
	
	public static View getRootView(View v) {
		return v.getRootView();
	}
	
	public static String getViewName(View v) {
		return DumpUtils.getViewName(v);
	}
	
	public static String getViewVisibility(View... views) {
		return DumpUtils.dumpViewVisibility(views);
	}

	public static String dumpViewHierarchy(Activity activity) {
		return DumpUtils.dumpViewHierarchy(activity);
	}
	
	public static String dumpViewHierarchy(View v){
	      return DumpUtils.dumpViewHierarchy(v);
	}
	
}
