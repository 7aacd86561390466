/*
 * Handler.Callback that handles no message itself; returning false lets the Handler pass each
 * message on to its own handleMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class SessionManagerHandlerCallback implements Handler.Callback {
    final KeystoneSessionManager manager;

    SessionManagerHandlerCallback(KeystoneSessionManager manager) {
        this.manager = manager;
    }

    public boolean handleMessage(Message msg) {
        return false;
    }
}
