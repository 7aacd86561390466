package unnamed;

import android.os.Handler;
import android.os.Message;

import com.obteria.keystoneapi.KeystoneErrorType;

/**
 * Message 100 must carry an Operation in obj. Both of its callbacks receive KEYSTONE_TIMEOUT
 * through reportError. Other messages return false, so the Handler processes them itself.
 */
final class TimeoutHandler implements Handler.Callback {
    final DeviceChannel channel;

    TimeoutHandler(DeviceChannel deviceChannel) {
        this.channel = deviceChannel;
    }

    @Override
    public final boolean handleMessage(Message message) {
        boolean handled = true;
        switch (message.what) {
            case 100:
                Operation operation = (Operation) message.obj;
                DeviceChannel.reportError(KeystoneErrorType.KEYSTONE_TIMEOUT.withMessage(String.format("The operation %s has timed out", new Object[]{operation.requestType})), operation.successCallback, operation.errorCallback);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
