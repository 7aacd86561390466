package unnamed;

/**
 * Runs where it is posted and passes the response to DeviceChannel.handleOperationResponse.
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
        this.responseHandler.channel.handleOperationResponse(this.response);
    }
}
