package unnamed;

import android.os.Handler;
import android.os.Message;

final class NoopHandlerCallback implements Handler.Callback {
    final TaskQueue queue;

    NoopHandlerCallback(TaskQueue hostQueue) {
        queue = hostQueue;
    }

    /**
     * Returns false so every message falls through to the handler's own handling.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        return false;
    }
}
