/*
 * Copies the device's logcat output, in threadtime format, into a log file through LogSaveHelper
 * on one background thread. Callers move the mode from IDLE to INIT with startInit, then from INIT
 * to RUNNED with start. Start stores the package filter, turns saving on, records the start time
 * and launches the reader thread when none is alive. Stop turns saving off and returns to IDLE
 * without ending the thread. The thread and these methods share atomic flags, and the thread
 * clears its own reference when logcat ends or fails.
 */
package aljx.android.util.log;

import aljx.java.util.debug.Tracer;
import aljx.java.util.file.LogSaveHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class LogcatHelper implements ILogcat
{
	private static final long CAT_DELAY = 1000L;

	private static class SingletonHolder
	{
		public static final LogcatHelper HOLDER_INSTANCE = new LogcatHelper();
	}

	public static LogcatHelper getInstance()
	{
		return SingletonHolder.HOLDER_INSTANCE;
	}

	private static final String[] PROG_ARRAY = new String[] {"logcat", "-v", LogOutputFormat.THREADTIME.getOutputFormat()};

	/**
	 * Cleared by the runnable's finally block, so start launches a new reader only after the
	 * previous one has exited.
	 */
	private Thread mLogCheckThread;
	private final AtomicBoolean saveSystemLog = new AtomicBoolean(false);
	private final AtomicReference<Mode> mMode = new AtomicReference<Mode>(Mode.IDLE);
	private final AtomicLong mStartTime = new AtomicLong(0L);
	private final AtomicBoolean prepareNewLogFile = new AtomicBoolean(false);
	private final AtomicReference<String> packageFilter = new AtomicReference<String>();

	private final Runnable logcatRunnable = new Runnable()
	{
		private final byte[] buf = new byte[10 * 1024];
		private InputStream mLogInputStream = null;
		private Process logcatProc;

		@Override
		public void run()
		{
			try
			{
				final String pkg = packageFilter.get();
				if (pkg != null)
				{
					// Adds the filter spec pkg:V, which gives that tag verbose priority.
					final String[] customProcArray = new String[] {"logcat", "-v", LogOutputFormat.THREADTIME.getOutputFormat(), pkg + ":V"};
					logcatProc = Runtime.getRuntime().exec(customProcArray);
				}
				else
					logcatProc = Runtime.getRuntime().exec(PROG_ARRAY);
				mLogInputStream = logcatProc.getInputStream();
				while (true)
				{
					// copy at most about one buffer of logcat output per pass, then pause
					int totalReadLeft = buf.length;
					// Each stream check also passes on a pending new-file request and clears it in
					// the same step.
					while (saveSystemLog.get() && LogSaveHelper.getLogFileStream(prepareNewLogFile.getAndSet(false)) != null)
					{
						final int numRead = mLogInputStream.read(buf);
						if (numRead >= 0)
							LogSaveHelper.write(buf, 0, numRead);
						else
							return;
						// At end of stream the logcat process has ended, so the thread returns and
						// the finally block clears it; numRead is never negative here.
						totalReadLeft -= numRead;
						// With the 10240-byte buffer, reads of 4000, 4000 and 4000 leave -1760, so
						// the pass ends without sleeping and the next pass starts at once.
						if (totalReadLeft < 0)
							break;
					}
					// Sleeps only when copying stopped because saving is off or no log file stream
					// is available.
					if (!(totalReadLeft < 0))
					{
						try
						{
							Thread.sleep(CAT_DELAY);
						}
						catch (final InterruptedException exception)
						{
							Tracer.e(exception);
						}
					}
				}
			}
			catch (final Exception exception)
			{
				Tracer.e("error reading log", exception);
			}
			finally
			{
				if (logcatProc != null)
				{
					logcatProc.destroy();
					logcatProc = null;
				}
				if (mLogInputStream != null)
				{
					try
					{
						mLogInputStream.close();
						mLogInputStream = null;
					}
					catch (final IOException exception)
					{
						mLogInputStream = null;
						Tracer.e("error closing input stream", exception);
					}
				}
				LogSaveHelper.closeLogFileStream();
				mLogCheckThread = null;
			}
		}
	};

	public static enum Mode
	{
		IDLE, INIT, RUNNED,
	}

	@Override
	public void startInit()
	{
		// The atomic check-and-set lets only one concurrent caller move the mode from IDLE to
		// INIT.
		if (mMode.compareAndSet(Mode.IDLE, Mode.INIT))
			return;
		throw new IllegalStateException("Cannot start init from " + mMode.get() + " mode. Init available only in " + Mode.IDLE + " mode");
	}

	@Override
	public void setSettings(File aLogFileDir, String aLogFileName, String aOldLogFileName)
	{
		// Passes 8 MiB (8388608 bytes) as the size argument.
		LogSaveHelper.setSettings(aLogFileDir, aLogFileName, aOldLogFileName, 8 * 1024 * 1024L);
	}

	@Override
	public void prepareNewLogFile()
	{
		prepareNewLogFile.set(true);
	}

	@Override
	public void start(String aPackageFilter)
	{
		if (mMode.compareAndSet(Mode.INIT, Mode.RUNNED) == false)
			throw new IllegalStateException("Cannot start from " + mMode.get() + " mode. Start available only in " + Mode.INIT + " mode");
		// The filter is read only when the thread launches logcat, so a thread still alive from an
		// earlier run keeps its old filter.
		packageFilter.set(aPackageFilter);
		saveSystemLog.set(true);
		mStartTime.set(System.currentTimeMillis());
		if (mLogCheckThread == null)
		{
			mLogCheckThread = new Thread(logcatRunnable);
			// Priority 3 is below Thread.NORM_PRIORITY, which is 5.
			mLogCheckThread.setPriority(3);
			mLogCheckThread.start();
		}
	}

	@Override
	public void stop()
	{
		// Does not interrupt the reader, which stops copying but keeps sleeping between checks.
		saveSystemLog.set(false);
		mMode.set(Mode.IDLE);
	}

	@Override
	public Mode getMode()
	{
		return mMode.get();
	}

	@Override
	public long getStartTime()
	{
		if (mMode.get() == Mode.RUNNED)
			return mStartTime.get();
		return 0L;
	}
}
