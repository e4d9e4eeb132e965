/*
 * Wraps each of five callback interfaces so that no call reaches the caller's callback directly.
 * Instead, each call is packed into a lambda and handed to a CallbackDispatcher. Each wrap
 * function returns a new anonymous implementation of the same interface, holding only the
 * dispatcher and the original callback. Every overridden method forwards its arguments unchanged
 * through callOnMainThread, which turns the lambda into a Runnable for dispatch. The dispatcher
 * alone decides when, and on which thread, the forwarded call runs.
 */
package de.zalvenex.library.api.util

import de.zalvenex.eid.callback.CallbackDispatcher
import de.zalvenex.library.api.CheckFailedReason
import de.zalvenex.library.api.RequiredData
import de.zalvenex.library.api.SecretWrong
import de.zalvenex.library.api.StartOnlyBackendCallback
import de.zalvenex.library.api.StartOnlyBackendTerminationReason
import de.zalvenex.library.api.UploadAdditionalDataTerminationReason
import de.zalvenex.library.api.UploadDocumentsError
import de.zalvenex.library.api.UploadTerminationReason
import de.zalvenex.library.api.authentication.AdditionalDataCallback
import de.zalvenex.library.api.authentication.AuthenticationCallback
import de.zalvenex.library.api.authentication.DocumentsCallback
import de.zalvenex.library.api.authentication.PinTerminationReason
import de.zalvenex.library.api.authentication.StartCallback
import de.zalvenex.library.api.authentication.StartTerminationReason
import de.zalvenex.library.api.authentication.document.DocumentBuilder
import java.net.URL
import java.util.HashMap

/**
 * Stateless singleton: it has no fields, so concurrent callers of the wrap functions share nothing
 * beyond what they pass in.
 */
object MainThreadSwitcher {

    /**
     * Each call builds a fresh wrapper. Wrapping an already wrapped callback sends every call
     * through the dispatcher twice: once for the outer lambda, then again inside the inner
     * wrapper.
     */
    fun wrapAuthenticationCallsInMainThread(
        callbackDispatcher: CallbackDispatcher,
        authenticationCallback: AuthenticationCallback
    ): AuthenticationCallback {
        // The anonymous object captures both parameters, so the original callback and the
        // dispatcher stay reachable for as long as the returned wrapper is referenced.
        return object : AuthenticationCallback {
            /**
             * The builder reference is handed on as is, so the wrapped callback works on the same
             * DocumentBuilder instance the wrapper received.
             */
            override fun onImagesRequired(documentBuilder: DocumentBuilder) {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onImagesRequired(documentBuilder)
                }
            }

            override fun onEidCardCheckFailed(failedReason: CheckFailedReason) {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onEidCardCheckFailed(failedReason)
                }
            }

