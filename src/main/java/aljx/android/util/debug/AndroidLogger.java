/*
 * Sends Logger messages to android.util.Log at the matching priority. It splits long text so that
 * no single Log call gets more than 4000 characters, and marks the start and end of a message that
 * needed more than one piece.
 */
package aljx.android.util.debug;

import aljx.java.util.debug.Dumper;
import aljx.java.util.debug.Logger;

import android.util.Log;

public class AndroidLogger implements Logger.LogImplementation {

    /**
     * Chooses which android.util.Log method log() calls for a message.
     */
    private enum LogLevel { V, D, I, W, E }

    private static final int LOG_CHUNK_SIZE = 4000;

    /**
     * msg must be non-null, because its length is read before anything is logged.
     */
    private void safeLog(LogLevel level, String tag, String msg) {
        // Ceiling division. 9000 characters give 2 + 1 = 3 chunks (0–4000, 4000–8000, 8000–9000),
        // wrapped in start and end markers. Exactly 4000 gives 1 chunk with no markers. An empty
        // message gives 0 and logs nothing at all.
        int msgLines = msg.length() / LOG_CHUNK_SIZE + ( (msg.length() % LOG_CHUNK_SIZE == 0) ? 0 : 1);
        if (msgLines > 1) {
            log(level, tag, "=====start=====(size = " + msg.length() + " lines = " + msgLines + ")\n");
        }
        for (int i = 0, len = msg.length(); i<len; i+=LOG_CHUNK_SIZE ) {
            int end = Math.min(len, i+LOG_CHUNK_SIZE);
            log(level, tag, msg.substring(i, end));
        }
        if (msgLines > 1) {
            log(level, tag, "=====end=====");
        }
    }

    private void log(LogLevel level, String tag, String msg) {
        switch (level) {
            case V:
                Log.v(tag, msg);
                break;
            case D:
                Log.d(tag, msg);
                break;
            case I:
                Log.i(tag, msg);
                break;
            case W:
                Log.w(tag, msg);
                break;
            case E:
                Log.e(tag, msg);
                break;
        }
    }

    @Override
    public void v(String tag, String msg) {
        safeLog(LogLevel.V, tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        safeLog(LogLevel.D, tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        safeLog(LogLevel.I, tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        safeLog(LogLevel.W, tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        // Dumper.dump turns the throwable into text, which is appended after a newline, so it is
        // chunked together with the message instead of being passed to Log's throwable overload.
        safeLog(LogLevel.W, tag, msg + '\n' + Dumper.dump(tr));
    }

    @Override
    public void e(String tag, String msg) {
        safeLog(LogLevel.E, tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        safeLog(LogLevel.E, tag, msg + '\n' + Dumper.dump(tr));
    }

}
