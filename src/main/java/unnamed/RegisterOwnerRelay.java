/*
 * Wraps a callback so that its results are not delivered on the calling thread. Error and Success
 * each post a task through the SDK dispatcher to the SDK handler, and that task then calls the
 * wrapped callback.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

public final class RegisterOwnerRelay implements KeystoneCallback {
    final KeystoneSDK sdk;
    final KeystoneCallback callback;

    public RegisterOwnerRelay(KeystoneSDK sdk, KeystoneCallback callback) {
        super();
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public final void Error(KeystoneException kex) {
        KeystoneSDK.getDispatcher(this.sdk).post(KeystoneSDK.getHandler(this.sdk), new RegisterOwnerErrorTask(this, kex));
    }

    @Override
    public final void Success(Object data) {
        // The data is cast to String before posting, so a value of another type throws
        // ClassCastException on the caller's thread and nothing is posted.
        KeystoneSDK.getDispatcher(this.sdk).post(KeystoneSDK.getHandler(this.sdk), new RegisterOwnerSuccessTask(this, (String)data));
    }
}
