/*
 * Declares the controls for logcat capture: mode changes, log file settings, a new-file request
 * and the start time.
 */
package aljx.android.util.log;

import java.io.File;

public interface ILogcat
{
	void startInit();

	void setSettings(File aLogFileDir, String aLogFileName, String aOldLogFileName);

	void prepareNewLogFile();

	void start(String aPackageFilter);

	void stop();

	LogcatHelper.Mode getMode();

	long getStartTime();
}
