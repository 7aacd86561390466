/*
 * A Runnable that, when run, adds its operation to the channel's pendingRequests, so the add
 * happens on whatever thread executes it.
 */
package unnamed;

final class AddOperationTask implements Runnable {
    final Operation operation;
    final DeviceChannel channel;

    AddOperationTask(DeviceChannel deviceChannel, Operation operation) {
        this.channel = deviceChannel;
        this.operation = operation;
    }

    @Override
    public final void run() {
        this.channel.pendingRequests.add(this.operation);
    }
}
