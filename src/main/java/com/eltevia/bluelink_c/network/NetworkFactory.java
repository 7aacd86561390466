/*
 * Maps a server type to a NetworkManager: 0 gives Gen1NetworkManager, 1 gives Gen2NetworkManager,
 * and any other value is logged and yields null.
 */
package com.eltevia.bluelink_c.network;

import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.network.gen1.Gen1NetworkManager;
import com.eltevia.bluelink_c.network.gen2.Gen2NetworkManager;

public class NetworkFactory {

    // serverType: 0 = Gen1, 1 = Gen2
    private static NetworkManager createNetwork(int serverType) {
        switch (serverType) {
            case 0:
                return new Gen1NetworkManager();
            case 1:
                return new Gen2NetworkManager();
            default:
                LOG.debug("createNetwork() >> Invalid Server Type = " + serverType);
                return null;
        }
    }

    /**
     * The method is synchronized, yet each call builds a fresh manager and nothing is cached.
     * Callers must check for null when the type is unknown.
     */
    public static synchronized NetworkManager getManager(int serverType) {
        NetworkManager manager = createNetwork(serverType);
        LOG.debug("getManager() >> Creating new network manager with server type = " + serverType);
        return manager;
    }
}
