package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The two threads the SDK works on: the main thread, reached by posting to its looper, and one
 * background worker that runs its tasks one after another in the order they were added.
 */
public class ThreadUtils {

    private static WorkerThreadRunner worker = null;

    /**
     * Posts the runnable to the main looper; it runs there later, also when called from the main
     * thread.
     */
    public static void runOnMainThread(MainThreadRunnable runnable) {
        // A new Handler each call; the runnable always runs later, never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * @return the worker thread, started on first use.
     */
    public static synchronized WorkerThreadRunner getWorker() {
        // Synchronized, so at most one worker is ever started.
        if (worker == null) {
            worker = new WorkerThreadRunner();
            worker.start();
        }
        return worker;
    }

    /**
     * Work meant for the main thread.
     */
    public abstract static class MainThreadRunnable implements Runnable {
    }

    /**
     * A worker task with an id: while it waits in the queue, a newer task with the same id takes
     * its place, so only the latest request of a kind is run.
     */
    public abstract static class ReplaceThreadRunnable implements Runnable {
        private final String id;

        public ReplaceThreadRunnable(String id) {
            this.id = id;
        }
    }

    /**
     * The background thread: takes queued tasks first in, first out and runs them one at a time.
     */
    public static class WorkerThreadRunner extends Thread {
        private final ArrayList<ReplaceThreadRunnable> queue = new ArrayList<>();

        WorkerThreadRunner() {
            super("PESDK worker");
            // A daemon, so the idle worker doesn't keep the process alive.
            setDaemon(true);
        }

        /**
         * Queues the task at the end. A task with the same id that is still queued is dropped; one
         * already running is not touched.
         */
        public void addTask(ReplaceThreadRunnable task) {
            synchronized (queue) {
                Iterator<ReplaceThreadRunnable> iterator = queue.iterator();
                while (iterator.hasNext()) {
                    // Ids are compared with equals, and every queued task with the same id is
                    // dropped.
                    if (iterator.next().id.equals(task.id)) {
                        iterator.remove();
                    }
                }
                queue.add(task);
                // Wakes the worker if it waits on an empty queue.
                queue.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                ReplaceThreadRunnable task;
                synchronized (queue) {
                    // Waits in a loop, because a wakeup doesn't guarantee a task.
                    while (queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            // An interrupt while waiting ends the worker thread.
                            return;
                        }
                    }
                    task = queue.remove(0);
                }
                // Runs outside the lock, so addTask never blocks while a task runs.
                task.run();
            }
        }
    }
}
