package unnamed;

/**
 * Runs where it is posted and passes the response to DeviceChannel.access$2000.
 */
final class ResponseTask implements Runnable {
    final DeviceChannel.ChannelResponse response;
    final ResponseHandler responseHandler;

    ResponseTask(ResponseHandler responseHandler, DeviceChannel.ChannelResponse response) {
        this.responseHandler = responseHandler;
        this.response = response;
    }

    @Override
    public final void run() {
        DeviceChannel.access$2000(this.responseHandler.channel, this.response);
    }
}
