/*
 * Sends HTTP requests to baseUrl + "/v1" + path and returns the response body as bytes, encrypting
 * the body through the native bridge with the stored sessionId when asked. create wraps the
 * application context, postData checks its input and calls the seven-argument request, and that
 * calls the eight-argument request with retryOnError true. The static baseUrl must be set before
 * any request, and extraHeaders, when set, is one map shared by every client. A 403 without a
 * recognised status value re-establishes the session and repeats the request once with retrying
 * turned off.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.datatheorem.android.trustkit.TrustKit;
import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ApiClient {
    private static final String logTag = "a";
    /**
     * While this stays empty, every request throws KEYSTONE_INVALID_URL before opening a
     * connection.
     */
    public static String baseUrl = "";
    /**
     * When set, request writes X-Session-Id into this shared map under its lock, so the header
     * stays in it for later requests; when null, each request uses a fresh map.
     */
    public static HashMap<String, String> extraHeaders;
    private Context context;

    private ApiClient(Context context) {
        // Only the application context is kept, so the client does not hold a shorter-lived
        // context alive.
        this.context = context.getApplicationContext();
    }

    public static ApiClient create(Context context) {
        return new ApiClient(context);
    }

    private static String buildUrl(String url, HashMap<String, String> args) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (args != null) {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * An empty path or null content throws KEYSTONE_INVALID_PARAMETER before any network work;
     * otherwise it sends an octet-stream POST with decryptResponse false and one retry allowed.
     */
    public final byte[] postData(String urlPath, byte[] content, Boolean secure) throws KeystoneException {
        if (urlPath.length() > 0 && content != null) {
            return request(urlPath, content, "POST", null, secure.booleanValue(), false, "application/octet-stream");
        }
        throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
    }

    /**
     * Passes retryOnError true, so a session failure gets one retry.
     */
    public final synchronized byte[] request(String urlPath, byte[] content, String httpMethod, HashMap<String, String> getParams, boolean isSecure, boolean decryptResponse, String contentType) throws KeystoneException {
        return request(urlPath, content, httpMethod, getParams, isSecure, decryptResponse, contentType, true);
    }

    /**
     * Synchronized on the client, so requests through one instance run one at a time; the retry
     * call re-enters the same lock from inside.
     */
    public final synchronized byte[] request(String urlPath, byte[] content, String httpMethod, HashMap<String, String> getParams, boolean isSecure, boolean decryptResponse, String contentType, boolean retryOnError) throws KeystoneException {
        // buffer starts as content and is replaced by ciphertext only for secure requests; the
        // retry passes the original content, so it is encrypted again with the new session id.
        byte[] buffer = content;
        if (urlPath == null || urlPath.length() <= 0 || httpMethod == null || contentType == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        String base = baseUrl;
        if (base == null || base.length() <= 0) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_URL, "Invalid url or secure header is nil");
        }
        if (httpMethod == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_HTTP_METHOD, "Empty httpMethod");
        }
        // Only these five methods pass; any other throws before a connection is opened.
        if (!httpMethod.equals("GET") && !httpMethod.equals("PATCH") && !httpMethod.equals("POST")
                && !httpMethod.equals("PUT") && !httpMethod.equals("DELETE")) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_HTTP_METHOD, "Invalid httpMethod");
        }
        InputStream stream = null;
        // Encryption needs both isSecure and a body; a secure request with no body skips it and
        // the session check. The header byte is (3 & 15) | 0x50, which is 0x53.
        if (isSecure && content != null) {
            // A missing or empty sessionId throws KEYSTONE_DEVICE_NOT_REGISTERED before any
            // connection.
            String key = context.getSharedPreferences("keystone", Context.MODE_PRIVATE).getString("sessionId", null);
            if (key == null || key.isEmpty()) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED, "Unable to find valid session id");
            }
            byte header = AssetPayloads.makeByte((byte) 5, (byte) 3);
            buffer = KeystoneNativeBridge.getInstance(context).encrypt(content, header, key);
        }
        String requestUrl = buildUrl(base + "/v1" + urlPath, getParams);
        HttpURLConnection httpURLConnection;
        try {
            URL url = new URL(requestUrl);
            // HTTPS connections get TrustKit's socket factory for this host, so its per-host
            // pinning configuration applies; plain HTTP uses the default.
            if (url.getProtocol().equalsIgnoreCase("https")) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpURLConnection = httpsURLConnection;
                httpsURLConnection.setSSLSocketFactory(TrustKit.getInstance().getSSLSocketFactory(url.getHost()));
                httpsURLConnection.setRequestMethod(httpMethod);
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod(httpMethod);
            }
            // Only the connect timeout is set; reads keep the connection's default timeout.
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setDoInput(true);
            if (httpMethod.equals("PATCH")) {
                httpURLConnection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            }
            httpURLConnection.setRequestProperty("Content-Type", contentType);
            httpURLConnection.setRequestProperty("Charset", "utf-8");
            HashMap<String, String> headers = extraHeaders == null ? new HashMap<String, String>() : extraHeaders;
            // Read again here so that every request, secure or not, carries the session id
            // whenever one is stored.
            String sessionId = context.getSharedPreferences("keystone", Context.MODE_PRIVATE).getString("sessionId", null);
            // Locks the map because it may be the static map shared with other clients, which
            // write to it and iterate it here.
            synchronized (headers) {
                if (sessionId != null && sessionId.length() > 0) {
                    headers.put("X-Session-Id", sessionId);
                }
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Opening the output stream sends the headers, so every request property must be set
            // before this block.
            if (buffer != null) {
                httpURLConnection.setDoOutput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.write(buffer);
                dataOutputStream.flush();
                dataOutputStream.close();
            }
        } catch (MalformedURLException e) {
            throw new KeystoneException(e);
        } catch (IOException e) {
            throw new KeystoneException(e);
        }
        byte[] result;
        try {
            // Has no further effect when writing the body already connected.
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Any 2xx counts as success; a 204 with no body yields an empty array.
            if (responseCode / 100 == 2) {
                stream = httpURLConnection.getInputStream();
                // Each read fills the free space after length; when the array is full it doubles.
                // For a 1500-byte body: 1024 bytes fill it, it grows to 2048, 476 more bring
                // length to 1500, and the loop ends when read returns -1.
                byte[] data = new byte[1024];
                int length = 0;
                int read;
                do {
                    read = stream.read(data, length, data.length - length);
                    if (read > 0) {
                        length += read;
                        // grow the buffer once it is full
                        if (length >= data.length) {
                            byte[] bArr = new byte[data.length * 2];
                            System.arraycopy(data, 0, bArr, 0, data.length);
                            data = bArr;
                        }
                    }
                } while (read >= 0);
                result = new byte[length];
                System.arraycopy(data, 0, result, 0, length);
                String responseType = httpURLConnection.getContentType();
                // Decrypts only when decryptResponse is set and the content type is missing or
                // not JSON.
                if ((responseType == null || !responseType.contains("application/json")) && decryptResponse) {
                    result = KeystoneNativeBridge.getInstance(context).decrypt(result);
                }
            } else {
                // This text becomes the exception message unless a more specific error is thrown
                // below.
                String message = String.format("Incorrect response: Server returns status %d", Integer.valueOf(responseCode));
                Log.e(logTag, message);
                String statusHeader = httpURLConnection.getHeaderField("X-Keystone-Status");
                long keystoneStatus = 0L;
                if (statusHeader != null) {
                    // A non-numeric header throws NumberFormatException, which is not an
                    // IOException, so it leaves this method unwrapped.
                    keystoneStatus = Long.parseLong(statusHeader);
                    // Stored keys and connectors are cleared for 403001 and 403002 whatever the
                    // HTTP status; the matching exception is thrown only when the status is 403.
                    if (keystoneStatus == 403001L || keystoneStatus == 403002L) {
                        String deviceId = KeystoneNativeBridge.getInstance(context).getDeviceId();
                        if (deviceId != null) {
                            VirtualKeyStore.getInstance(context).clearKeys(deviceId);
                            AssetConnectorStore.getInstance(context).clearConnectors();
                        }
                    }
                    KeystoneNativeBridge.getInstance(context);
                    // Every status value is passed to the native handler; its return value is only
                    // logged.
                    int handleCloudError = KeystoneNativeBridge.handleCloudError(keystoneStatus);
                    Log.e(logTag, "handle cloud error native return " + handleCloudError);
                }
                // Status 403003 and 403001/403002 map to their own errors; any other 403 retries
                // when allowed and otherwise throws KEYSTONE_SESSION_EXPIRED, so at most one retry
                // happens.
                if (responseCode == 403) {
                    if (statusHeader != null) {
                        if (keystoneStatus == 403003L) {
                            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_TOKEN, statusHeader);
                        }
                        if (keystoneStatus == 403001L || keystoneStatus == 403002L) {
                            throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_AUTHORIZED, statusHeader);
                        }
                    }
                    if (!retryOnError) {
                        throw new KeystoneException(KeystoneErrorType.KEYSTONE_SESSION_EXPIRED);
                    }
                    Log.e(logTag, "invalid session");
                    String deviceId = KeystoneNativeBridge.getInstance(context).getDeviceId();
                    if (deviceId == null) {
                        throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED, "IE01");
                    }
                    // re-establish the session and retry once
                    KeystoneSessionManager.getInstance(context).establishSession(deviceId);
                    // Returning from inside the try still runs the finally block, so this
                    // connection is disconnected after the nested call has finished with its own
                    // connection.
                    return request(urlPath, content, httpMethod, getParams, isSecure, decryptResponse, contentType, false);
                }
                // A single read takes at most 1024 bytes of the error body, which is decrypted,
                // stripped of its 4-byte header and parsed as a VendorError; codes 2811 to 2813
                // map to owner auth errors, and any other code falls through to
                // KEYSTONE_INVALID_RESPONSE.
                if (responseCode == 400) {
                    stream = httpURLConnection.getErrorStream();
                    byte[] errorData = new byte[1024];
                    int read = stream == null ? -1 : stream.read(errorData, 0, 1024);
                    if (read > 0) {
                        byte[] errorBody = new byte[read];
                        System.arraycopy(errorData, 0, errorBody, 0, read);
                        byte[] json = AssetPayloads.unwrapMessage(KeystoneNativeBridge.getInstance(context).decrypt(errorBody), (short) 0, true);
                        VendorError vendorError = JsonUtils.fromJson(new String(json), VendorError.class);
                        if (vendorError != null) {
                            message = String.format("Incorrect response: Server returns status %d, error %d", Integer.valueOf(responseCode), Integer.valueOf(vendorError.vendorErrorCode));
                            Log.e(logTag, message);
                            switch (vendorError.vendorErrorCode) {
                                case 2811:
                                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_OWNER_AUTH_FAILED);
                                case 2812:
                                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_OWNER_AUTHCODE_EXPIRED);
                                case 2813:
                                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_OWNER_AUTH_NOT_ALLOWED);
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    // Other error statuses read no body, so finally has no stream to close.
                    stream = null;
                }
                // 418 is accepted and yields no body
                if (responseCode != 418) {
                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, message);
                }
                // Callers receive null for a 418 and must handle it.
                result = null;
            }
        } catch (IOException e) {
            Log.e(logTag, "Error forwarding data to cloud => " + e.toString());
            throw new KeystoneException(e);
        } finally {
            // Runs for every outcome, including thrown errors and the retry's return.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (stream != null) {
                try {
                    // A close failure becomes a new exception that replaces any exception already
                    // on its way out.
                    stream.close();
                } catch (IOException e) {
                    throw new KeystoneException(e);
                }
            }
        }
        return result;
    }
}
