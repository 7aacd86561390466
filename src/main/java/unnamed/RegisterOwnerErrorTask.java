/*
 * Posted by RegisterOwnerRelay.Error, this task hands the stored exception to the relay's wrapped
 * callback. Anything that callback throws is printed and swallowed, so it never escapes run on the
 * handler's thread.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;

final class RegisterOwnerErrorTask implements Runnable {
    final RegisterOwnerRelay relay;
    final KeystoneException exception;

    RegisterOwnerErrorTask(RegisterOwnerRelay relay, KeystoneException exception) {
        super();
        this.relay = relay;
        this.exception = exception;
    }

    @Override
    public final void run() {
        try {
            this.relay.callback.Error(this.exception);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
