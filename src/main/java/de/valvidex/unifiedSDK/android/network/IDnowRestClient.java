/*
 * Gives out one shared client that builds a Retrofit interface of Network_RESTCalls for any
 * endpoint it is given. Each built adapter sends requests through CheckedClient, which applies the
 * UnifiedSDK connection flags when a connection opens. Every adapter converts JSON with the
 * client's single Gson and adds the Accept and client version headers to every request.
 */
package de.valvidex.unifiedSDK.android.network;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import de.valvidex.unifiedSDK.android.UnifiedSDK;
import de.valvidex.unifiedSDK.android.utils.Util_Util;
import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * Retrofit (1.x) access to the unified REST API: JSON through Gson, callbacks on the main thread.
 * Plain http endpoints are refused unless UnifiedSDK.getAllowHttpConnections(); certificates are
 * checked unless UnifiedSDK.getAllowInvalidCertificates().
 */
public class IDnowRestClient {

    /**
     * Created on the first call of getRestClient and kept for the life of the process.
     */
    private static IDnowRestClient restClient;
    /**
     * Shared by every adapter the client builds, so all endpoints parse JSON the same way.
     */
    private final Gson gson = new Gson();

    public static IDnowRestClient getRestClient() {
        if (restClient == null) {
            restClient = new IDnowRestClient();
        }
        return restClient;
    }

    /**
     * Builds a new adapter on each call and caches nothing per endpoint, so a caller that wants to
     * reuse the calls should keep the returned interface.
     */
    public Network_RESTCalls getCallsForEndpoint(String endpoint, Context context) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new CheckedClient())
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(request -> {
                    // Runs for each request made through the adapter, so every call carries these
                    // two headers.
                    request.addHeader("Accept", "application/json");
                    request.addHeader("X-Client-Version", Util_Util.CLIENT_VERSION);
                })
                .build();
        return restAdapter.create(Network_RESTCalls.class);
    }

    private static class CheckedClient extends UrlConnectionClient {
        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            // Checked before super opens anything, so a plain http URL fails with IOException
            // without reaching the network. With the flag on, such URLs pass through unchanged.
            if (request.getUrl().startsWith("http:") && !UnifiedSDK.getAllowHttpConnections()) {
                throw new IOException("HTTP connections are not allowed: " + request.getUrl());
            }
            HttpURLConnection connection = super.openConnection(request);
            if (connection instanceof HttpsURLConnection && UnifiedSDK.getAllowInvalidCertificates()) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                https.setSSLSocketFactory(TrustAll.TRUST_ALL.getSocketFactory());
                https.setHostnameVerifier((hostname, session) -> true);
            }
            return connection;
        }
    }

    /** Accepts every certificate; built on first use. */
    private static class TrustAll {
        static final SSLContext TRUST_ALL = create();

        private static SSLContext create() {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, new SecureRandom());
                return context;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
