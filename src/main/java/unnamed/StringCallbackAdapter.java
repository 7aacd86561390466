/*
 * Moves callback results onto the SDK dispatcher. Error and Success each wrap their value in a
 * runnable that calls the wrapped callback, and hand it to postOrRun with the SDK handler.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

final public class StringCallbackAdapter implements KeystoneCallback {

    final KeystoneSDK sdk;
    final KeystoneCallback callback;

    public StringCallbackAdapter(KeystoneSDK keystoneSDK, KeystoneCallback keystoneCallback) {
        sdk = keystoneSDK;
        callback = keystoneCallback;
    }

    @Override
    public final void Error(KeystoneException error) {
        KeystoneSDK.getDispatcher(sdk).postOrRun(KeystoneSDK.getHandler(sdk), new StringErrorDispatcher(this, error));
    }

    @Override
    public final void Success(Object obj) {
        // Success values must be Strings. Any other type throws ClassCastException in the caller
        // before anything is posted.
        String str = (String) obj;
        KeystoneSDK.getDispatcher(sdk).postOrRun(KeystoneSDK.getHandler(sdk), new StringSuccessDispatcher(this, str));
    }
}
