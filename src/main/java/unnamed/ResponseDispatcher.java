/*
 * Delivers an action reply to the ActionTask's callback. A reply shorter than five bytes is
 * reported as an error. Otherwise the first two bytes are dropped and the rest is passed on.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;

final class ResponseDispatcher implements Runnable {
    final ActionCallback owner;
    final byte[] data;

    ResponseDispatcher(ActionCallback actionCallback, byte[] reply) {
        owner = actionCallback;
        data = reply;
    }

    @Override
    public final void run() {
        if (data.length < 5) {
            owner.owner.callback.Error(new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to perform action!"));
            return;
        }
        // A 7-byte reply yields the 5 bytes from index 2. The task is marked canceled only on this
        // path, not for short replies.
        byte[] body = new byte[(data.length - 2)];
        System.arraycopy(data, 2, body, 0, body.length);
        owner.task.markCanceled();
        try {
            owner.owner.callback.Success(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
