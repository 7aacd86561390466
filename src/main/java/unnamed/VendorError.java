/*
 * Jackson model that reads vendorErrorCode from an error body and ignores all other fields.
 */
package unnamed;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class VendorError {
    @JsonProperty(value = "vendorErrorCode")
    public int vendorErrorCode;
}
