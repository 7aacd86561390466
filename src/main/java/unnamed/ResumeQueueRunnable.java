package unnamed;

/**
 * Posted by ResumeQueueOnCancel; resumes the queue for the cancelled task's key.
 */
final class ResumeQueueRunnable implements Runnable {
    final ResumeQueueOnCancel listener;

    ResumeQueueRunnable(ResumeQueueOnCancel f) {
        listener = f;
    }

    @Override
    public final void run() {
        TaskQueue.processKey(listener.queue, listener.task.key);
    }
}
