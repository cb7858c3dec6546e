package aljx.android.util.log;

/**
 * Output formats of logcat, with the value that its "-v" option takes.
 */
public enum LogOutputFormat {
    THREADTIME("threadtime");

    private final String mOutputFormat;

    LogOutputFormat(String outputFormat) {
        mOutputFormat = outputFormat;
    }

    public String getOutputFormat() {
        return mOutputFormat;
    }
}
