package de.zalvenex.library.api.network

import de.zalvenex.library.api.model.RestServerResponseError
import de.zalvenex.library.api.util.JsonAdapterBuilder
import de.zalvenex.library.api.util.LogUtil
import de.zalvenex.mobile.com.squareup.moshi.JsonEncodingException
import de.zalvenex.mobile.io.ktor.client.HttpClient
import de.zalvenex.mobile.io.ktor.client.engine.okhttp.OkHttp
import de.zalvenex.mobile.io.ktor.client.request.get
import de.zalvenex.mobile.io.ktor.client.request.post
import de.zalvenex.mobile.io.ktor.client.statement.HttpResponse
import de.zalvenex.mobile.io.ktor.client.statement.readText
import de.zalvenex.mobile.io.ktor.http.ContentType
import de.zalvenex.mobile.io.ktor.http.HttpStatusCode
import de.zalvenex.mobile.io.ktor.http.content.ByteArrayContent
import de.zalvenex.mobile.io.ktor.http.content.OutgoingContent
import de.zalvenex.mobile.io.ktor.http.content.TextContent
import de.zalvenex.mobile.okhttp3.CertificatePinner
import de.zalvenex.mobile.okhttp3.OkHttpClient
import de.zalvenex.mobile.okhttp3.TlsVersion
import de.zalvenex.mobile.org.spongycastle.jce.provider.BouncyCastleProvider
import de.zalvenex.mobile.org.spongycastle.jsse.provider.BouncyCastleJsseProvider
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

/**
 * The RestCaller implementation backed by a ktor OkHttp client using BouncyCastle TLS 1.2 and certificate pinning.
 * */
