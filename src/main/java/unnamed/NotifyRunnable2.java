package unnamed;

/* Delivers a received payload of an asset to BleCentral */
final class NotifyRunnable2 implements Runnable {
    final BleCentral ble;
    final String assetId;
    final BleCentral.DataChunk ch;

    NotifyRunnable2(BleCentral hostBle, String assetId, BleCentral.DataChunk dataChunk) {
        ble = hostBle;
        this.assetId = assetId;
        ch = dataChunk;
    }

    /**
     * The chunk's data and characteristic UUID are passed to sendChunk as separate arguments.
     */
    @Override
    public final void run() {
        BleCentral.sendChunk(ble, assetId, ch.data, ch.uuid);
    }
}
