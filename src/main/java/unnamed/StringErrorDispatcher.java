/*
 * Calls the adapter's wrapped callback with the error when the SDK dispatcher runs it, printing
 * rather than rethrowing anything the callback throws.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;

final class StringErrorDispatcher implements Runnable {
    final StringCallbackAdapter owner;
    final KeystoneException error;

    StringErrorDispatcher(StringCallbackAdapter stringCallbackAdapter, KeystoneException error) {
        owner = stringCallbackAdapter;
        this.error = error;
    }

    @Override
    public final void run() {
        try {
            owner.callback.Error(error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
