/*
 * Builds Retrofit service proxies for three servers, each over a new OkHttpClient with 120-second
 * connect, write and read timeouts. Every client stacks two application interceptors.
 * HeungsooInterceptor buffers and decompresses each response body into a string and re-wraps it.
 * An HttpLoggingInterceptor at BASIC level sends its lines through the shared fileLogger field to
 * Logger.d. Only the DKC client puts the EmptyBody converter ahead of a Gson converter that
 * handles Date through UnixEpochDateTypeAdapter; the other clients use a default Gson converter.
 * Each getter call builds a new client and proxy, and nothing is cached between calls.
 */
package com.eltevia.bluelink_c.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Both values are seconds, as TimeUnit.SECONDS at each use shows, and apply to connect, write
     * and read alike; DKC_TIMEOUT is read only by getDKCServerApi, the other three getters use
     * CCSP_TIMEOUT.
     */
    private final int DKC_TIMEOUT = 120;
    private final int CCSP_TIMEOUT = 120;

    public CCSPAccountApi getCcspAccountApi() {
        // Default client with no interceptors and OkHttp's own timeouts; it stays in use only if
        // building the configured client below throws.
        OkHttpClient okHttpClient = new OkHttpClient();
        CCSPAccountApi api;

        try {
            // add log
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(fileLogger); // request / response 로깅처리.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC); // 출력형식을 basic으로 한다.

            // HeungsooInterceptor is added first, so it is the outer application interceptor: its
            // proceed call runs through the logger, and the logger sees the response before its
            // body is rebuilt.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HeungsooInterceptor())
                    .addInterceptor(loggingInterceptor)     // log
                    .connectTimeout(CCSP_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(CCSP_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(CCSP_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Paths declared in CCSPAccountApi resolve against the CCSP_ACCOUNT base URL, and bodies
        // are mapped by a default Gson instance.
        api = new Retrofit.Builder()
                .baseUrl(AppConfig.ServerUrl.CCSP_ACCOUNT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build().create(CCSPAccountApi.class);

        return api;
    }

    public CCSPServerApi getCcspServerApi() {
        OkHttpClient okHttpClient = new OkHttpClient();
        CCSPServerApi api;

        try {
            // add log
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(fileLogger); // request / response 로깅처리.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC); // 출력형식을 basic으로 한다.

            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HeungsooInterceptor())
                    .addInterceptor(loggingInterceptor)     // log
                    .connectTimeout(CCSP_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(CCSP_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(CCSP_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the same CCSP_ACCOUNT base URL as getCcspAccountApi but exposes the CCSPServerApi
        // interface.
        api = new Retrofit.Builder()
                .baseUrl(AppConfig.ServerUrl.CCSP_ACCOUNT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build().create(CCSPServerApi.class);

        return api;
    }

    public DkcServerApi getDKCServerApi() {
        OkHttpClient okHttpClient = new OkHttpClient();
        DkcServerApi api;

        try {
            // add log
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(fileLogger); // request / response 로깅처리.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC); // 출력형식을 basic으로 한다.

            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HeungsooInterceptor())
                    .addInterceptor(loggingInterceptor)     // log
                    .connectTimeout(DKC_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DKC_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DKC_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Date fields in DKC requests and responses go through the adapter from
        // UnixEpochDateTypeAdapter instead of Gson's default date handling.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                .create();
        // Retrofit asks converter factories in the order they were added, so EmptyBody gets the
        // first look and hands non-empty bodies on to the Gson converter registered after it.
        api = new Retrofit.Builder()
                .baseUrl(AppConfig.ServerUrl.DKC_API_SERVER)
                .addConverterFactory(new EmptyBody())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build().create(DkcServerApi.class);

        return api;
    }

    public CCSPServerApi getTMSServerApi() {
        OkHttpClient okHttpClient = new OkHttpClient();
        CCSPServerApi api;

        try {
            // add log
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(fileLogger); // request / response 로깅처리.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC); // 출력형식을 basic으로 한다.

            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HeungsooInterceptor())
                    .addInterceptor(loggingInterceptor)     // log
                    .connectTimeout(CCSP_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(CCSP_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(CCSP_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same client setup as the CCSP getters, but bound to TMS_URL while still returning the
        // CCSPServerApi interface.
        api = new Retrofit.Builder()
                .baseUrl(AppConfig.ServerUrl.TMS_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build().create(CCSPServerApi.class);

        return api;
    }

    /**
     * Instance field initialised when RetrofitClient is constructed, so it is ready before any
     * getter passes it to HttpLoggingInterceptor; each logged line goes to Logger.d under the tag
     * Retrofit.
     */
    HttpLoggingInterceptor.Logger fileLogger = new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Logger.d("Retrofit", message);
        }
    };

    /**
     * Reads each response body in full, decompresses it according to Content-Encoding and swaps in
     * the decoded text, so readers further out get an uncompressed body.
     */
    class HeungsooInterceptor implements Interceptor {

        /**
         * Returns the body as UTF-8 text. A deflate value uses InflaterInputStream, gzip uses
         * GZIPInputStream, and any other value, null included, reads the bytes as they are. On an
         * IOException mid-read the error is logged and the text collected so far is returned, so a
         * damaged gzip body yields a truncated or empty string, not an exception.
         */
        private String readResponse(InputStream is, String contentEncodeing) {
            // InputStream 설정
            InputStream decompressedIn = null;
            InputStreamReader inReven = null;
            StringBuffer sb = new StringBuffer();
            char[] c = new char[1024];

            try {
                if ("deflate".equals(contentEncodeing)) { // deflate로 압축된 스트림
                    decompressedIn = new InflaterInputStream(is);
                } else if ("gzip".equals(contentEncodeing)) { // gzip으로 압축된 스트림
                    decompressedIn = new GZIPInputStream(is);
                } else {
                    decompressedIn = is;
                }

                inReven = new InputStreamReader(decompressedIn, "UTF-8");
                int l;
                // The loop ends when read returns -1 at end of stream; only the count of chars
                // actually read is appended from the 1024-char buffer.
                while (0 < (l = inReven.read(c))) {
                    sb.append(new String(c, 0, l));
                }
            } catch (IOException e) {
                LOG.error(e);
            }

            return sb.toString();
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());

            // Requesting Long.MAX_VALUE bytes pulls the whole body into the source's buffer, which
            // buffer.inputStream() then reads out.
            BufferedSource source = originalResponse.body().source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            // Headers are carried over unchanged, Content-Encoding included; that header's value
            // is only consulted to pick the decompressor.
            Headers.Builder origHeadrs = originalResponse.headers().newBuilder();
            Headers headers = origHeadrs.build();
            String responseBody = readResponse(buffer.inputStream(), headers.get("Content-Encoding"));

            // Only the status code is logged here; the decoded body text is not.
            Logger.d("OkHttp Intercepter", "<-- code = " + originalResponse.code());

            // Re-create the response before returning it because body can be read only once
            return originalResponse.newBuilder()
                    .headers(headers)
                    .body(ResponseBody.create(originalResponse.body().contentType(), responseBody))
                    .build();
        }
    }

    /**
     * Maps a response whose Content-Length is 0 to a null result instead of letting Gson parse it;
     * an unknown length of -1 still goes to the delegate. Bodies rebuilt by HeungsooInterceptor
     * come from a string, so an empty response reaches this check with length 0.
     */
    class EmptyBody extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                Annotation[] annotations, Retrofit retrofit) {
            // nextResponseBodyConverter skips this factory and returns the next one that accepts
            // the type, here the Gson converter added after it.
            final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    // responseBody null check
                    if (value.contentLength() == 0)
                        return null;
                    return delegate.convert(value);
                }
            };
        }
    }
}
