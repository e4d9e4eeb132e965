/*
 * The two get overloads take the expected answer type as a Class and reach the backend either by
 * path or by full URL. The two post overloads send JPEG bytes or a JSON string and answer Unit.
 * postMultiple sends a list of UploadTasks with progress, then success or an error.
 */
package de.zalvenex.library.api.network

import java.net.URL

/**
 * Calls to the backend; every answer arrives on the callback.
 */
interface RestCaller {
    fun <ExpectedAnswerT> get(clazz: Class<ExpectedAnswerT>, path: String, answerCallback: AnswerCallback<ExpectedAnswerT>)

    fun <ExpectedAnswerT> get(clazz: Class<ExpectedAnswerT>, url: URL, answerCallback: AnswerCallback<ExpectedAnswerT>)

    fun post(path: String, jpgContent: ByteArray, answerCallback: AnswerCallback<Unit>)

    fun post(path: String, json: String, answerCallback: AnswerCallback<Unit>)

    fun postMultiple(uploads: List<UploadTask>, postMultipleCallback: PostMultipleCallback)

    interface AnswerCallback<T> {
        fun onSuccess(answer: T)
        fun onError(exception: Exception)
    }

    interface PostMultipleCallback {
        fun onSuccess()
        fun onProgressChanged(newProgress: Int)
        fun onError(exception: Exception)
    }
}
