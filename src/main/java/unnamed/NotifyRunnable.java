package unnamed;

/**
 * Posted by CallbackForwarder; resumes the queue for the cancelled task's key.
 */
final class NotifyRunnable implements Runnable {
    final CallbackForwarder forwarder;

    NotifyRunnable(CallbackForwarder f) {
        forwarder = f;
    }

    @Override
    public final void run() {
        TaskQueue.processKey(forwarder.queue, forwarder.task.key);
    }
}
