package unnamed;

/* Re-sends a queued chunk to the peripheral after a delay */
final class ResendChunkRunnable implements Runnable {
    final BleCentral ble;
    final String serviceUuid;
    final BleCentral.DataChunk chunk;

    ResendChunkRunnable(BleCentral hostBle, String serviceUuid, BleCentral.DataChunk dataChunk) {
        ble = hostBle;
        this.serviceUuid = serviceUuid;
        chunk = dataChunk;
    }

    /**
     * The chunk's data and characteristic UUID are passed to sendChunk as separate arguments.
     */
    @Override
    public final void run() {
        BleCentral.sendChunk(ble, serviceUuid, chunk.data, chunk.uuid);
    }
}
