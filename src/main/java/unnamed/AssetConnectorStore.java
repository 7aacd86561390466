/*
 * Persists asset-to-connector pairs in private shared preferences as one JSON array string,
 * through a single process-wide instance that holds the application context. Every write reads the
 * whole list through getConnectors, filters it, serializes the result and commits it
 * synchronously, so the stored value is always the complete list rather than a single entry.
 * addConnector also pushes the new connector to BleCentral. hasConnectorInstance asks BleCentral
 * for a live connector instead of reading the stored list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps asset-to-connector pairs as a JSON array under "assetConnector" in the "keystone"
 * preferences. hasConnectorInstance is the only method that is not synchronized.
 */
public class AssetConnectorStore {
    static private String TAG = "X";
    private Context appContext = null;
    private static AssetConnectorStore instance;

    private AssetConnectorStore(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to a shorter-lived context such as an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * The context passed on the first call is used; later arguments are ignored once the instance
     * exists.
     */
    public static synchronized AssetConnectorStore getInstance(Context context) {
        if (instance == null) {
            instance = new AssetConnectorStore(context);
        }

        return instance;
    }

    public synchronized void addConnector(String assetUUID, String refId) {

        final AssetConnector acm = new AssetConnector(assetUUID, refId);

        ArrayList<AssetConnector> connectors = new ArrayList<>();
        AssetConnector[] allConnectors = getConnectors();

        if (allConnectors != null) {
            for (AssetConnector connector : allConnectors) {
                if (connector == null) {
                    continue;
                }

                // An entry is dropped when its assetId or its serviceUuid matches the new
                // connector, ignoring case, so after the add no other entry shares the new pair's
                // asset or service. Example: with (A, S1) and (B, S2) stored, adding (a, S2) drops
                // both and leaves only (a, S2).
                if (connector.assetId.equalsIgnoreCase(acm.assetId)) {
                    continue;
                }

                if (connector.serviceUuid.equalsIgnoreCase(acm.serviceUuid)) {
                    continue;
                }

                connectors.add(connector);
            }
        }
        // The new connector is appended last, after the surviving entries.
        connectors.add(acm);
        AssetConnector[] assetConnectors = connectors.toArray(new AssetConnector[connectors.size()]);

        final String array = JsonUtils.toJsonOrNull(assetConnectors);
        Log.i(TAG, String.format("Asset connector updated, the new connectors are %s", HexCodec.arrayToString(connectors.toArray())));
        // BleCentral is handed the new connector before the preferences are written.
        BleCentral.getInstance(appContext).updateAssetConnector(acm);

        SharedPreferences pref = appContext.getSharedPreferences("keystone", Context.MODE_PRIVATE);

        // commit writes synchronously on the calling thread; together with the method lock, this
        // keeps one read-filter-write sequence from interleaving with another on this instance.
        pref.edit()
                .putString("assetConnector", array)
                .commit();
    }

    public synchronized void removeConnector(String assetUUID, String connectorUUID) {
        ArrayList<AssetConnector> connectors = new ArrayList<>();
        AssetConnector[] allConnectors = getConnectors();

        if (allConnectors != null) {
            for (AssetConnector connector : allConnectors) {
                if (connector == null) {
                    continue;
                }

                // Removal matches either field: any entry with the given asset id, or any entry
                // with the given connector id, is removed, ignoring case. A null argument matches
                // nothing, because equalsIgnoreCase returns false for null.
                if (connector.assetId.equalsIgnoreCase(assetUUID)) {
                    continue;
                }

                if (connector.serviceUuid.equalsIgnoreCase(connectorUUID)) {
                    continue;
                }

                connectors.add(connector);
            }
        }

        AssetConnector[] assetConnectors = connectors.toArray(new AssetConnector[connectors.size()]);

        final String array = JsonUtils.toJsonOrNull(assetConnectors);

        SharedPreferences pref = appContext.getSharedPreferences("keystone", Context.MODE_PRIVATE);

        pref.edit()
                .putString("assetConnector", array)
                .commit();
    }

    /**
     * Looks up the stored list by asset id, ignoring case; returns false when nothing is stored.
     */
    public synchronized boolean hasConnector(String assetUUID) {
        AssetConnector[] connectors = getConnectors();
        if (connectors == null) {
            return false;
        }
        for (int i = 0; i < connectors.length; i++) {
            if (connectors[i] != null && connectors[i].assetId.equalsIgnoreCase(assetUUID)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasConnectorInstance(String assetUUID) {
        final AssetConnector assetConnector = BleCentral.getInstance(appContext).findAssetConnector(assetUUID);
        return assetConnector != null;
    }

    public synchronized AssetConnector[] getConnectors() {
        SharedPreferences pref = appContext.getSharedPreferences("keystone", Context.MODE_PRIVATE);
        String assetJson = pref.getString("assetConnector", "");
        AssetConnector[] connectors = null;

        // A missing key reads as the empty default. No stored list, an empty JSON array and
        // unparsable JSON all give null rather than an empty array.
        if (assetJson == null || assetJson.length() <= 0) {
            return null;
        }

        try {
            final JSONArray array = new JSONArray(assetJson);
            if (array.length() > 0) {
                connectors = new AssetConnector[array.length()];

                for (int i = 0; i < array.length(); i++) {
                    final JSONObject jconnector = array.getJSONObject(i);
                    // If an element is not a JSON object, the exception leaves the already
                    // allocated array with null in this slot and every later slot. The methods
                    // above skip null entries.
                    connectors[i] = JsonUtils.fromJson(jconnector.toString(), AssetConnector.class);
                }
            }
        } catch (JSONException ex) {
            // We'll just return null if nothing good here
        }
        return connectors;
    }

    public synchronized void clearConnectors() {
        SharedPreferences pref = appContext.getSharedPreferences("keystone", Context.MODE_PRIVATE);
        // Removes the key, after which getConnectors returns null.
        pref.edit().remove("assetConnector").commit();
    }
}
