/*
 * Forwards each percentage from a FakeProgressReporter to the batch callback's onProgressChanged.
 */
package de.zalvenex.library.api.network

internal class ProgressLambda(private val postMultipleCallback: RestCaller.PostMultipleCallback) : Function1<Int, Unit> {

    override fun invoke(i: Int) {
        postMultipleCallback.onProgressChanged(i);
    }
}
