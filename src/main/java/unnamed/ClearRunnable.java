package unnamed;

/**
 * Cancels the queue's operations for a certain {@code key}.
 */
final class ClearRunnable implements Runnable {
    final TaskQueue queue;
    final String key;

    ClearRunnable(TaskQueue hostQueue, String assetId) {
        queue = hostQueue;
        key = assetId;
    }

    /**
     * Wraps cancelAll so clearing a key can run as a Runnable.
     */
    @Override
    public final void run() {
        queue.cancelAll(key);
    }
}
