/*
 * Wraps a caller's byte[] callback for one operation on a DeviceChannel so that the channel's
 * bookkeeping for that operation runs whichever result arrives.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

/**
 * On either outcome, cancelTimeout and then postRemoveOperation run for the operation before callback is
 * told.
 */
final class ChainedCallback implements KeystoneCallback<byte[]> {
    final KeystoneCallback callback;
    final Operation operation;
    final DeviceChannel channel;

    ChainedCallback(DeviceChannel deviceChannel, Operation operation, KeystoneCallback keystoneCallback) {
        this.channel = deviceChannel;
        this.operation = operation;
        this.callback = keystoneCallback;
    }

    @Override
    public final void Error(KeystoneException keystoneException) {
        this.channel.cancelTimeout(this.operation);
        this.channel.postRemoveOperation(this.operation);
        // The wrapped callback may be null; any exception it throws is printed and swallowed, so
        // it never reaches the code that reported the result.
        if (this.callback != null) {
            try {
                this.callback.Error(keystoneException);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void Success(byte[] reply) {
        // Success follows the same order and the same exception handling as Error.
        this.channel.cancelTimeout(this.operation);
        this.channel.postRemoveOperation(this.operation);
        if (this.callback != null) {
            try {
                this.callback.Success(reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
