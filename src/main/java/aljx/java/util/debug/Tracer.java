package aljx.java.util.debug;

/**
 * Writes trace lines through {@link Logger} under the tag "Tracer". print and printInfo name the
 * calling class and method before the message.
 */
public class Tracer {

    public static final String TAG = "Tracer";

    /**
     * @param depth 0 is getMethodName itself, 1 the method that calls it, and so on up the stack
     */
    public static String getMethodName(int depth) {
        return new Throwable().getStackTrace()[depth].getMethodName();
    }

    /** "Class.method()" of the frame at the given depth, 0 being place itself. */
    private static String place(int depth) {
        StackTraceElement element = new Throwable().getStackTrace()[depth];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName() + "()";
    }

    public static void print() {
        Logger.d(TAG, place(2));
    }

    public static void print(String msg) {
        Logger.d(TAG, place(2) + " " + msg);
    }

    public static void printInfo() {
        Logger.i(TAG, place(2));
    }

    public static void printInfo(String msg) {
        Logger.i(TAG, place(2) + " " + msg);
    }

    public static void i(String msg) {
        Logger.i(TAG, msg);
    }

    public static void w(String msg, Throwable tr) {
        Logger.w(TAG, msg, tr);
    }

    public static void e(String msg) {
        Logger.e(TAG, msg);
    }

    public static void e(Throwable tr) {
        Logger.e(TAG, String.valueOf(tr), tr);
    }

    public static void e(String msg, Throwable tr) {
        Logger.e(TAG, msg, tr);
    }
}
