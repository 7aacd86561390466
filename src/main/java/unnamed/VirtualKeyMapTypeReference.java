/*
 * Tells Jackson the full nested map type, so stored entries decode into VirtualKey objects under
 * two levels of String keys.
 */
package unnamed;

import com.obteria.keystoneapi.models.VirtualKey;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

final class VirtualKeyMapTypeReference extends TypeReference<HashMap<String, HashMap<String, VirtualKey>>> {

    final VirtualKeyStore store;

    VirtualKeyMapTypeReference(VirtualKeyStore store) {
        this.store = store;
    }
}