class RestCallerImpl(
    private val endpoint: URL,
    private val certHashes: List<String>,
    private val userAgentInfo: UserAgentInfo
) : RestCaller {
    internal lateinit var client: HttpClient
    internal var scope = CoroutineScope(Dispatchers.IO)

    private val logger = LogUtil.getLogger(this.javaClass)

    internal fun getFullUrl(path: String) = URL(endpoint.toExternalForm() + path)

    override fun <ExpectedAnswerT> get(clazz: Class<ExpectedAnswerT>, path: String, answerCallback: RestCaller.AnswerCallback<ExpectedAnswerT>) {
        get(clazz, getFullUrl(path), answerCallback)
    }

    override fun <ExpectedAnswerT> get(clazz: Class<ExpectedAnswerT>, url: URL, answerCallback: RestCaller.AnswerCallback<ExpectedAnswerT>) {
        scope.launch {
            suspendGet(clazz, url, answerCallback)
        }
    }

    internal suspend fun <ExpectedAnswerT> suspendGet(clazz: Class<ExpectedAnswerT>, url: URL, answerCallback: RestCaller.AnswerCallback<ExpectedAnswerT>) {
        try {
            initClientIfNecessary()

            val response = client.get<HttpResponse>(url)

            when (response.status) {
                HttpStatusCode.OK -> {
                    val jsonAdapter = JsonAdapterBuilder.getJsonAdapter(clazz)
                    // Parsing runs in the scope's IO context. A literal "null" body makes fromJson
                    // return null, and the !! turns that into a NullPointerException that reaches
                    // onError unchanged.
                    withContext(scope.coroutineContext) {
                        jsonAdapter.fromJson(response.readText())!!
                    }.also {
                        answerCallback.onSuccess(it)
                    }
                }
                HttpStatusCode.BadRequest -> {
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
            // The checks run in order, so a timeout is recognised before any other mapping, and
            // unmatched exceptions pass through as they are.
            val returnedAnswerCallbackException: Exception =
                when {
                    // Add more exception error parsing here
                    NetworkTimeoutException.instanceIsOfType(e) -> NetworkTimeoutException()
                    e is JsonEncodingException -> UnexpectedBackendResponseException(e.message)
                    // Client setup runs inside this try, so an IllegalArgumentException from the
                    // pinner builder rejecting a malformed hash is reported here as a pinning
                    // failure.
                    e is IllegalArgumentException || e is SSLPeerUnverifiedException -> CertificatePinningException(e.message)
                    else -> e
                }
            answerCallback.onError(returnedAnswerCallbackException)
        }
    }

    /**
     * The body and URL are built before launching, so a bad path throws to the caller rather than
     * reaching the callback.
     */
    override fun post(path: String, jpgContent: ByteArray, answerCallback: RestCaller.AnswerCallback<Unit>) {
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
                // POST succeeds only on 204. A 200 with a body is reported as an unexpected
                // status.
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

    private fun initClientIfNecessary() {
        if (!::client.isInitialized) {
            client = HttpClient(OkHttp) {
                engine {
                    config {
                        // Use TLS 1.2 through the BouncyCastle JSSE provider
                        configureBcTls()

                        // Certificate pinning against the configured hashes
                        certificatePinner(
                            CertificatePinner.Builder().apply {
                                // Hashes are stripped of non-ASCII characters and blank entries
                                // are dropped. If none remain, no pin is added for the host.
                                certHashes.map { it.removeNonAsciiCharacters() }.filter { it.isNotBlank() }.forEach {
                                    // Pins are bound to endpoint.host only. A URL passed directly
                                    // to get() with another host is not matched by them.
                                    add(endpoint.host, "sha256/$it")
                                }
                            }.build()
                        )

                        // Set read timeout if the server does not respond
                        readTimeout(CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)

                        // As a network interceptor it runs for every network request, including
                        // redirects.
                        addNetworkInterceptor(UserAgentInterceptor(userAgentInfo))
                    }
                }
            }
        }
    }

    /**
     * This function removes every non-ASCII character from a string.
     */
    private fun String.removeNonAsciiCharacters() = this.replace(Regex("[^\\p{ASCII}]"), "")

    private fun OkHttpClient.Builder.configureBcTls() {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trust anchors.
        trustManagerFactory.init(null as KeyStore?)
        val sslContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName(), BouncyCastleJsseProvider(BouncyCastleProvider()))
        sslContext.init(null, trustManagerFactory.trustManagers, null)
        val sslSocketFactory = sslContext.socketFactory
        // This throws NoSuchElementException if the factory yields no X509TrustManager.
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
        sslSocketFactory(sslSocketFactory, trustManager)
    }

    override fun postMultiple(uploads: List<UploadTask>, postMultipleCallback: RestCaller.PostMultipleCallback) {
        // Let the user know we're starting by reporting 0
        postMultipleCallback.onProgressChanged(0)

        scope.launch {
            postMultipleUploads(uploads, postMultipleCallback)
        }
    }

    /**
     * Adds 1 every intervalMs on the Timer thread, first after one interval, and stops once
     * maxReportedVal is reached. For example, start 0, max 3 and 500 ms report 1, 2 and 3 at 500,
     * 1000 and 1500 ms. If startVal is already at or above the maximum, startVal+1 is still
     * reported once.
     */
    private class FakeProgressReporter(startVal: Int, private val maxReportedVal: Int, private val intervalMs: Long, val callback: (Int) -> Unit) {
        private val timer: Timer = Timer()
        private var currentVal: Int = startVal

        fun start() {
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    currentVal++
                    callback.invoke(currentVal)
                    if (currentVal >= maxReportedVal) {
                        // This cancels only the task; the Timer thread lives until stop().
                        cancel()
                    }
                }
            }, intervalMs, intervalMs)
        }

        /**
         * After this the reporter cannot be started again, because scheduling on a cancelled Timer
         * throws IllegalStateException.
         */
        fun stop() {
            timer.cancel()
        }
    }

    companion object {
        const val CONNECTION_TIMEOUT_IN_SECONDS = 60L
    }
}
