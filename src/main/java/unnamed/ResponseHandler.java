/*
 * Hands each successful channel response to channel.executor, together with channel.handler, as a
 * ResponseTask that calls handleOperationResponse when run.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class ResponseHandler implements KeystoneCallback<DeviceChannel.ChannelResponse> {
    final DeviceChannel channel;

    ResponseHandler(DeviceChannel deviceChannel) {
        this.channel = deviceChannel;
    }

    @Override
    public final void Error(KeystoneException keystoneException) {
    }

    @Override
    public final void Success(DeviceChannel.ChannelResponse response) {
        this.channel.executor.post(this.channel.handler, new ResponseTask(this, response));
    }
}
