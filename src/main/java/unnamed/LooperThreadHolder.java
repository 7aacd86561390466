/*
 * Lazily starts one background thread that runs an Android Looper and builds Handlers on it, so
 * all handlers from one holder share that thread. postOrRun runs an action inline when the caller
 * is already on that thread and posts it otherwise.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class LooperThreadHolder {
    private LooperThread thread = null;

    /**
     * The first call starts the thread, and start blocks until the thread's Looper exists, so the
     * looper returned is never null.
     */
    private synchronized Looper getLooper() {
        if (null == thread) {
            thread = new LooperThread();
            thread.start();
        }

        return thread.getLooper();
    }

    /**
     * Returns false until the thread exists, so early callers of postOrRun always post.
     */
    private synchronized boolean isLooperThread() {
        return Thread.currentThread() == thread;
    }

    /**
     * Create a new handler from a thread with a running {@link android.os.Looper}.
     */
    public final Handler createHandler(Handler.Callback callback) {
        final Looper looper = this.getLooper();
        return new Handler(looper, callback);
    }

    public final void postOrRun(Handler handler, Runnable action) {
        if (isLooperThread()) action.run();
        else handler.post(action);
    }

    /**
     * Always posts the action to the handler, also when already on the looper thread, so it runs
     * after the caller returns.
     */
    public final void post(Handler handler, Runnable action) {
        handler.post(action);
    }

    final class LooperThread extends Thread {
        private Looper looper = null;
        private Object lock = new Object();

        public final synchronized Looper getLooper() {
            return looper;
        }

        @Override
        public final void run() {
            Looper.prepare();

            // Setting the looper and notifying under lock pairs with the wait in start.
            synchronized (lock) {
                looper = Looper.myLooper();
                lock.notify();
            }

            Looper.loop();
        }

        @Override
        public final synchronized void start() {
            super.start();

            synchronized (lock) {
                // The null check before waiting covers a run that set the looper first; an
                // interrupt is only printed, and the wait resumes.
                while (null == looper) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
