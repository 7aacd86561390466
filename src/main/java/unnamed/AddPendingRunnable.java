package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a task to the pending list of its key,
 * then starts the next operation for that key.
 */
public final class AddPendingRunnable implements Runnable {
    final TaskQueue queue;
    final KeystoneTask task;

    public AddPendingRunnable(TaskQueue host, KeystoneTask t) {
        queue = host;
        task = t;
    }

    @Override
    public final void run() {
        // A key seen for the first time gets a new list. Tasks are appended, so they stay in
        // arrival order.
        List<KeystoneTask> pendingTasks = queue.pending.get(task.key);
        if (null == pendingTasks) {
            pendingTasks = new ArrayList<>();
        }
        pendingTasks.add(task);

        queue.pending.put(task.key, pendingTasks);
        TaskQueue.processKey(queue, task.key);
    }
}
