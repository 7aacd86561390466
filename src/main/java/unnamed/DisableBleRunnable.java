package unnamed;

/**
 * Passes the mdsAlreadyConnected flag of a disable request
 * on to {@link BleCentral#doDisableBle}.
 */
final class DisableBleRunnable implements Runnable {
    /**
     * Holds the flag so the change can be posted and applied later.
     */
    final BleCentral ble;
    final boolean mdsAlreadyConnected;

    DisableBleRunnable(BleCentral hostBle, boolean flag) {
        this.ble = hostBle;
        this.mdsAlreadyConnected = flag;
    }

    @Override
    public final void run() {
        BleCentral.doDisableBle(ble, this.mdsAlreadyConnected);
    }
}
