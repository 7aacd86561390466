/*
 * Run through the SDK dispatcher for a failed action. It marks the KeystoneTask canceled, then
 * passes the error to the ActionTask's callback and prints anything that callback throws.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;

final class ErrorDispatcher implements Runnable {
    final ActionCallback owner;
    final KeystoneException error;

    ErrorDispatcher(ActionCallback actionCallback, KeystoneException error) {
        owner = actionCallback;
        this.error = error;
    }

    @Override
    public final void run() {
        owner.task.markCanceled();
        try {
            owner.owner.callback.Error(error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
