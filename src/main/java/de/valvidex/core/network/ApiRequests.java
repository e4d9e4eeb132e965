/*
 * Sends the ident server's REST requests through one OkHttp client that is kept on the
 * orchestrator and built from the current config on first use. Each public call builds a URL from
 * the environment's REST base, then "api/v1", then its own path segments. It adds a JSON body or
 * the session header, and hands the request to send, which enqueues it. The OkHttp callback thread
 * reads and parses the answer, then posts one ApiCallback method to the main looper. Uploads
 * derive a second client from the shared one, with a longer write timeout.
 */
package de.valvidex.core.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.rest.IDnowCancelRequest;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowOriginalData;
import de.valvidex.core.data.rest.IDnowResources;
import de.valvidex.core.data.rest.IDnowResourcesRequest;
import de.valvidex.core.data.rest.IDnowStartResponse;
import de.valvidex.core.data.rest.StartBodyRequest;
import de.valvidex.core.util.CustomerConfig;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The REST calls of the ident server, under the REST base URL of the configured environment.
 * Every callback runs on the main thread: a 2xx answer gives onSuccess with the parsed body (null
 * when it does not parse; file calls get the body itself), any other status onHttpError, and an
 * I/O failure onNetworkFailure. Calls made for a session carry its key in SESSION_HEADER.
 */
public final class ApiRequests {

    public interface ApiCallback {
        void onSuccess(Object response);

        void onNetworkFailure();

        void onHttpError(int httpCode);
    }

    public static final String SESSION_HEADER = "X-Session-Key";
    /**
     * Content type of every posted JSON body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Used from the caller's thread in json and from OkHttp threads in parse; a Gson instance may
     * be shared across threads.
     */
    private static final Gson gson = new Gson();

    private ApiRequests() {
    }

