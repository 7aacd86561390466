package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

/**
 * Forwards a byte[] outcome to callback. Exceptions thrown by callback are printed and not passed
 * back to the caller.
 */
final class ResultForwarder implements KeystoneCallback<byte[]> {
    final KeystoneCallback pendingCallback;
    final Operation operation;
    final KeystoneCallback callback;
    final DeviceChannel channel;

    ResultForwarder(DeviceChannel deviceChannel, KeystoneCallback keystoneCallback, Operation operation, KeystoneCallback keystoneCallback2) {
        this.channel = deviceChannel;
        this.pendingCallback = keystoneCallback;
        this.operation = operation;
        this.callback = keystoneCallback2;
    }

    @Override
    public final void Error(KeystoneException keystoneException) {
        // DeviceChannel.cancelTimeout is called for the operation only when no pendingCallback was
        // given, and it runs before callback is notified.
        if (this.pendingCallback == null) {
            this.channel.cancelTimeout(this.operation);
        }
        if (this.callback != null) {
            try {
                this.callback.Error(keystoneException);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void Success(byte[] obj) {
        byte[] bArr = (byte[]) obj;
        if (this.pendingCallback == null) {
            this.channel.cancelTimeout(this.operation);
        }
        if (this.callback != null) {
            try {
                this.callback.Success(bArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
