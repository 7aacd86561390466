package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

/**
 * Forwards each result to the wrapped callback through the SDK's dispatcher and handler instead of
 * on the calling thread.
 */
public final class CallbackRelay implements KeystoneCallback {
    final KeystoneSDK sdk;
    final KeystoneCallback callback;

    public CallbackRelay(KeystoneSDK sdk, KeystoneCallback callback) {
        super();
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public final void Error(KeystoneException kex) {
        KeystoneSDK.getDispatcher(this.sdk).post(KeystoneSDK.getHandler(this.sdk), new RelayErrorTask(this, kex));
    }

    @Override
    public final void Success(Object data) {
        // Non-String data throws ClassCastException here, before anything is posted.
        KeystoneSDK.getDispatcher(this.sdk).post(KeystoneSDK.getHandler(this.sdk), new RelaySuccessTask(this, (String)data));
    }
}