    /**
     * Timeouts from CustomerConfig (connect, read, and socket for writes), body logging when the
     * config asks for it.
     */
    public static OkHttpClient buildClient(IDnowConfig config) {
        // The timeouts are read once, when the client is built; later changes to CustomerConfig do
        // not reach a client already cached in orchestrator.apiClient.
        CustomerConfig settings = CustomerConfig.getInstance();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(settings.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(settings.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(settings.getSocketTimeout(), TimeUnit.MILLISECONDS);
        // A null config gives a client without logging.
        if (config != null && config.httpLogging) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        return builder.build();
    }

    private static OkHttpClient client() {
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        // The client is built at the first call and reused afterwards; clearing apiClient makes
        // the next call build a fresh one from the config of that moment.
        if (orchestrator.apiClient == null) {
            orchestrator.apiClient = buildClient(IDnowOrchestrator.config);
        }
        return orchestrator.apiClient;
    }

    private static HttpUrl.Builder url(String... segments) {
        // Without a config the LIVE base is used; resolveBaseUrl maps CUSTOM to the config's first
        // server.
        ServerEnvironment.Environment environment = IDnowOrchestrator.config != null ? IDnowOrchestrator.config.environment : ServerEnvironment.Environment.LIVE;
        HttpUrl.Builder builder = HttpUrl.get(ServerEnvironment.resolveBaseUrl(environment, ServerEnvironment.EndpointType.REST))
                .newBuilder().addPathSegments("api/v1");
        for (String segment : segments) {
            // addPathSegment percent-encodes each value as one segment, so a slash inside a token
            // does not add a path level.
            builder.addPathSegment(segment == null ? "" : segment);
        }
        return builder;
    }

    private static RequestBody json(Object body) {
        // Gson leaves null fields out of the JSON by default.
        return RequestBody.create(gson.toJson(body), JSON);
    }

    public static void getClientInfo(String token, ApiCallback callback) {
        // Client info is the only call here that sends neither a short name nor a session key.
        send(client(), new Request.Builder().url(url("idents", token, "client").build()).build(), IDnowClientInfo.class, callback);
    }

    public static void startIdent(String token, String shortName, StartBodyRequest body, ApiCallback callback) {
        // The short name comes before "idents", as in api/v1/{shortName}/idents/{token}/start.
        send(client(), new Request.Builder().url(url(shortName, "idents", token, "start").build()).post(json(body)).build(),
                IDnowStartResponse.class, callback);
    }

    public static void cancelIdent(String token, String shortName, IDnowCancelRequest body, ApiCallback callback) {
        // With a null type, a 2xx answer calls onSuccess(null) without reading the body.
        send(client(), new Request.Builder().url(url(shortName, "idents", token, "cancel").build()).post(json(body)).build(),
                null, callback);
    }

    public static void getResources(IDnowResourcesRequest body, ApiCallback callback) {
        send(client(), new Request.Builder().url(url("resources").build()).header(SESSION_HEADER, String.valueOf(body.sessionKey))
                .post(json(body)).build(), IDnowResources.class, callback);
    }

    public static void getFont(String sessionKey, String font, ApiCallback callback) {
        send(client(), session(url("fonts", font), sessionKey).build(), ResponseBody.class, callback);
    }

    public static void getEmiratesConfig(String sessionKey, String fileName, ApiCallback callback) {
        send(client(), session(url("emiratesnfc", fileName), sessionKey).build(), ResponseBody.class, callback);
    }

    public static void getQesOriginalData(String sessionKey, ApiCallback callback) {
        send(client(), session(url("qes", "originaldata"), sessionKey).build(), IDnowOriginalData.class, callback);
    }

    /**
     * Uploads one recording of the given kind (LIVENESS or SECURITY_FEATURE); writes may take the
     * upload timeout.
     */
    public static void uploadVideoRecording(OkHttpClient apiClient, String sessionKey, MultipartBody.Part part, String kind, ApiCallback callback) {
        // newBuilder keeps the base client's connection pool and dispatcher and changes only the
        // write timeout, so the shared client stays as it was.
        OkHttpClient uploadClient = (apiClient != null ? apiClient : client()).newBuilder()
                .writeTimeout(CustomerConfig.getInstance().getUploadTimeout(), TimeUnit.MILLISECONDS).build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addPart(part).build();
        send(uploadClient, session(url("recordings", kind), sessionKey).post(body).build(), null, callback);
    }

    private static Request.Builder session(HttpUrl.Builder url, String sessionKey) {
        // OkHttp's header() rejects a null value; String.valueOf sends a missing key as the text
        // "null" instead.
        return new Request.Builder().url(url.build()).header(SESSION_HEADER, String.valueOf(sessionKey));
    }

    private static void send(OkHttpClient client, Request request, final Type type, final ApiCallback callback) {
        // enqueue runs the call on OkHttp's dispatcher threads, so both methods below run off the
        // main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback::onNetworkFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, the error path included, so
                // the connection is released; results are fully read before the close.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // The code is copied into a final local because the lambda runs later on
                        // the main thread.
                        final int code = response.code();
                        post(() -> callback.onHttpError(code));
                        return;
                    }
                    final Object result = parse(body, type);
                    post(() -> callback.onSuccess(result));
                } catch (IOException e) {
                    post(callback::onNetworkFailure);
                }
            }
        });
    }

    /**
     * Files are read whole here, off the main thread. A body that is not the expected JSON gives
     * null.
     */
    private static Object parse(ResponseBody body, Type type) throws IOException {
        if (type == null || body == null) {
            return null;
        }
        if (type == ResponseBody.class) {
            // bytes() loads the whole file into memory; the copy keeps the content type and stays
            // readable after the original body is closed.
            return ResponseBody.create(body.bytes(), body.contentType());
        }
        try {
            // Gson returns null for an empty body; parse errors are runtime exceptions and also
            // give null.
            return gson.fromJson(body.string(), type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void post(Runnable action) {
        // Every post goes to the main looper, so the callbacks run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(action);
    }
}
