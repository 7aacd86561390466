/*
 * Converts between objects and JSON with Jackson 1 ObjectMappers created per call. The methods
 * differ in how they handle failures and null fields.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;

import java.io.IOException;
import java.util.Objects;

import lombok.SneakyThrows;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public final class JsonUtils {
    /**
     * Any parsing failure is swallowed, so a null result means either bad input or a JSON null.
     */
    public static <T> T fromJson(String json, Class<T> objectClass) {
        ObjectMapper mapper = new ObjectMapper();
        T value = null;
        try {
            value = mapper.readValue(json, objectClass);
        } catch (Throwable ignored) {
        }

        return value;
    }

    /**
     * SneakyThrows lets the checked KeystoneException escape without a throws clause. A null obj
     * throws NullPointerException first, and null fields are written because no inclusion rule is
     * set.
     */
    @SneakyThrows
    public static <T> byte[] toBytes(T obj) {
        Objects.requireNonNull(obj);
        try {
            return new ObjectMapper().writeValueAsBytes(obj);
        } catch (IOException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA);
        }
    }

    /**
     * Omits null fields and returns null instead of throwing when serialization fails.
     */
    public static String toJsonOrNull(Object obj) {
        ObjectMapper mapper = new ObjectMapper();

        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        String json;

        try {
            json = mapper.writeValueAsString(obj);
        } catch (Throwable ignored) {
            json = null;
        }

        return json;
    }

    public static String toJson(Object obj) throws IOException {
        ObjectMapper mapper = new ObjectMapper();

        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        return mapper.writeValueAsString(obj);
    }
}
