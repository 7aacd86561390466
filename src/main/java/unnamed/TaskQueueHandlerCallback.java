/*
 * Declines every message by returning false, so the Handler falls back to its own handleMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class TaskQueueHandlerCallback implements Handler.Callback {
    final TaskQueue queue;

    TaskQueueHandlerCallback(TaskQueue hostQueue) {
        queue = hostQueue;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        return false;
    }
}
