/*
 * Maps a numeric server type to a new UrlManager: 0 gives Gen1UrlManager, 1 gives Gen2UrlManager,
 * and any other value is logged and yields null.
 */
package com.eltevia.bluelink_c.network;

import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.network.gen1.Gen1UrlManager;
import com.eltevia.bluelink_c.network.gen2.Gen2UrlManager;

public class UrlFactory {
    private static UrlManager createUrl(int serverType) {
        UrlManager manager;
        switch (serverType) {
            case 0:
                manager = new Gen1UrlManager();
                return manager;
            case 1:
                manager = new Gen2UrlManager();
                return manager;
            default:
                LOG.debug("createUrl() >> Invalid Server Type = " + serverType);
        }
        return null;
    }

    /**
     * Builds a new manager on every call instead of reusing one; callers must handle a null result
     * for an unknown type.
     */
    public synchronized static UrlManager getManager(int serverType) {
        UrlManager manager = createUrl(serverType);
        LOG.debug("getManager() >> Creating new url manager with server type = " + serverType);
        return manager;
    }
}
