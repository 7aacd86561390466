/*
 * Posted by RegisterAssetRelay.Error, this task hands the stored exception to the relay's wrapped
 * callback. Anything that callback throws is printed and swallowed, so it never escapes run on the
 * handler's thread.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;

final class RegisterAssetErrorTask implements Runnable {
    final RegisterAssetRelay relay;
    final KeystoneException exception;

    RegisterAssetErrorTask(RegisterAssetRelay relay, KeystoneException exception) {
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
