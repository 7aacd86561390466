/*
 * Sends one action to an asset as an encrypted keystone request and reports the outcome through
 * the caller's callback. run builds the payload, wraps it as message type 22 and gives it to
 * DeviceChannel with an ActionCallback. That callback routes the reply to ErrorDispatcher or
 * ResponseDispatcher. Failures caught inside run and in onError mark the task canceled before the
 * callback is called.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.Action;
import com.obteria.keystoneapi.models.KeystoneCallback;

public final class ActionTask extends KeystoneTask {

    final KeystoneSDK sdk;
    final Action action;
    final KeystoneCallback callback;

    public ActionTask(KeystoneSDK keystoneSDK, String assetId, RequestType requestType, Action action, KeystoneCallback keystoneCallback) {
        super(assetId, requestType);
        sdk = keystoneSDK;
        this.action = action;
        callback = keystoneCallback;
    }

    @Override
    public final void onError(KeystoneErrorType keystoneErrorType) {
        KeystoneException exception = new KeystoneException(keystoneErrorType);
        markCanceled();
        try {
            callback.Error(exception);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        try {
            super.run();
            // The payload is the position byte followed by the parameter bytes. Position 3 with
            // parameter {7, 9} gives {3, 7, 9}, and a null parameter gives just {3}. The mask
            // keeps the low 8 bits, so position 259 also becomes 3.
            int length = action.parameter != null ? action.parameter.length + 1 : 1;
            byte[] payload = new byte[length];
            payload[0] = (byte) (action.position & 255);
            if (action.parameter != null) {
                System.arraycopy(action.parameter, 0, payload, 1, action.parameter.length);
            }
            payload = AssetPayloads.wrapMessage((short) 22, payload, true);
            // key comes from KeystoneTask and serves as the scope id. The success handler is null
            // and ActionCallback fills the error-handler slot, which send requires before it posts
            // the operation.
            DeviceChannel.getInstance(KeystoneSDK.getContext(sdk)).sendEncrypted(ConnectionType.keystone, RequestType.action, key, payload, true, null, new ActionCallback(this, this));
        } catch (KeystoneException error) {
            // The task is canceled before the callback runs, so its state is set even if the
            // callback throws. Callback exceptions are only printed.
            markCanceled();
            try {
                callback.Error(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception error) {
            markCanceled();
            try {
                callback.Error(new KeystoneException(error));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
