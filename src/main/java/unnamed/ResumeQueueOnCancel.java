package unnamed;

/**
 * Resumes the queue's operations for the task's key
 * when the task notifies this listener.
 */
public final class ResumeQueueOnCancel implements KeystoneTask.CancelListener {
    /**
     * The task is kept so the posted runnable can find its key.
     */
    final TaskQueue queue;
    final KeystoneTask task;

    public ResumeQueueOnCancel(TaskQueue host, KeystoneTask task) {
        queue = host;
        this.task = task;
    }

    @Override
    public final void onCancel() {
        // continue on the queue's handler
        queue.handler.post(new ResumeQueueRunnable(this));
    }
}
