/*
 * Performs REST calls against one endpoint and reports each result through callbacks, not return
 * values. The public get and post methods resolve the path, launch a coroutine on the shared IO
 * scope and hand off to suspendGet or suspendPost. Those build the client if needed, then turn the
 * HTTP status or any thrown exception into onSuccess or onError. The client is built once, under a
 * lock, with BouncyCastle TLS 1.2, optional pinning for the endpoint host, timeouts, logging and a
 * User-Agent header. postMultiple runs suspendPost for each task in order and reports progress
 * from real completions plus timer-driven steps.
 */
package de.zalvenex.library.api.network

import de.zalvenex.library.api.model.RestServerResponseError
import de.zalvenex.library.api.util.JsonAdapterBuilder
import de.zalvenex.library.api.util.LogUtil
import com.squareup.moshi.JsonEncodingException
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.jsse.provider.BouncyCastleJsseProvider
import java.net.URL
import java.security.KeyStore
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.ln1p
import kotlin.math.roundToInt

/**
 * The RestCaller implementation backed by a ktor OkHttp client using BouncyCastle TLS 1.2 and certificate pinning.
 * */
class RestCallerImpl(
    private val endpoint: URL,
    private val certHashes: List<String>,
    private val userAgentInfo: UserAgentInfo
) : RestCaller {
    /**
     * Assigned only by initClientIfNecessary, which skips the build when the field already holds a
     * client, so any client assigned earlier is used as is.
     */
    internal lateinit var client: HttpClient
    /**
     * Every launched call runs here on Dispatchers.IO, so all answer callbacks are invoked off the
     * caller's thread.
     */
    internal var scope = CoroutineScope(Dispatchers.IO)

    private val logger = LogUtil.getLogger(this.javaClass)

    /**
     * Plain string concatenation with no separator added or removed, so the endpoint and the path
     * together must supply exactly one slash between them.
     */
    internal fun getFullUrl(path: String) = URL(endpoint.toExternalForm() + path)

    override fun <ExpectedAnswerT> get(clazz: Class<ExpectedAnswerT>, path: String, answerCallback: RestCaller.AnswerCallback<ExpectedAnswerT>) {
        get(clazz, getFullUrl(path), answerCallback)
    }

    override fun <ExpectedAnswerT> get(clazz: Class<ExpectedAnswerT>, url: URL, answerCallback: RestCaller.AnswerCallback<ExpectedAnswerT>) {
        // Returns at once; the result arrives later through answerCallback.
        scope.launch {
            suspendGet(clazz, url, answerCallback)
        }
    }

    internal suspend fun <ExpectedAnswerT> suspendGet(clazz: Class<ExpectedAnswerT>, url: URL, answerCallback: RestCaller.AnswerCallback<ExpectedAnswerT>) {
        try {
            // Runs inside the try, so any exception thrown while building the client reaches the
            // callback as an error instead of escaping the coroutine.
            initClientIfNecessary()

            val response = client.get<HttpResponse>(url)

            // Only 200 counts as success; any other status, such as 201 or 204, takes the else
            // branch.
            when (response.status) {
                HttpStatusCode.OK -> {
                    val jsonAdapter = JsonAdapterBuilder.getJsonAdapter(clazz)
                    withContext(scope.coroutineContext) {
                        // The `!!` throws NullPointerException when the body is the JSON literal
                        // null; the catch passes that exception on unchanged.
                        jsonAdapter.fromJson(response.readText())!!
                    }.also {
                        answerCallback.onSuccess(it)
                    }
                }
                HttpStatusCode.BadRequest -> {
                    // A 400 body is parsed as the server's error model, and that parsed object is
                    // itself passed to onError.
                    val jsonAdapter = JsonAdapterBuilder.getJsonAdapter(RestServerResponseError::class.java)
                    withContext(scope.coroutineContext) {
                        jsonAdapter.fromJson(response.readText())!!
                    }.also {
                        logger.error("Backend returned error: $it")
                        answerCallback.onError(it)
                    }
                }
                else -> answerCallback.onError(UnexpectedBackendResponseException("Unexpected HTTP Status Code received: ${response.status}"))
            }
        } catch (e: Exception) {
            // Converts known failures into the library's exception types; unrecognised exceptions
            // go to the callback unchanged.
            val returnedAnswerCallbackException: Exception =
                when {
                    // Add more exception error parsing here
                    NetworkTimeoutException.instanceIsOfType(e) -> NetworkTimeoutException()
                    e is JsonEncodingException -> UnexpectedBackendResponseException(e.message)
                    // An IllegalArgumentException is reported as a pinning failure whatever its
                    // origin.
                    e is IllegalArgumentException || e is SSLPeerUnverifiedException -> CertificatePinningException(e.message)
                    else -> e
                }
            answerCallback.onError(returnedAnswerCallbackException)
        }
    }

    override fun post(path: String, jpgContent: ByteArray, answerCallback: RestCaller.AnswerCallback<Unit>) {
        // The body is built on the caller's thread before the coroutine starts; only sending
        // happens on the scope.
        val body = ByteArrayContent(jpgContent, ContentType.Image.JPEG)
        val fullUrl = getFullUrl(path)
        scope.launch {
            suspendPost(fullUrl, body, answerCallback)
        }
    }

    override fun post(path: String, json: String, answerCallback: RestCaller.AnswerCallback<Unit>) {
        val body = TextContent(json, ContentType.Application.Json)
        val fullUrl = getFullUrl(path)
        scope.launch {
            suspendPost(fullUrl, body, answerCallback)
        }
    }

    /**
     * Serves both post overloads and postMultiple; the callback is always invoked before this
     * returns, which postMultipleUploads relies on.
     */
    internal suspend fun suspendPost(
        url: URL,
        content: OutgoingContent.ByteArrayContent,
        callback: RestCaller.AnswerCallback<Unit>
    ) {
        try {
            initClientIfNecessary()
            val response = client.post<HttpResponse>(url) {
                body = content
            }
            when (response.status) {
                // For POST, only 204 is success; a 200 with a body falls to the else branch and is
                // reported as an unexpected status.
                HttpStatusCode.NoContent -> {
                    logger.info("204 No Content received for post call to ${url.toExternalForm()}")
                    callback.onSuccess(Unit)
                }
                HttpStatusCode.BadRequest -> {
                    val jsonAdapter = JsonAdapterBuilder.getJsonAdapter(RestServerResponseError::class.java)
                    withContext(scope.coroutineContext) {
                        jsonAdapter.fromJson(response.readText())!!
                    }.also {
                        logger.error("Backend returned error during POST call to ${url.toExternalForm()}: $it")
                        callback.onError(it)
                    }
                }
                else -> {
                    logger.error("Unexpected HTTP Status Code for POST call to ${url.toExternalForm()} received: ${response.status}")
                    callback.onError(UnexpectedBackendResponseException("Unexpected HTTP Status Code received: ${response.status}"))
                }
            }
        } catch (e: Exception) {
            // Same mapping as in suspendGet: timeouts, bad JSON and pinning failures get library
            // types, and anything else passes through.
            callback.onError(
                when {
                    NetworkTimeoutException.instanceIsOfType(e) -> NetworkTimeoutException()
                    e is JsonEncodingException -> UnexpectedBackendResponseException(e.message)
                    e is IllegalArgumentException || e is SSLPeerUnverifiedException -> CertificatePinningException(e.message)
                    else -> e
                }
            )
        }
    }

    /**
     * Calls from several coroutines can reach this at once; the lock makes sure only one client is
     * built and assigned.
     */
    @Synchronized
    private fun initClientIfNecessary() {
        if (!::client.isInitialized) {
            client = HttpClient(OkHttp) {
                // Non-2xx responses do not throw; the status is checked by the calls above.
                expectSuccess = false
                engine {
                    config {
                        // Use TLS 1.2 through the BouncyCastle JSSE provider
                        configureBcTls()

                        // Certificate pinning against the configured hashes; a "*" entry disables
                        // pinning
                        if (!certHashes.contains("*")) {
                            // Each remaining hash is pinned to the endpoint host only, so requests
                            // to other hosts are not pinned.
                            certificatePinner(
                                CertificatePinner.Builder().apply {
                                    // Non-ASCII characters are stripped and blank entries dropped,
                                    // so a list of only empty strings installs a pinner with no
                                    // pins.
                                    certHashes.map { it.removeNonAsciiCharacters() }.filter { it.isNotBlank() }.forEach {
                                        add(endpoint.host, "sha256/$it")
                                    }
                                }.build()
                            )
                        }

                        // The same 60-second constant bounds both connecting and each read.
                        connectTimeout(CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        // Set read timeout if the server does not respond
                        readTimeout(CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        retryOnConnectionFailure(true)

                        // Logs at BASIC level, which records request and response lines but not
                        // headers or bodies.
                        addInterceptor(HttpLoggingInterceptor { logger.info(it) }.apply { level = HttpLoggingInterceptor.Level.BASIC })

                        // As a network interceptor it runs for every network request, including
                        // redirects. OkHttp rejects non-ASCII header values, so they are stripped.
                        addNetworkInterceptor { chain ->
                            chain.proceed(
                                chain.request().newBuilder()
                                    .header("User-Agent", userAgentInfo.toString().removeNonAsciiCharacters())
                                    .build()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * This function removes every non-ASCII character from a string.
     */
    private fun String.removeNonAsciiCharacters() = this.replace(Regex("[^\\p{ASCII}]"), "")

    /**
     * Builds the socket factory from a BouncyCastle JSSE context and the platform's default trust
     * managers, and installs it together with its X509 trust manager.
     */
    private fun OkHttpClient.Builder.configureBcTls() {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        val sslContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName, BouncyCastleJsseProvider(BouncyCastleProvider()))
        sslContext.init(null, trustManagerFactory.trustManagers, null)
        val sslSocketFactory = sslContext.socketFactory
        // OkHttp needs the X509TrustManager alongside the factory; first() throws if the factory
        // supplies none.
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
        sslSocketFactory(sslSocketFactory, trustManager)
    }

    /**
     * The 0 report is sent on the caller's thread before any upload starts.
     */
    override fun postMultiple(uploads: List<UploadTask>, postMultipleCallback: RestCaller.PostMultipleCallback) {
        // Let the user know we're starting by reporting 0
        postMultipleCallback.onProgressChanged(0)

        scope.launch {
            postMultipleUploads(uploads, postMultipleCallback)
        }
    }

    /**
     * Sends the tasks in list order, one request each; an empty list sends nothing and calls no
     * callback. Progress weighs each upload by the logarithm of its size: sizes 1,000 and
     * 1,000,000 weigh about 6.9 and 13.8, so the first upload ends at 33%. While an upload runs,
     * simulated progress counts up to one below its target; the target is reported on its
     * success. After an error the remaining uploads are skipped.
     */
    private suspend fun postMultipleUploads(uploads: List<UploadTask>, postMultipleCallback: RestCaller.PostMultipleCallback) {
        // Weights are ln(1 + size), so a size of 0 weighs 0; if every size is 0, each target
        // becomes 100.
        val totalBytesTransfer = uploads.sumOf { ln1p(it.size.toDouble()) }
        var sentBytes = 0.0
        var sentPercentage = 0
        var errorOccurred = false

        for ((index, task) in uploads.withIndex()) {
            // This flag is already set here, because suspendPost calls onError before it returns.
            if (errorOccurred) continue

            // Target for this task is the cumulative weight including it; with sizes 1,000 and
            // 1,000,000 the second target is 100.
            val newSentPercentage = if (totalBytesTransfer > 0.0) ((sentBytes + ln1p(task.size.toDouble())) / totalBytesTransfer.toFloat() * 100).roundToInt() else 100
            // Simulated steps start at the last real percentage and stop one short of the target,
            // so the real report in onSuccess always comes after them.
            val fakeProgressReporter = FakeProgressReporter(sentPercentage, newSentPercentage - 1, 500L) {
                postMultipleCallback.onProgressChanged(it)
            }
            fakeProgressReporter.start()
            val answerCallback = object : RestCaller.AnswerCallback<Unit> {
                override fun onSuccess(answer: Unit) {
                    fakeProgressReporter.stop()
                    sentBytes += ln1p(task.size.toDouble())
                    // Recomputed from the cumulative weight, so the next task's simulated progress
                    // starts from this value.
                    sentPercentage = if (totalBytesTransfer > 0.0) (sentBytes / totalBytesTransfer.toFloat() * 100).roundToInt() else 100
                    postMultipleCallback.onProgressChanged(sentPercentage)
                    // onSuccess for the whole batch fires only after the last task succeeds, since
                    // any error skips all later tasks.
                    if (index == uploads.lastIndex) {
                        postMultipleCallback.onSuccess()
                    }
                }

                override fun onError(exception: Exception) {
                    // The overall error is reported before the timer stops, so a last simulated
                    // step may arrive after onError.
                    postMultipleCallback.onError(exception)
                    fakeProgressReporter.stop()
                    errorOccurred = true
                }
            }

            // Only these two task types are handled.
            when (task) {
                is BinaryUploadTask -> suspendPost(getFullUrl(task.path), ByteArrayContent(task.jpgContent, ContentType.Image.JPEG), answerCallback)
                is JsonUploadTask -> suspendPost(getFullUrl(task.path), TextContent(task.json, ContentType.Application.Json), answerCallback)
            }
        }
    }

    /**
     * Each instance owns its own Timer thread; the callback runs on that thread, not the
     * coroutine's.
     */
    private class FakeProgressReporter(startVal: Int, private val maxReportedVal: Int, private val intervalMs: Long, val callback: (Int) -> Unit) {
        private val timer: Timer = Timer()
        private var currentVal: Int = startVal

        fun start() {
            // First tick after one interval, then one per interval: starting at 0 with a maximum
            // of 32 at 500 ms, it reports 1 through 32 over 16 seconds.
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    currentVal++
                    callback.invoke(currentVal)
                    if (currentVal >= maxReportedVal) {
                        // This cancels only the task; the Timer thread itself ends when stop is
                        // called.
                        cancel()
                    }
                }
            }, intervalMs, intervalMs)
        }

        fun stop() {
            // Cancels the Timer and any task still scheduled; ticks already finished are not
            // undone.
            timer.cancel()
        }
    }

    companion object {
        const val CONNECTION_TIMEOUT_IN_SECONDS = 60L
    }
}
