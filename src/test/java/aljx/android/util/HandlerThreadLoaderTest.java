/*
 * Checks that HandlerThreadLoader runs queued work on one named background thread and hands each
 * result to the main looper. Results come back through main-looper callbacks that append to plain
 * lists, and runMainLooperUntil drives the Robolectric main looper until the expected entry
 * appears. One test covers Callable and AsyncTask tasks, a failing task and shutdown. The other
 * blocks the worker with a latch so that tasks stay queued while tags, or the whole queue, are
 * cleared.
 */
package aljx.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HandlerThreadLoaderTest {

    /**
     * Polls at most 500 times with 10 ms sleeps, about five seconds in all. Each round idles the
     * paused main looper so results posted from the worker get delivered, and the final assert
     * fails the test on timeout.
     */
    private static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a callback that appends the inherited data field to results and asserts that it runs
     * on the main looper.
     */
    private static <T> HandlerThreadLoader.DataRunnable<T> collectInto(List<Object> results) {
        return new HandlerThreadLoader.DataRunnable<T>() {
            @Override
            public void run() {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                results.add(data);
            }
        };
    }

    public static class Doubler extends AsyncTask<Integer, Void, Integer> {
        Thread backgroundThread;
        Thread postThread;
        Integer result;

        @Override
        protected Integer doInBackground(Integer... params) {
            backgroundThread = Thread.currentThread();
            // With params 5 and 6 this returns 5 * 2 + 2 = 12, which the test expects to arrive in
            // onPostExecute.
            return params[0] * 2 + params.length;
        }

        @Override
        protected void onPostExecute(Integer result) {
            postThread = Thread.currentThread();
            this.result = result;
        }
    }

    @Test
    public void callableResultsReachTheMainThread() throws Exception {
        HandlerThreadLoader loader = new HandlerThreadLoader("test");
        loader.initThread();
        List<Object> results = new ArrayList<>();
        AtomicReference<Thread> worker = new AtomicReference<>();
        loader.addTask(() -> {
            worker.set(Thread.currentThread());
            return "done";
        }, collectInto(results));
        runMainLooperUntil(() -> !results.isEmpty());
        assertEquals(Arrays.asList("done"), results);
        // The worker thread name is expected to wrap the loader name given to the constructor.
        assertTrue(worker.get().getName().startsWith("HandlerThread["));
        assertTrue(worker.get().getName().endsWith("]test"));

        Doubler doubler = new Doubler();
        loader.addTask(doubler, 5, 6);
        runMainLooperUntil(() -> doubler.result != null);
        assertEquals(Integer.valueOf(12), doubler.result);
        // The AsyncTask body must run on the same worker thread as the earlier Callable, and its
        // post step on the main thread.
        assertSame(worker.get(), doubler.backgroundThread);
        assertSame(Looper.getMainLooper().getThread(), doubler.postThread);

        // A task that throws yields no callback, and the next task must still run, so results end
        // with only done and after.
        loader.addTask(() -> {
            throw new java.io.IOException("broken task");
        }, collectInto(results));
        loader.addTask(() -> "after", collectInto(results));
        runMainLooperUntil(() -> results.contains("after"));
        assertEquals(Arrays.asList("done", "after"), results);

        assertThrows(IllegalArgumentException.class, () -> loader.addTask(null));
        loader.quit();
        // quit should let the worker end; join waits up to two seconds before the liveness check.
        worker.get().join(2000);
        assertFalse(worker.get().isAlive());
    }

    @Test
    public void clearedTasksNeverCallBack() throws Exception {
        HandlerThreadLoader loader = new HandlerThreadLoader();
        loader.initThread();
        List<Object> results = new ArrayList<>();
        CountDownLatch gate = new CountDownLatch(1);
        // Blocks the worker on the latch so the tagged tasks below are still queued when
        // clearTasks runs. The five-second timeout keeps a failing test from hanging.
        loader.addTask(() -> gate.await(5, TimeUnit.SECONDS));
        loader.addTask("a", () -> "a1", collectInto(results));
        loader.addTask("b", () -> "b1", collectInto(results));
        loader.addTask("a", () -> "a2", collectInto(results));
        // Removes both tasks tagged a and leaves b queued; the task tagged c, added afterwards,
        // must still run.
        loader.clearTasks("a");
        gate.countDown();
        runMainLooperUntil(() -> results.contains("b1"));
        loader.addTask("c", () -> "c1", collectInto(results));
        runMainLooperUntil(() -> results.contains("c1"));
        assertEquals(Arrays.asList("b1", "c1"), results);

        CountDownLatch gate2 = new CountDownLatch(1);
        loader.addTask(() -> gate2.await(5, TimeUnit.SECONDS));
        loader.addTask("d", () -> "d1", collectInto(results));
        // Drops d before the gate opens; a task added after clearing must still be delivered.
        loader.clearAllTasks();
        gate2.countDown();
        loader.addTask(() -> "last", collectInto(results));
        runMainLooperUntil(() -> results.contains("last"));
        assertEquals(Arrays.asList("b1", "c1", "last"), results);
        loader.quit();
    }
}