            override fun onProcessTerminated(terminationReason: PinTerminationReason) {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onProcessTerminated(terminationReason)
                }
            }

            /**
             * The token is captured when this method runs, and the wrapped callback receives that
             * same String whenever the dispatcher executes the lambda.
             */
            override fun onSuccess(resultToken: String) {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onSuccess(resultToken)
                }
            }

            override fun onSecretWrong(triesLeft: SecretWrong) {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onSecretWrong(triesLeft)
                }
            }

            override fun onEidCardLost() {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onEidCardLost()
                }
            }

            override fun onEidCardFound() {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onEidCardFound()
                }
            }

            override fun onConnectionTimeout() {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onConnectionTimeout()
                }
            }

            override fun onAdditionalDataRequired(requiredData: RequiredData) {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onAdditionalDataRequired(requiredData)
                }
            }

            /**
             * No range check happens here: any Int, including negative or above 100, reaches the
             * wrapped callback unchanged.
             */
            override fun onAuthenticationProgress(percentage: Int) {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onAuthenticationProgress(percentage)
                }
            }

            override fun onReturnUrl(url: URL) {
                callOnMainThread(callbackDispatcher) {
                    authenticationCallback.onReturnUrl(url)
                }
            }
        }
    }

    /**
     * Same pattern as the authentication wrapper, but covering the three StartCallback methods.
     */
    fun wrapStartCallsInMainThread(callbackDispatcher: CallbackDispatcher, startCallback: StartCallback): StartCallback {
        return object : StartCallback {
            override fun onConnectionTimeout() {
                callOnMainThread(callbackDispatcher) {
                    startCallback.onConnectionTimeout()
                }
            }

            /**
             * The map and array are captured by reference, not copied. If the dispatcher runs the
             * lambda later, the wrapped callback sees their contents as they are at that moment,
             * not as they were when onSuccess was called.
             */
            override fun onSuccess(businessUseCase: String, certificateInfo: HashMap<String, String>, dataToBeRead: Array<String>) {
                callOnMainThread(callbackDispatcher) {
                    startCallback.onSuccess(businessUseCase, certificateInfo, dataToBeRead)
                }
            }

            override fun onProcessTerminated(terminationReason: StartTerminationReason) {
                callOnMainThread(callbackDispatcher) {
                    startCallback.onProcessTerminated(terminationReason)
                }
            }
        }
    }

    /**
     * The wrapper delegates to uploadAdditionalDataCallback, and each of its five methods goes
     * through callOnMainThread exactly once.
     */
    fun wrapAdditionalDataCallsInMainThread(
        callbackDispatcher: CallbackDispatcher,
        uploadAdditionalDataCallback: AdditionalDataCallback
    ): AdditionalDataCallback {
        return object : AdditionalDataCallback {
            override fun onImagesRequired(documentBuilder: DocumentBuilder) {
                callOnMainThread(callbackDispatcher) {
                    uploadAdditionalDataCallback.onImagesRequired(documentBuilder)
                }
            }

            override fun onSuccess(resultToken: String) {
                callOnMainThread(callbackDispatcher) {
                    uploadAdditionalDataCallback.onSuccess(resultToken)
                }
            }

            override fun onProcessTerminated(uploadAdditionalDataTerminationReason: UploadAdditionalDataTerminationReason) {
                callOnMainThread(callbackDispatcher) {
                    uploadAdditionalDataCallback.onProcessTerminated(uploadAdditionalDataTerminationReason)
                }
            }

            override fun onConnectionTimeout() {
                callOnMainThread(callbackDispatcher) {
                    uploadAdditionalDataCallback.onConnectionTimeout()
                }
            }

            override fun onReturnUrl(url: URL) {
                callOnMainThread(callbackDispatcher) {
                    uploadAdditionalDataCallback.onReturnUrl(url)
                }
            }
        }
    }

    /**
     * Single-expression lambdas here behave the same as the block lambdas above: one dispatch per
     * call, with arguments unchanged.
     */
    fun wrapUploadDocumentsCallsInMainThread(
        callbackDispatcher: CallbackDispatcher,
        documentsCallback: DocumentsCallback
    ): DocumentsCallback {
        return object : DocumentsCallback {
            override fun onSuccess(resultToken: String) {
                callOnMainThread(callbackDispatcher) { documentsCallback.onSuccess(resultToken) }
            }

            override fun onError(error: UploadDocumentsError) {
                callOnMainThread(callbackDispatcher) { documentsCallback.onError(error) }
            }

            override fun onConnectionTimeout() {
                callOnMainThread(callbackDispatcher) { documentsCallback.onConnectionTimeout() }
            }

            override fun onProcessTerminated(uploadTerminationReason: UploadTerminationReason) {
                callOnMainThread(callbackDispatcher) { documentsCallback.onProcessTerminated(uploadTerminationReason) }
            }

            /**
             * As with authentication progress, the percentage is forwarded without bounds checking
             * or rate limiting. Each progress update therefore becomes its own dispatch.
             */
            override fun onUploadProgress(percentage: Int) {
                callOnMainThread(callbackDispatcher) { documentsCallback.onUploadProgress(percentage) }
            }

            override fun onReturnUrl(url: URL) {
                callOnMainThread(callbackDispatcher) { documentsCallback.onReturnUrl(url) }
            }
        }
    }

    /**
     * The smallest wrapper. Its onSuccess carries no arguments, so the lambda captures only the
     * original callback.
     */
    fun wrapStartOnlyBackendCallbackCallsInMainThread(
        callbackDispatcher: CallbackDispatcher,
        startOnlyBackendCallback: StartOnlyBackendCallback
    ): StartOnlyBackendCallback {
        return object : StartOnlyBackendCallback {
            override fun onSuccess() {
                callOnMainThread(callbackDispatcher) { startOnlyBackendCallback.onSuccess() }
            }

            override fun onProcessTerminated(terminationReason: StartOnlyBackendTerminationReason) {
                callOnMainThread(callbackDispatcher) { startOnlyBackendCallback.onProcessTerminated(terminationReason) }
            }

            override fun onConnectionTimeout() {
                callOnMainThread(callbackDispatcher) { startOnlyBackendCallback.onConnectionTimeout() }
            }
        }
    }

    /**
     * method?.let turns a non-null lambda into a Runnable whose run invokes it. A null method
     * yields null, which is passed to dispatch as is. Every call in this object passes a non-null
     * lambda, so the wrappers above always hand dispatch a Runnable. This function returns as soon
     * as dispatch returns, so whether the callback has already run by then depends on the
     * dispatcher.
     */
    private fun callOnMainThread(callbackDispatcher: CallbackDispatcher, method: (() -> Unit)?) {
        callbackDispatcher.dispatch(method?.let { Runnable { it.invoke() } })
    }
}
