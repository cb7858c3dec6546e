/*
 * Reads bundled assets and string resources. The three asset readers open the named asset, convert
 * it through StreamReader into bytes, a string or a list of strings, close the stream in finally
 * and return null on IOException. getAssetList walks the asset tree recursively into a text
 * listing.
 */
package aljx.android.util.file;

import aljx.java.util.debug.Tracer;
import aljx.java.util.stream.StreamReader;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AssetHelper {

	/**
	 * Looks the name up through getIdentifier; an unknown name or any other exception goes to
	 * Tracer.w and yields an empty string.
	 */
	public String getString(Context context, String name) {
		int resourceId = 0;
		try {
			final Resources res = context.getResources();
			resourceId = res.getIdentifier("string/" + name, null, context.getPackageName());
			return res.getString(resourceId);
		} catch (Exception e) {
			Tracer.w("no resource", e);
		}
		return "";
	}

	public static byte[] getFileContent(Context ctx, String fileName) {
		byte[] result = null;
		InputStream is = null;
		try {
			is = ctx.getAssets().open(fileName);
			result = StreamReader.streamToBytes(is);
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
		return result;
	}

	public static String getFileString(Context ctx, String fileName) {
		String result = null;
		InputStream is = null;
		try {
			is = ctx.getAssets().open(fileName);
			if (is != null) {
				result = StreamReader.streamToString(is);
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
		return result;
	}

	public static List<String> getFileStrings(Context ctx, String fileName) {
		List<String> result = null;
		InputStream is = null;
		try {
			is = ctx.getAssets().open(fileName);
			if (is != null) {
				result = StreamReader.streamToStringList(is);
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
		return result;
	}

	/**
	 * On failure, logs the listing read so far and returns null instead of a partial listing.
	 */
	public static String getAssetList(Context ctx) {
		StringBuilder assets = new StringBuilder();
		assets.append("assets:\n");
		try {
			getAssetList(ctx, "", assets);
		} catch (Exception e) {
			Tracer.e(e);
			Tracer.e("read chunk: " + assets.toString());
			return null;
		}
		return assets.toString();
	}

	/**
	 * An entry whose list has children prints as [D] and is walked as parent/child; one with no
	 * children prints as [F], so an empty directory also shows as [F]. E.g. assets holding a/b.txt
	 * give "[D] : a" then "[F] : a/b.txt".
	 */
	public static void getAssetList(Context ctx, String parent, StringBuilder assets) throws IOException {
		AssetManager am = ctx.getAssets();
		String[] files = am.list(parent);
		// Top-level entries are walked by bare name; the root itself is not printed.
		if (parent.length() == 0) {
			if (files != null && files.length > 0) {
				for (String file : files) {
					getAssetList(ctx, file, assets);
				}
			} else {
				assets.append("No files found").append('\n');
			}
		} else if (files != null && files.length > 0) {
			assets.append("[D] : ").append(parent).append('\n');
			for (String file : files) {
				getAssetList(ctx, parent + File.separator + file, assets);
			}
		} else {
			assets.append("[F] : ").append(parent).append('\n');
		}
	}

}
