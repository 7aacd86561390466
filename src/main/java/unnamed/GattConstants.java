/*
 * Defines the UUIDs of the keystone and bleAuth characteristics and maps them to and from
 * ConnectionType. It also lists which characteristics need subscribing and splits outgoing data
 * into packets, each with a two-byte header of packet index and packet count.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Identifiers, packet splitting and static utilities
 * for the characteristics of the Keystone service.
 */
final class GattConstants {

    /**
     * typeForUuid maps keystoneNotifyUuid to keystone, while uuidForType maps keystone to
     * keystoneWriteUuid, so the two are not inverses.
     */
    static final UUID keystoneNotifyUuid = UuidUtils.parseUuid("10991775251047418212000240198201");
    static final UUID keystoneWriteUuid  = UuidUtils.parseUuid("10991775251047418212000240198202");
    static final UUID bleAuthUuid        = UuidUtils.parseUuid("10991775251047418212000240198203");
    static int chunkSize = 20;

    /**
     * keystoneWriteUuid and unknown IDs give null.
     */
    static ConnectionType typeForUuid(UUID id) {
        if (keystoneNotifyUuid.equals(id))
            return ConnectionType.keystone;
        else if (bleAuthUuid.equals(id))
            return ConnectionType.bleAuth;
        return null;
    }

    /**
     * Splits data into packets of at most mtuSize bytes. Byte 0 holds the 1-based index, byte 1
     * the total count, and the rest is payload. For 45 bytes and mtuSize 20, payload is 18 and
     * count is (44 + 18) / 18 = 3, so the packets hold 18, 18 and 9 payload bytes with headers
     * 1/3, 2/3 and 3/3.
     */
    static List<byte[]> splitPackets(byte[] data, int mtuSize) throws KeystoneException {
        if (data == null || data.length == 0) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA);
        } else if (mtuSize <= 2) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        List<byte[]> packets = new ArrayList<>();
        int payloadSize = (mtuSize - 2);

        // Integer ceiling of data.length / payloadSize.
        int count = ((data.length - 1) + payloadSize) / payloadSize;
        // The count must fit the one-byte header, so more than 255 packets is refused with IE21.
        if (count > 255 || count < 0) {
           throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE21");
        }

        int offset = 0;
        int index = 1;

        while (index <= count) {
            int length = Math.min(data.length - offset, payloadSize);
            byte[] packet = new byte[length + 2];

            // Index and count values above 127 become negative Java bytes but keep their low eight
            // bits.
            packet[0] = (byte) index;
            packet[1] = (byte) count;

            System.arraycopy(data, offset, packet, 2, length);
            packets.add(packet);

            offset += length;
            index++;
        }

        return packets;
    }

    static UUID uuidForType(ConnectionType type) {
        UUID id = null;

        switch (type) {
            case keystone: id = keystoneWriteUuid; break;
            case bleAuth: id = bleAuthUuid; break;
            default: break;
        }

        return id;
    }
    /**
     * Returns a new array on each call: the notify and bleAuth characteristics need a
     * subscription, and the write characteristic does not.
     */
    static final CharacteristicInfo[] characteristics() {
        return new CharacteristicInfo[] {
                new CharacteristicInfo(keystoneNotifyUuid, true),
                new CharacteristicInfo(keystoneWriteUuid,  false),
                new CharacteristicInfo(bleAuthUuid,        true)
        };
    }

    final static class CharacteristicInfo {
        public final UUID uuid;
        public final boolean needSubscribe;

        public CharacteristicInfo(UUID uuid, boolean subNeeded) {
            this.uuid = uuid;
            needSubscribe = subNeeded;
        }

        @Override
        public final String toString() {
            return String.format("CharacteristicInfo(%s, needSubscribe: %s)"
                    , uuid, needSubscribe
            );
        }
    }
}
