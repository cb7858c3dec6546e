package aljx.android.util;

import aljx.java.util.debug.Tracer;
import aljx.java.util.reflection.ReflectionUtils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Util class that allow call time-consuming tasks in background and process results in the UI-thread.
 * For use it, your threads should implements {@link Callable} interface or {@link AsyncTask} class.<br/>
 * You can use identifier for groups of task, and remove this tasks specifying id.<br/>
 *
 * If your application view has been destroyed, you can cancel all queued tasks by {@link #clearAllTasks()} method.<br/>
 * You also can use {@link #clearTasks(Object)} method for
 * remove all queued tasks and pending callbacks with specified id.
 * For clear all tasks you can use {@link #clearAllTasks()}, if you use identifiers for tasks,
 * this method also releases links to the identifiers,
 * allows garbage collector remove it.<br/>
 * Removing queued tasks doesn't stop the thread for task execution.
 * You can use this method in {@code onDestroy()} method of your View.<br/>
 * For stop execution thread this class is provide {@link #quit()} and {@link #interrupt()} methods.<br/>
 * {@code initThread()} method must be invoked before adding tasks or calling quit.<br/>
 * You can name your threads, for it add description to the constructor.
 */
public class HandlerThreadLoader {

    // Thread
    private static AtomicInteger mThreadNumber = new AtomicInteger(0);
    private final String description;
    private HandlerThread mHandlerThread;
    private Looper mServiceLooper;
    private Handler mBackgroundHandler;
    private final Handler mUiHandler = new UiHandler(Looper.getMainLooper());

    private final ArrayList codeObjectsList = new ArrayList();

    public HandlerThreadLoader() {
        this("");
    }

    public HandlerThreadLoader(String description) {
        this.description = description;
    }

    public void initThread() {
        mHandlerThread = new HandlerThread(
                "HandlerThread[" + mThreadNumber.incrementAndGet() + "]" + description);
        mHandlerThread.start();

        mServiceLooper = mHandlerThread.getLooper();
        mBackgroundHandler = new BackgroundHandler(mServiceLooper);

        resetIdList();
    }

    /**
     * Maps an id to its index in codeObjectsList; the index becomes Message.what. The lookup uses
     * equals, so equal ids share one code. Index 0 holds the Integer 0 placed by resetIdList, so
     * the untagged overloads, which pass 0, always get code 0.
     */
    private synchronized int getIdCode(Object id) {
        int code = codeObjectsList.indexOf(id);
        if (code == -1) {
            codeObjectsList.add(id);
            // The index is looked up again rather than taken from the list size. The result is the
            // same unless an equal object already sat earlier in the list.
            code = codeObjectsList.indexOf(id);
        }
        return code;
    }


    /**
     * Slot 0 is reserved for the default id 0. Clearing the list drops references to old ids, so
     * they can be garbage collected.
     */
    private synchronized void resetIdList() {
        codeObjectsList.clear();
        codeObjectsList.add(0);
    }

    private final class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ((Runnable) msg.obj).run();
        }
    }

    private final class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message holds a two-element array: the task at index 0 and the callback,
            // possibly null, at index 1, as built by addTask.
            Object[] obj = (Object[]) msg.obj;

            Object result;

            // Выполняем задачу
            try {
                result = ((Callable) obj[0]).call();
            } catch (Exception e) {
                // A failing task is logged and its callback is not posted; the looper thread
                // goes on with the next queued task.
                Tracer.e(e);
                return;
            }

            // Колбэк для отображения результата выполнения
            final DataRunnable<Object> callback = (DataRunnable<Object>) obj[1];
            // Если колбэк установлен то посылаем сообщение для его выпонения в UI
            if (null != callback) {
                // Передаем результат выполнения задачи в колбэк
                callback.data = result;

                Message callbackMessage = mUiHandler.obtainMessage();
                // The callback keeps the task's id code. This lets clearTasks and clearAllTasks
                // remove callbacks that are still pending on the UI thread.
                callbackMessage.what = msg.what;
                callbackMessage.obj = callback;
                // Добавим сообщение для выполнения заданного действия по колбэку
                mUiHandler.sendMessage(callbackMessage);
            }
        }
    }

    /**
     * Add task in queue.
     */
    public <T> void addTask(Callable<T> task) {
        addTask(0, task, null);
    }

    /**
     * Add task and callback to queue.
     */
    public <T> void addTask(Callable<T> task, DataRunnable<T> callback) {
        addTask(0, task, callback);
    }

    /**
     * Add task with specified id
     */
    public <T> void addTask(Object id, Callable<T> task) {
        addTask(id, task, null);
    }

    /**
     * Add task with id and callback.
     */
    public <T> void addTask(Object id, Callable<T> task, DataRunnable<T> callback) {
        if (task == null)
            throw new IllegalArgumentException();

        // mBackgroundHandler exists only after initThread, so any addTask called before it throws
        // a NullPointerException.
        Message msg = mBackgroundHandler.obtainMessage();
        msg.what = getIdCode(id);
        msg.obj = new Object[]{task, callback};

        mBackgroundHandler.sendMessage(msg);
    }

    /**
     * Add AsyncTask with doInBackground() args.
     * This is short version of {@link AsyncTask#execute(Object[])}
     *
     * @param asyncTask task
     */
    public <Params, T> void addTask(
            final AsyncTask<Params, ?, T> asyncTask, final Params... params) {
        addTask(0, asyncTask, params);
    }

    /**
     * Add AsyncTask with doInBackground() args.
     * This is short version of {@link AsyncTask#execute(Object[])}
     *
     * @param asyncTask task
     */
    public <Params, T> void addTask(
            Object id, final AsyncTask<Params, ?, T> asyncTask, final Params... params) {
        if (asyncTask == null)
            throw new IllegalArgumentException();

        Callable<T> task = new Callable<T>() {
            @Override
            public T call() throws Exception {
                // doInBackground and onPostExecute are invoked by reflection on the given
                // instance. AsyncTask's own execution state, onPreExecute and progress updates are
                // not involved.
                return (T) ReflectionUtils.callMethodVarArgs(asyncTask.getClass(), asyncTask,
                        "doInBackground", new Object[0], (Object[]) params);
            }
        };

        DataRunnable<T> callback = new DataRunnable<T>() {
            @Override
            public void run() {

                ReflectionUtils.callMethod(asyncTask, "onPostExecute", new Object[]{data});
            }
        };

        Message msg = mBackgroundHandler.obtainMessage();
        msg.what = getIdCode(id);
        msg.obj = new Object[]{task, callback};

        mBackgroundHandler.sendMessage(msg);
    }

    /**
     * Looking up an id that was never added registers it before the removal runs. This has no
     * effect on any queued message.
     */
    public synchronized void clearTasks(Object id) {
        int code = getIdCode(id);

        mBackgroundHandler.removeMessages(code);
        mUiHandler.removeMessages(code);

        // Keep the slot so the codes of other ids stay unchanged
        codeObjectsList.set(code, new Object());
    }

    /**
     * Remove all queued tasks and pending callbacks.
     * Should be invoke in {@code onDestroy()} of your activity or fragment
     * if it is contains task with {@code onCallback}
     */
    public void clearAllTasks() {
        mBackgroundHandler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);

        resetIdList();
    }

    /**
     * Stops service thread. To reuse it, should invoke initThread() method once more.
     */
    public void quit() {
        // Only the looper is stopped, and messages still queued are discarded. The handler fields
        // keep pointing at the dead looper until initThread runs again.
        mServiceLooper.quit();

        resetIdList();
    }

    /**
     * Interrupt service thread.
     */
    public void interrupt() {
        mHandlerThread.interrupt();
    }

    /**
     * The data field is set on the background thread before the runnable is posted to the UI
     * thread, and run reads it there.
     */
    public static abstract class DataRunnable<T> implements Runnable {
        public T data;
    }

}
