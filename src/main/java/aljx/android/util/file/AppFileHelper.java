/*
 * Resolves and manages Android file locations for the app: the private data root (the parent of
 * the files dir) with its databases and shared_prefs subdirectories, a package-named directory on
 * external storage, the system ANR trace file and the cache dir. Copy and zip helpers pass their
 * work to FileHelper, catch any exception and hand it to Tracer, so they return a value instead of
 * throwing. getDatabaseDirFile opens a throwaway SQLite database through TmpOpenHelper so that the
 * databases directory exists on disk before its path is taken.
 */
package aljx.android.util.file;

import aljx.java.util.debug.Tracer;
import aljx.java.util.file.FileHelper;
import aljx.java.util.text.TextUtils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AppFileHelper {
	public static final String DIR_SHARED_PREFS = "shared_prefs";
	public static final String DIR_DATABASES = "databases";

	public static final String LOG_OLD = "android_log_old.txt";
	public static final String LOG = "android_log.txt";
	
	public static final String ANR_LOG = "anr.txt";
	
	public static final String LOGS_ZIP_FILE_NAME = "logs.zip";
	
	public static final String CRASH_DMP_FORMAT = ".dmp";
	public static final String CRASH_ZIP_FILE_NAME = "crash.zip";
	
	public static final String CACHE_ZIP = "cache.zip";
	
	/**
	 * Falls back to the /data/data/<package>/files/ path only when getFilesDir returns null, and
	 * throws IllegalStateException if that path does not exist either.
	 */
	public static File getAppDir(Context ctx){
		File filesDir = ctx.getFilesDir();
	    if (filesDir == null) {
	        filesDir = new File(getExpectedFilesDir(ctx));
	        if (filesDir.exists() == false) {
	            throw new IllegalStateException("No files dir! No access to " + filesDir);
	        }
	    }
	    // File drops the trailing separator, so for /data/data/pkg/files/ the parent is
	    // /data/data/pkg.
	    return filesDir.getParentFile();
	}
	
	/**
	 * Uses the dalvik.vm.stack-trace-file property when TextUtils.isEmpty reports it non-empty,
	 * otherwise /data/anr/traces.txt; the file may not exist.
	 */
	public static File getAnrFile() {
		String anrFileName =  System.getProperty("dalvik.vm.stack-trace-file");
		if(TextUtils.isEmpty(anrFileName)){
			anrFileName = "/data/anr/traces.txt";
		}
		return new File(anrFileName);
	}
	
	public static File getAnrDir() {
		return getAnrFile().getParentFile();
	}
	private static String getExpectedFilesDir(Context ctx) {
		StringBuilder result = new StringBuilder();
		result.append( "/data/data/" );
		result.append( ctx.getPackageName() );
		result.append( "/files/" );
		return result.toString();
	}

	public static File getDatabasesDir(Context ctx){
		return new File(getAppDir(ctx), DIR_DATABASES);
	}
	
	public static File getSharedPrefsDir(Context ctx){
		return new File(getAppDir(ctx), DIR_SHARED_PREFS);
	}
	
	/**
	 * Returns null when external storage is not mounted or the name is null or empty; otherwise
	 * returns the absolute path whether or not the file existed or the delete succeeded.
	 */
	public static String deleteExternalAppFile(Context ctx, String fileName) {
		File externalAppDir = getExternalAppDir(ctx);
		if(externalAppDir == null || fileName == null || fileName.length() <= 0){
			return null;
		}
		File destFile = new File(externalAppDir, fileName);
		if(destFile.exists()){
			destFile.delete();
		}
		return destFile.getAbsolutePath();
	}
	
	/**
	 * Null unless the external storage state is MEDIA_MOUNTED; creates <external root>/<package>
	 * with a single-level mkdir and returns it without checking mkdir's result.
	 */
	public static File getExternalAppDir(Context ctx) {
		File storageDir = null;
		if (isExternalStorageMounted()) {
			storageDir = new File(Environment.getExternalStorageDirectory(), ctx.getPackageName());
			if (!(storageDir.exists() && storageDir.isDirectory())) {
				storageDir.mkdir();
			}
		}
		return storageDir;
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * Copies the trace into the cache dir as anr.txt only when it exists and is a regular file,
	 * and returns the cache dir rather than the copy, even when the copy fails.
	 */
	public static File saveAnrToCache(Context ctx){
		File out = ctx.getCacheDir();
		try {
			File traceFile = getAnrFile();
			if(traceFile.exists() && traceFile.isFile()){
				File dest = new File(out, ANR_LOG);
				FileHelper.copyFile(traceFile, dest);
			}
		} catch (Exception e) {
			Tracer.e("Filed copy file", e);
		}
		return out;
	}
	
	/**
	 * Each name is resolved under both the cache dir and the external app dir; a failure on one
	 * name goes to Tracer and the loop moves on to the next.
	 */
	public static void copyToExternalStorageFromCache(Context ctx, String[] files) {
		for (String file : files) {
			try {
				File src = new File(ctx.getCacheDir(), file);
				File dst = new File(getExternalAppDir(ctx), file);
				FileHelper.copyFile(src, dst);
			} catch (Exception e) {
				Tracer.e(e);
			}
		}
	}
	
	/**
	 * Joins the grandparent of the files dir with each installed package name, e.g.
	 * /data/data/pkg/files gives /data/data, so each entry is /data/data/<package>; returns null
	 * if the list is null.
	 */
	public static String[] getAllPackagesDirs(Context context){
		String appsDir = context.getFilesDir().getParentFile().getParent();
		StringBuilder sb = new StringBuilder();
		final PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		if(apps!=null){
			String[] appsDirs = new String[apps.size()];
			for (int i = 0; i < apps.size(); i++) {
				// The builder is reused, so it is cleared before each path.
				sb.setLength(0);
				appsDirs[i] = sb.append(appsDir).append(File.separator).append(apps.get(i).packageName).toString();
			}
			return appsDirs;
		}
		return null;
	}
	
	public static File getAllApkDir(){
		return new File("/data/app/");
	}
	
	public static File zipCache(Context ctx){
		return zipCache(ctx, null, null);
	}
	
	public static File zipCache(Context ctx, FileFilter filter){
		return zipCache(ctx, null, filter);
	}
	
	public static File zipCache(Context ctx, File zipFile){
		return zipCache(ctx, zipFile, null);
	}
	
	/**
	 * A null zipFile means cache.zip inside the cache dir; a null filter goes to FileHelper.zip
	 * unchanged; returns null after any failure.
	 */
	public static File zipCache(Context ctx, File zipFile, FileFilter filter){
		try {
			final File cacheDir = ctx.getCacheDir();
			if(zipFile==null){
				zipFile = new File(cacheDir, CACHE_ZIP);
			}
			FileHelper.zip(cacheDir, zipFile, filter);
			return zipFile;
		} catch (Exception e) {
			Tracer.e("Filed zip files", e);
		}
		return null;
	}
	
	public static File getDatabaseDirFile(Context ctx){
		TmpOpenHelper dbOpenHelper = TmpOpenHelper.getInstance(ctx);
		// Opening the database for writing creates its file, so its parent directory exists before
		// it is returned.
		dbOpenHelper.getWritableDatabase();
		File file = ctx.getDatabasePath(TmpOpenHelper.DATABASE_NAME);
		return file.getParentFile();
	}
	
	/**
	 * Holds the single helper for tmp.sqlite, version 1, which creates no tables and does nothing
	 * on upgrade.
	 */
	public static class TmpOpenHelper extends SQLiteOpenHelper {
	    private static final AtomicReference<TmpOpenHelper> INSTANCE_REF = new AtomicReference<TmpOpenHelper>();

	    public static final String DATABASE_NAME = "tmp.sqlite";
	    public static final int DATABASE_VERSION = 1;

		/**
		 * On the first open failure the database file is deleted and opened once more; if that
		 * also fails, null is stored and returned, so the next call tries again.
		 */
		public static TmpOpenHelper getInstance(Context ctx) {
			TmpOpenHelper instance = INSTANCE_REF.get();
			if (instance == null) {
				TmpOpenHelper newInstance = null;
				try {
					newInstance = new TmpOpenHelper(ctx);
					newInstance.getWritableDatabase();
				} catch (Exception e) {
					e.printStackTrace();
					ctx.deleteDatabase(DATABASE_NAME);
					newInstance = new TmpOpenHelper(ctx);
					try {
						newInstance.getWritableDatabase();
					} catch (Exception e1) {
						e1.printStackTrace();
						newInstance = null;
					}
				}
				INSTANCE_REF.set(newInstance);
				return newInstance;
			}
			return instance;
		}

	    private TmpOpenHelper(Context ctx)
	    {
	        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db)
	    {
	        createTables(db);
	    }

	    private void createTables(SQLiteDatabase db) {
		}

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	    {
	    }
	}
}
