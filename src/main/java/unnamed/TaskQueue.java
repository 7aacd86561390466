/*
 * Holds a per-key list of tasks and a set of ready keys in one shared instance. For a key,
 * processKey runs the next task when the key is ready and otherwise cancels the key's pending
 * tasks. The fields are accessed without locks. postCancelAll and postSetReady route work through
 * handler, which the constructor does not set, so it must be assigned before they are called.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TaskQueue {
    private final static String TAG = "Z";
    private final Context appContext;
    public Handler.Callback callback;
    public Set<String> readyKeys;
    public Handler handler;
    public LooperThreadHolder dispatcher;
    Map<String, List<KeystoneTask>> pending;
    private static TaskQueue instance;

    private TaskQueue(Context context) {
        pending = new HashMap<>();
        readyKeys = new HashSet<>();
        appContext = context.getApplicationContext();
        callback = new TaskQueueHandlerCallback(this);
    }

    public static synchronized TaskQueue getInstance(Context context) {
        if (instance == null) {
            instance = new TaskQueue(context);
        }
        return instance;
    }

    // runs the next task for a ready key, otherwise cancels the key's pending tasks
    static void processKey(TaskQueue queue, String key) {
        if (queue.readyKeys.contains(key)) {
            queue.runNext(key);
            return;
        }
        queue.cancelAll(key);
    }

    final void runNext(String key) {
        List<KeystoneTask> tasks = pending.get(key);
        if (tasks == null) return;

        // Canceled tasks at the head are discarded. Only the head of the list is started, and only
        // if it is not already running.
        while (!tasks.isEmpty()) {
            if (!tasks.get(0).canceled) break;
            tasks.remove(0);
        }
        if (tasks.isEmpty()) return;
        KeystoneTask task = tasks.get(0);
        if (task.running) return;

        try {
            task.run();
        } catch (Exception e) {
            e.printStackTrace();
            // A task whose run throws is marked canceled, so the next runNext discards it.
            task.markCanceled();
        }
    }

    final void cancelAll(String key) {
        List<KeystoneTask> tasks = pending.get(key);
        if (tasks == null) return;

        for (Iterator<KeystoneTask> i = tasks.iterator(); i.hasNext(); ) {
            KeystoneTask task = i.next();

            if (!task.canceled) {
                // Cancellation stops at the first running task, which stays in the list along with
                // every task behind it. Tasks before it are canceled if needed and removed.
                if (task.running) break;
                try {
                    task.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                    task.markCanceled();
                }
            }
            i.remove();
        }
    }

    public final void postCancelAll(String key) {
        handler.post(new ClearRunnable(this, key));
    }

    public final void postSetReady(String key, boolean ready) {
        handler.post(new SubscriptionUpdater(this, ready, key));
    }
}
