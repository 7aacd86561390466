/*
 * Picks a NetworkPacketManager by server type, mirroring NetworkFactory: 0 gives the Gen1 packet
 * manager and 1 gives the Gen2 one.
 */
package com.eltevia.bluelink_c.network;

import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.network.gen1.Gen1NetworkPacketManager;
import com.eltevia.bluelink_c.network.gen2.Gen2NetworkPacketManager;

public class NetworkPacketFactory {

    // serverType: 0 = Gen1, 1 = Gen2
    private static NetworkPacketManager createNetworkPacket(int serverType) {
        switch (serverType) {
            case 0:
                return new Gen1NetworkPacketManager();
            case 1:
                return new Gen2NetworkPacketManager();
            default:
                // Any other type is only logged, and the null return reaches getManager's caller
                // unchanged.
                LOG.debug("createNetworkPacket() >> Invalid Server Type = " + serverType);
                return null;
        }
    }

    /**
     * The method returns a new instance on every call, even under the lock, so no state is shared
     * between callers.
     */
    public static synchronized NetworkPacketManager getManager(int serverType) {
        NetworkPacketManager manager = createNetworkPacket(serverType);
        LOG.debug("getManager() >> Creating new network packet manager with server type = " + serverType);
        return manager;
    }
}
