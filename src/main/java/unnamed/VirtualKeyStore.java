/*
 * Keeps virtual keys per provider in the private preferences file keystone, as one JSON map of
 * asset ID to key ID to key. An in-memory cache is filled from that file on each provider's first
 * access. storeKeys merges keys and records their newest modified date, queryKeys filters the
 * cached keys, and clearKeys drops both preference entries and the cache entry. All three are
 * synchronized on the single instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.VirtualKey;
import com.obteria.keystoneapi.util.VirtualKeyFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public final class VirtualKeyStore {
    private static final VirtualKeyStore INSTANCE = new VirtualKeyStore();
    public Context context;
    // cache map the provider ID to assetId to virtual key
    private Map<String, Map<String,Map<String, VirtualKey>>> cache = new HashMap<>();

    private VirtualKeyStore() {
    }

    /**
     * Every call replaces the stored context with the caller's application context and returns the
     * same instance.
     */
    public static synchronized VirtualKeyStore getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    /**
     * Preference key for the JSON of the newest modifiedDate stored for the provider, formed by
     * prefixing the provider ID.
     */
    public static String getLastDateKey(String providerId) {
        return providerId + "obteria.keystone.lastdate";
    }

    /**
     * Keeps the keys whose status is in statuses, in the collection's iteration order; a null
     * statuses returns col itself, cast to List.
     */
    private synchronized List<VirtualKey> filterByStatus(Collection<VirtualKey> col, ArrayList<VirtualKey.VirtualKeyStatus> statuses) {
        List<VirtualKey> vkfiltered = new ArrayList<>();
        if (statuses != null) {
            for (VirtualKey vk : col) {
                if (statuses.contains(vk.status)) {
                    vkfiltered.add(vk);
                }
            }
        } else {
            vkfiltered = (List<VirtualKey>) col;
        }
        return vkfiltered;
    }

    private static String getVirtualKeyPrefKey(String providerId) {
        return providerId + "obteria.keystone.virtualkey";
    }

    /**
     * Both callers are synchronized, so cache access here runs under the instance lock. A missing
     * preference reads as "{}" and becomes an empty map, and unreadable JSON throws IE15. The
     * cached map itself is returned, so changes made by callers alter the cache.
     */
    private Map<String, Map<String, VirtualKey>> loadCache(String providerId) throws KeystoneException {
        if (!cache.containsKey(providerId)) {
            String json;
            SharedPreferences settings = context.getSharedPreferences("keystone", Context.MODE_PRIVATE);

            json = settings.getString(getVirtualKeyPrefKey(providerId), "{}");

            final VirtualKeyMapTypeReference typeRef = new VirtualKeyMapTypeReference(this);
            ObjectMapper mapper = new ObjectMapper();
            Map<String, Map<String, VirtualKey>> value = null;
            try {
                value = mapper.readValue(json, typeRef);
            } catch (IOException e) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE15");
            }
            if (value != null) {
                cache.put(providerId, value);
            }
        }

        return cache.get(providerId);
    }


    public synchronized final void storeKeys(String providerId, VirtualKey[] keys) throws KeystoneException {
        Date lastDate = new Date(0);

        // vks is the cached map, so the puts below also change what queryKeys sees.
        Map<String, Map<String, VirtualKey>> vks = loadCache(providerId);

        for (VirtualKey vk : keys) {
            Map<String, VirtualKey> vkSub = new HashMap<>();
            if (vks.containsKey(vk.asset.providerAssetId)) {
                vkSub = vks.get(vk.asset.providerAssetId);
            }
            // A key whose ID is already stored under its asset replaces the earlier one.
            vkSub.put(vk.id, vk);
            vks.put(vk.asset.providerAssetId, vkSub);
            // lastDate starts at the epoch and ends as the latest modifiedDate; for keys modified
            // at times 2, 5 and 3 it becomes 5.
            if (lastDate.before(vk.modifiedDate)) {
                lastDate = vk.modifiedDate;
            }
        }

        SharedPreferences settings = context.getSharedPreferences("keystone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String json;
        try {
            json = JsonUtils.toJson(vks);
            editor.putString(getVirtualKeyPrefKey(providerId), json);
            // With no keys, the previously stored last date is left unchanged.
            if (keys.length > 0) {
                json = JsonUtils.toJson(lastDate);
                editor.putString(getLastDateKey(providerId), json);
            }
        } catch (IOException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE14");
        }
        // commit writes synchronously, so the data is persisted when storeKeys returns.
        editor.commit();
    }

    /**
     * A providerAssetId filter takes precedence: only that asset's keys are returned, narrowed by
     * status when a non-empty status list is also given, and an unknown asset gives an empty
     * array. With only a status filter, every asset's keys are filtered, and an empty list matches
     * all. Filter values must be a String and an ArrayList of statuses.
     */
    public final synchronized VirtualKey[] queryKeys(String providerId, Map<VirtualKeyFilter, Object> where) throws KeystoneException {
        Map<String, Map<String, VirtualKey>> vkAssets = loadCache(providerId);

        List<VirtualKey> vkfiltered = new ArrayList<>();
        if (vkAssets != null) {
            //get all keys by vkAssets and merge
            if (where != null && where.get(VirtualKeyFilter.providerAssetId) != null) {
                Map<String, VirtualKey> vkNode = vkAssets.get((String) where.get(VirtualKeyFilter.providerAssetId));
                if (vkNode != null) {
                    ArrayList<VirtualKey.VirtualKeyStatus> statuses = (ArrayList<VirtualKey.VirtualKeyStatus>) where.get(VirtualKeyFilter.status);
                    vkfiltered.addAll((statuses == null || statuses.isEmpty()) ? vkNode.values() : filterByStatus(vkNode.values(), statuses));
                }
            } else if (where != null && where.get(VirtualKeyFilter.status) != null) {
                ArrayList<VirtualKey.VirtualKeyStatus> statuses = (ArrayList<VirtualKey.VirtualKeyStatus>) where.get(VirtualKeyFilter.status);
                for (Map<String,VirtualKey> vkNode : vkAssets.values()) {
                    vkfiltered.addAll(statuses.isEmpty() ? vkNode.values(): filterByStatus(vkNode.values(), statuses));
                }
            } else {
                for (Map<String,VirtualKey> vkNode : vkAssets.values()) {
                    vkfiltered.addAll(vkNode.values());
                }
            }
        }
        return vkfiltered.toArray(new VirtualKey[vkfiltered.size()]);
    }

    public final synchronized void clearKeys(String providerId) {
        SharedPreferences settings = context.getSharedPreferences("keystone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(VirtualKeyStore.getVirtualKeyPrefKey(providerId));
        editor.remove(VirtualKeyStore.getLastDateKey(providerId));
        editor.commit();
        // Dropping the cache entry makes the next load reread preferences, which now give an empty
        // map.
        cache.remove(providerId);
    }
}
