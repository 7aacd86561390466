/*
 * Carries the result of one action send back to the caller. Each outcome is wrapped in a runnable,
 * ErrorDispatcher for errors or ResponseDispatcher for replies, and handed to the SDK dispatcher
 * through postOrRun with the SDK handler.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class ActionCallback implements KeystoneCallback<byte[]> {

    final ActionTask owner;
    /**
     * ActionTask.run passes itself as both owner and task. The dispatchers mark task canceled and
     * call owner's callback.
     */
    final KeystoneTask task;

    ActionCallback(ActionTask actionTask, KeystoneTask keystoneTask) {
        owner = actionTask;
        task = keystoneTask;
    }

    @Override
    public final void Error(KeystoneException error) {
        KeystoneSDK.getDispatcher(owner.sdk).postOrRun(KeystoneSDK.getHandler(owner.sdk), new ErrorDispatcher(this, error));
    }

    @Override
    public final void Success(byte[] bArr) {
        KeystoneSDK.getDispatcher(owner.sdk).postOrRun(KeystoneSDK.getHandler(owner.sdk), new ResponseDispatcher(this, bArr));
    }
}
