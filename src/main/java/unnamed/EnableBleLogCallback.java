/*
 * Logs at info level the outcome of an internally started enable request, either the error or the
 * success message.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class EnableBleLogCallback implements KeystoneCallback {
    final AdapterStateReceiver owner;

    EnableBleLogCallback(AdapterStateReceiver hostDelegate) {
        owner = hostDelegate;
    }

    @Override
    public final void Error(KeystoneException error) {
        Log.i(BleCentral.TAG
                , "internal enableBLE error: " + error
        );
    }

    @Override
    public final void Success(Object data) {
        // Success expects a String payload; any other type fails here with ClassCastException.
        final String msg = (String) data;
        Log.i(BleCentral.TAG
                , "internal enableBLE success: " + msg
        );
    }
}
