package unnamed;

import android.os.Handler;
import android.os.Message;

final class NoOpHandlerCallback implements Handler.Callback {
    final KeystoneSessionManager manager;

    NoOpHandlerCallback(KeystoneSessionManager manager) {
        this.manager = manager;
    }

    /**
     * Returning false lets the Handler's own handleMessage see every message.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }
}
