/*
 * Tells whether the caller runs on the thread that owns the main Looper by comparing thread ids;
 * one method throws on a mismatch, the other returns the result.
 */
package aljx.android.util.thread;

import android.os.Looper;

public class ThreadUtils {

    /**
     * 如果当前线程非主线程，则抛异常
     */
    public static void checkIsMainThread() {
        long mainTid = Looper.getMainLooper().getThread().getId();
        long tid = Thread.currentThread().getId();
        if (tid != mainTid) {
            // The message records the process id and both thread ids.
            throw new RuntimeException("Try to perform main thread action from wrong thread."
                + " pid = " + android.os.Process.myPid() + "current tid = " + tid + " main tid = " + mainTid);
        }
    }

    /**
     * 判断当前是否为主线程
     *
     * @return 如果是则返回true，否则返回false
     */

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }
}
