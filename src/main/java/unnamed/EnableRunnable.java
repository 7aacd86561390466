package unnamed;

/**
 * Passes the enabled flag of BLE sessions
 * on to {@link BleCentral}.
 */
final class EnableRunnable implements Runnable {
    /**
     * Holds the flag so the change can be posted and applied later.
     */
    final BleCentral ble;
    final boolean bleFlag;

    EnableRunnable(BleCentral hostBle, boolean flag) {
        this.ble = hostBle;
        this.bleFlag = flag;
    }

    @Override
    public final void run() {
        BleCentral.doDisableBle(ble, this.bleFlag);
    }
}
