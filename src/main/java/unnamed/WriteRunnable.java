/*
 * Bundles a write of data to a characteristic, given by a service UUID string and a characteristic
 * UUID, together with its operation, so that run can later pass it all to BleCentral.queueData.
 */
package unnamed;

import java.util.UUID;

final class WriteRunnable implements Runnable {
    final BleCentral ble;
    final String serviceUuid;
    final UUID uuid;
    final byte[] data;
    final Operation op;

    WriteRunnable(BleCentral hostBle
            , String serviceUuid
            , UUID characteristicId
            , byte[] data
            , Operation operation) {
        ble = hostBle;
        this.serviceUuid = serviceUuid;
        this.uuid = characteristicId;
        this.data = data;
        this.op = operation;
    }

    @Override
    public final void run() {
        BleCentral.queueData(ble, serviceUuid, uuid, data, op);
    }
}
