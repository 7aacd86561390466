package unnamed;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Pairs an asset id with the BLE service UUID its peripheral advertises. Stored as JSON by
 * AssetConnectorStore and matched against scan results and discovered services by BleCentral.
 */
public final class AssetConnector {
    @JsonProperty("assetId")
    public final String assetId;
    @JsonProperty("serviceUuid")
    public final String serviceUuid;

    @JsonCreator
    public AssetConnector(@JsonProperty("assetId") String assetId,
                          @JsonProperty("serviceUuid") String serviceUuid) {
        this.assetId = assetId;
        this.serviceUuid = serviceUuid;
    }

    @Override
    public final String toString() {
        return String.format("AssetConnector(assetId: %s ; serviceUuid: %s)", assetId, serviceUuid);
    }
}
