/*
 * Makes blocking HTTP calls with HttpURLConnection. Form requests turn the response into a JSON
 * object, a JSON array or plain text; other calls save a download to a file through a temporary
 * copy or return it as bytes. Params gathers name/value pairs into one URL-encoded string, and
 * each request overload hands that string to the four-argument String version. One static flag
 * turns on tracing of URLs, codes and responses for every method. An IOException is logged and
 * becomes a null result, or a plain return for the file download.
 */
package aljx.android.util.network;

import aljx.java.util.debug.Tracer;
import aljx.java.util.stream.StreamReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequestHelper
{
	/**
	 * Static, so turning it on affects every caller in the process.
	 */
	private static final AtomicBoolean PRINT_LOG = new AtomicBoolean(false);

	public static class Params
	{
		private ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		public void add(final String aKey, final String aValue)
		{
			params.add(new BasicNameValuePair(aKey, aValue));
		}

		public void add(final String aKey, final Object aValue)
		{
			// String.valueOf turns a null Object into the text "null".
			params.add(new BasicNameValuePair(aKey, String.valueOf(aValue)));
		}

		public String getData()
		{
			// Pairs are joined with & and encoded as UTF-8, so a=1 and b="x y" give a=1&b=x+y.
			return URLEncodedUtils.format(params, "UTF-8");
		}
	}

	public static void setPrintLog(final boolean flag)
	{
		PRINT_LOG.set(flag);
	}

	public static Object request(final String aUrl, final Params aRequestParams)
	{
		// Defaults to POST with a form-encoded content type.
		return request(aUrl, "POST", "application/x-www-form-urlencoded", aRequestParams.getData());
	}

	public static Object request(final String aUrl, final String aRequestMethod, final Params aRequestParams)
	{
		return request(aUrl, aRequestMethod, "application/x-www-form-urlencoded", aRequestParams.getData());
	}

	public static Object request(final String aUrl, final String aRequestMethod, final String aContentType, final Params aRequestParams)
	{
		return request(aUrl, aRequestMethod, aContentType, aRequestParams.getData());
	}

	/**
	 * Returns a JSONObject, a JSONArray, the raw String or null, so callers must test the type.
	 */
	public static Object request(final String aUrl, final String aRequestMethod, final String aContentType, final String aData)
	{
		try
		{
			if (PRINT_LOG.get())
				Tracer.print("url = " + aUrl + "?" + aData + " method = " + aRequestMethod + " content type = " + aContentType);
			// GET carries the data as the query string; every other method writes it as the body.
			final boolean isGet = "GET".equals(aRequestMethod);
			final URL url = new URL(isGet ? aUrl + "?" + aData : aUrl);
			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(aRequestMethod);
			conn.setRequestProperty("Content-Type", aContentType);
			if (!isGet)
			{
				conn.setDoOutput(true);
				final OutputStream os = conn.getOutputStream();
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				os.write(aData.getBytes());
			}
			// getInputStream throws IOException for error status codes, so such responses end in
			// the catch block and return null.
			final BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
			final String returnedString = StreamReader.streamToString(in);
			if (PRINT_LOG.get())
				Tracer.print("url = " + aUrl + "?" + aData + " method = " + conn.getRequestMethod() + " content type = " + conn.getContentType() + " response = " + returnedString);
			// try JSON object, then JSON array, otherwise return the raw text
			try
			{
				return new JSONObject(returnedString);
			}
			catch (final JSONException e)
			{
				try
				{
					return new JSONArray(returnedString);
				}
				catch (final JSONException ee)
				{
				}
			}
			return returnedString;
		}
		catch (final IOException aException)
		{
			Tracer.e("url = " + aUrl, aException);
			return null;
		}
	}

	public static void saveToFileRequest(final String aUrl, final String aFileName)
	{
		try
		{
			if (PRINT_LOG.get())
				Tracer.print("filePath = " + aFileName + " url = " + aUrl);
			// Writing to name.tmp first means the target name appears only once the body has been
			// fully copied.
			final File tmpFile = new File(aFileName + ".tmp");
			if (tmpFile.exists())
				tmpFile.delete();
			tmpFile.createNewFile();
			URL url = new URL(aUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (PRINT_LOG.get())
				Tracer.print();
			// Counts followed redirects; the i <= 10 test allows up to 11, and a 12th 301 or 302
			// is read as the final response.
			int i = 0;
			while (true)
			{
				// HttpURLConnection follows same-protocol redirects itself by default, so 301 and
				// 302 reach this loop mainly when the protocol changes, such as from http to
				// https.
				final int code = connection.getResponseCode();
				if (PRINT_LOG.get())
					Tracer.print("filePath = " + aFileName + " code = " + code);
				if (((code == HttpURLConnection.HTTP_MOVED_TEMP) || (code == HttpURLConnection.HTTP_MOVED_PERM)) && (i <= 10))
				{
					i++;
					// A missing or relative Location makes new URL throw, and the outer catch logs
					// it.
					final String newUrl = connection.getHeaderField("Location");
					if (PRINT_LOG.get())
						Tracer.print("filePath = " + aFileName + " location = " + newUrl);
					url = new URL(newUrl);
					connection = (HttpURLConnection) url.openConnection();
				}
				else
				{
					final BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
					final FileOutputStream fos = new FileOutputStream(tmpFile);
					final byte[] buf = new byte[1024];
					int size = 0;
					try
					{
						// Copies 1024 bytes at a time until read returns -1 at the end of the
						// stream.
						while ((size = in.read(buf)) > 0)
							fos.write(buf, 0, size);
					}
					finally
					{
						// Closing in finally releases both streams even when a read or write
						// fails.
						fos.close();
						in.close();
					}
					if (PRINT_LOG.get())
						Tracer.print("url = " + aUrl + " file = " + aFileName + " size = " + tmpFile.length());
					tmpFile.renameTo(new File(aFileName));
					return;
				}
			}
		} catch (final IOException aException)
		{
			Tracer.e("url = " + aUrl, aException);
		}
	}

	public static byte[] dataRequest(final String aUrl)
	{
		try
		{
			if (PRINT_LOG.get())
				Tracer.print("urlString = " + aUrl);
			URL url = new URL(aUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Uses the same redirect limit as saveToFileRequest, so at most 11 redirects are
			// followed.
			int i = 0;
			while (true)
			{
				final int code = connection.getResponseCode();
				if (PRINT_LOG.get())
					Tracer.print("urlString = " + aUrl + " code = " + code);
				if (((code == HttpURLConnection.HTTP_MOVED_TEMP) || (code == HttpURLConnection.HTTP_MOVED_PERM)) && (i <= 10))
				{
					i++;
					final String newUrl = connection.getHeaderField("Location");
					if (PRINT_LOG.get())
						Tracer.print("urlString = " + aUrl + "  location = " + newUrl);
					url = new URL(newUrl);
					connection = (HttpURLConnection) url.openConnection();
				}
				else
				{
					final BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
					final byte[] data;
					try
					{
						// Reads the whole body into memory; the finally block closes the stream
						// whether or not this succeeds.
						data = StreamReader.streamToBytes(in);
					}
					finally
					{
						in.close();
					}
					if (PRINT_LOG.get())
						Tracer.print("url = " + aUrl + " size = " + data.length);
					return data;
				}
			}
		}
		catch (final IOException aException)
		{
			Tracer.e("url = " + aUrl, aException);
			// Failures, including error status codes and bad redirect locations, give null.
			return null;
		}
	}
}
