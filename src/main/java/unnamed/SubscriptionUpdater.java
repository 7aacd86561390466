package unnamed;

/**
 * Adds a key to or removes it from the queue's ready set,
 * then moves on to the key's next operation.
 */
final class SubscriptionUpdater implements Runnable {
    final TaskQueue queue;
    final boolean subscribe;
    final String key;

    SubscriptionUpdater(TaskQueue hostQueue, boolean isSubscribing, String assetId) {
        queue = hostQueue;
        subscribe = isSubscribing;
        key = assetId;
    }

    /**
     * The ready set is updated before processKey, so the next step sees the key's new
     * subscription state.
     */
    @Override
    public final void run() {
        if (subscribe) {
            queue.readyKeys.add(key);
        } else {
            queue.readyKeys.remove(key);
        }
        TaskQueue.processKey(queue, key);
    }
}
