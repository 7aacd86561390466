package unnamed;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of assets whose BLE authentication is under way, with dashes removed and in lower
 * case. clear drops an asset so its next BLE authentication starts afresh.
 */
final class BleAuthTracker {
    private static BleAuthTracker instance;
    private final Set<String> pending = new HashSet<>();

    private BleAuthTracker() {
    }

    static synchronized BleAuthTracker getInstance(Context context) {
        if (instance == null) {
            instance = new BleAuthTracker();
        }
        return instance;
    }

    /**
     * A null asset id does nothing.
     */
    synchronized void clear(String assetId) {
        if (assetId == null) {
            return;
        }
        pending.remove(assetId.replace("-", "").toLowerCase());
    }
}
