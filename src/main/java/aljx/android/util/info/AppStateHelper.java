/*
 * Answers questions about the running app and its device from Android system services: whether it
 * is in the foreground, which package or activity is on top, process names, installed packages,
 * manifest metadata and the version code. Process questions use ActivityManager's running-process
 * and task lists. Package questions use PackageManager lookups. The only shared state is a cached
 * version code. Print methods send lines to Tracer, and dump methods return text built by Dumper
 * or by ApplicationInfo.dump.
 */
package aljx.android.util.info;

import aljx.android.util.OsVersionHelper;
import aljx.android.util.debug.DumpUtils.ConvertCollections;
import aljx.java.util.debug.Dumper;
import aljx.java.util.debug.Tracer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Process;
import android.util.StringBuilderPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppStateHelper {

	public static ActivityManager getActivityManager(Context context) {
		return (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	//判断用户当前是否正处于当前应用中
	public static boolean isAppOnForeground(Context context) {
		// Counts only a process whose name equals the package name with importance exactly
		// IMPORTANCE_FOREGROUND. A separately named process such as "pkg:remote", or a visible but
		// not foreground process, makes this return false.
		ActivityManager am = getActivityManager(context);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		final String packageName = context.getPackageName();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断用户当前处于哪个应用中，并返回该应用包名
	 */
	@SuppressLint("NewApi")
	public static String getTopPackage(Context context){
		// Stays null when no matching event is found, so callers must handle a null package.
		String packageName = null;
		ActivityManager am =  (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if(OsVersionHelper.have(Build.VERSION_CODES.LOLLIPOP))
		{
			// From API 21 on, process and task lists hold only the caller's own entries, so the
			// package of the newest move to the foreground within the last day is taken. Without
			// usage access (PACKAGE_USAGE_STATS) no event comes back and the result is null.
			UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			long now = System.currentTimeMillis();
			// The window is the last 86,400,000 ms, that is 24 × 60 × 60 × 1000.
			UsageEvents events = usm.queryEvents(now - 24 * 60 * 60 * 1000L, now);
			// One Event instance is reused: getNextEvent overwrites it on each pass, and the loop
			// keeps only the latest MOVE_TO_FOREGROUND package.
			UsageEvents.Event event = new UsageEvents.Event();
			while (events.hasNextEvent())
			{
				events.getNextEvent(event);
				if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
					packageName = event.getPackageName();
			}
		}
		else
		{
			// Before API 21, a limit of 1 asks for just the most recent task, whose top activity
			// gives the package.
			List<RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
			RunningTaskInfo taskInfo = taskInfoList.get(0);
			packageName = taskInfo.topActivity.getPackageName();
		}

		return packageName;
	}
	
	/**
	 * 得到顶层Activity名字
	 * @param context context
	 * @return 顶层Activity Name
	 */
	public static String getTopActivity(Context context){
		ActivityManager am = getActivityManager(context);
		List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		// Reads the class name from the first returned task, so the result is a fully qualified
		// activity class name. isTopActivity compares it with Class.getName.
		return taskInfo.get(0).topActivity.getClassName();
	}

	public static String getRunningTasksDump(Context context){
		ActivityManager am = getActivityManager(context);
		// A limit of 1000 asks for effectively every task the system will report, and Dumper
		// renders the list as text.
		List<RunningTaskInfo> taskInfo = am.getRunningTasks(1000);
		return Dumper.dump(taskInfo);
	}

	public static boolean isTopActivity(Context context, Class<? extends Activity> activityClass) {
		String activityName = getTopActivity(context);
		String className = activityClass.getName();
		return (activityName != null) && className.equals(activityName);
	}
	
	/**
	 * 判断本App是否启动在主进程中
	 * @param context   context
	 * @return      本App是否启动在主进程中的结果
	 */
	public static boolean isMainProcess(Context context) {
		// getAppName returns "" when no process matches the current pid, so the check is then
		// false. It is true only for the process named exactly like the package, not for a
		// "pkg:suffix" process.
		return getAppName(context, Process.myPid()).equals(context.getPackageName());
	}

	/**
	 * 返回本app的进程名
	 * @param context context
	 * @return 本app的进程名
	 */
	public static String getAppName(Context context) {
		return getAppName(context, Process.myPid());
	}
	
	public static int myPid() {
        return Process.myPid();
    }

	/**
	 * 返回指定pid的进程名
	 * @param context context
	 * @param pid           进程pid
	 * @return 进程的进程名
	 */
	public static String getAppName(Context context, int pid)  {
		// Starts as "" and is overwritten by each matching pid. The whole list is scanned, so the
		// last matching entry wins.
		String processName = "";
		ActivityManager am = getActivityManager(context);
		List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();
		for (RunningAppProcessInfo info : processList) {
			if (info.pid == pid) processName = info.processName;
		}
		return processName;
	}
	
	//打印所有正在运行进程的进程名和应用名
	public static void printAllRunningAppNames(Context context) {
		ActivityManager am = getActivityManager(context);
		List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();
		PackageManager pm = context.getPackageManager();
		for (RunningAppProcessInfo appProcess : processList) {
			CharSequence label = null;

			try {
				// The process name is used as the package name. A suffixed process name fails the
				// lookup, the exception is swallowed, and the label prints as null.
				ApplicationInfo info = pm.getApplicationInfo(
						appProcess.processName,
						PackageManager.GET_META_DATA);

				label = pm.getApplicationLabel(info);
			} catch (Exception e) {
			}

			Tracer.print("app: process = " + appProcess.processName + " label = " + label);
		}
	}

	public static ArrayList<String> getPackages(Context context){
		ArrayList<String> list = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			list.add(packageInfo.packageName);
		}
		return list;
	}

	public static void printInstalledAppNames(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		Intent launchIntent = null;
		for (ApplicationInfo packageInfo : packages) {
			try {
				// getLaunchIntentForPackage gives null for a package with no launcher activity,
				// which is printed as "null".
				launchIntent = pm
						.getLaunchIntentForPackage(packageInfo.packageName);
			} catch (Exception e) {
			}

			Tracer.print("app: package = " + packageInfo.packageName
					+ "; launch activity = " + launchIntent);
		}
	}

	//根据包名结束其后台进程
	public static void killPackage(Context context, String pkgName) {
		ActivityManager am = getActivityManager(context);
		am.killBackgroundProcesses(pkgName);
	}

	/**
	 * 0 means not yet read, so a real version code of 0 causes a new PackageManager query on every
	 * call.
	 */
	private static int versionCode = 0;
	
	public static int getVersion(Context context) {
		if (versionCode == 0) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionCode = packageInfo.versionCode;
			} catch (NameNotFoundException e) {
				// A missing package is rethrown as an unchecked exception, so callers never see
				// NameNotFoundException.
				throw new RuntimeException("Could not get package name: " + e);
			}
		}

		return versionCode;
	}
	
	/**
	 * Delegates to DeviceInfo and adds a trailing newline.
	 */
	public static String getFullInfo(Context context) {
		StringBuilder sb = new StringBuilder();

		sb.append(DeviceInfo.getFullInfo(context));
		sb.append('\n');

		return sb.toString();
	}

	/**
	 * This is an instance method, so it needs an AppStateHelper object. It concatenates each
	 * RunningServiceInfo's toString with no separator.
	 */
	public String dumpRunningServices(Context context) {
        StringBuilder sb = new StringBuilder();
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            sb.append(service);
        }
        return sb.toString();
    }
	
	//获得MANIFEST中的metadata
	public static HashMap<String, Object> getAppMetadata(Context context) {
		return getAppMetadata(context, context.getPackageName());
	}

	/**
	 * Returns null rather than an empty map when the package is not found or declares no
	 * meta-data. Otherwise the Bundle is converted to a HashMap.
	 */
	private static HashMap<String, Object> getAppMetadata(Context context, String packageName) {
    	ApplicationInfo ai = null;

    	try {
    		ai = context.getPackageManager().getApplicationInfo(packageName,
    				PackageManager.GET_META_DATA);
	    } catch (NameNotFoundException e) {
	    	return null;
	    }

    	if ((ai == null) || (ai.metaData == null)) return null;

    	return ConvertCollections.toHashMap(ai.metaData);
    }

	public static String dumpApplicationInfo(Context context) {
		return dumpApplicationInfo(context, context.getPackageName());
	}

	private static  String dumpApplicationInfo(Context context, String packageName) {
        ApplicationInfo ai = null;
        try {
            // Requests the optional ApplicationInfo fields. Every flag bit (-1) would also set
            // MATCH_SYSTEM_ONLY, which hides an app that is not a system app.
            ai = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
        } catch (NameNotFoundException e) {
            return null;
        }

        if (ai == null) return null;

        StringBuilder sb = new StringBuilder();
        // ApplicationInfo.dump writes its fields line by line with an empty prefix. The metadata
        // Bundle is then appended through Dumper.
        ai.dump(new StringBuilderPrinter(sb), "");
        sb.append(" metadata = ").append(Dumper.dump(ai.metaData));
        return sb.toString();
    }

}
