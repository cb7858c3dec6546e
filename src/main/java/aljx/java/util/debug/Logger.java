/*
 * Routes static log calls to one shared LogImplementation held in a static field. While no
 * implementation is set, or after null is set, every call returns without doing anything. Any
 * thread may swap the implementation at any time.
 */
package aljx.java.util.debug;

/**
 * Holds the log implementation in use. Nothing is logged until an application hands one in, e.g.
 * {@code Logger.setImplementation(new AndroidLogger())}.
 */
public class Logger {

    public interface LogImplementation {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void w(String tag, String msg, Throwable tr);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable tr);
    }

    /**
     * volatile makes an implementation set on one thread visible to logging calls made on any
     * other.
     */
    private static volatile LogImplementation sImplementation;

    /**
     * Passing null turns logging off again.
     */
    public static void setImplementation(LogImplementation implementation) {
        sImplementation = implementation;
    }

    public static void d(String tag, String msg) {
        // The field is read once into a local. A concurrent setImplementation(null) between the
        // check and the call therefore cannot cause a NullPointerException; the call goes to the
        // implementation that was read.
        LogImplementation impl = sImplementation;
        if (impl != null) impl.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogImplementation impl = sImplementation;
        if (impl != null) impl.i(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        LogImplementation impl = sImplementation;
        if (impl != null) impl.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        LogImplementation impl = sImplementation;
        if (impl != null) impl.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        LogImplementation impl = sImplementation;
        if (impl != null) impl.e(tag, msg, tr);
    }
}
