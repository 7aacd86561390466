/*
 * A Runnable that, when run, removes its operation from the channel's pendingRequests on whatever
 * thread executes it.
 */
package unnamed;

final class RemoveOperationTask implements Runnable {
    final Operation operation;
    final DeviceChannel channel;

    RemoveOperationTask(DeviceChannel deviceChannel, Operation operation) {
        this.channel = deviceChannel;
        this.operation = operation;
    }

    @Override
    public final void run() {
        this.channel.pendingRequests.remove(this.operation);
    }
}
