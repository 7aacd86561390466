package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

/**
 * Forwards a byte[] outcome to sentHandler. Exceptions thrown by sentHandler are printed and not
 * passed back to the caller.
 */
final class ResultForwarder implements KeystoneCallback<byte[]> {
    final KeystoneCallback replyHandler;
    final Operation operation;
    final KeystoneCallback sentHandler;
    final DeviceChannel channel;

    ResultForwarder(DeviceChannel deviceChannel, KeystoneCallback replyHandler, Operation operation, KeystoneCallback sentHandler) {
        this.channel = deviceChannel;
        this.replyHandler = replyHandler;
        this.operation = operation;
        this.sentHandler = sentHandler;
    }

    @Override
    public final void Error(KeystoneException keystoneException) {
        // DeviceChannel.cancelTimeout is called for the operation only when no replyHandler was
        // given, and it runs before sentHandler is notified.
        if (this.replyHandler == null) {
            this.channel.cancelTimeout(this.operation);
        }
        if (this.sentHandler != null) {
            try {
                this.sentHandler.Error(keystoneException);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void Success(byte[] data) {
        if (this.replyHandler == null) {
            this.channel.cancelTimeout(this.operation);
        }
        if (this.sentHandler != null) {
            try {
                this.sentHandler.Success(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
