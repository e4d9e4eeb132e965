/*
 * Completion callback for one upload in postMultiple. Its Ref fields are shared with that loop and
 * with the other uploads' callbacks. On success it adds this upload's weight to the running sum
 * and reports the new percentage. On error it marks the batch as failed, which makes the loop skip
 * later uploads. Both paths stop the current fake progress reporter.
 */
package de.zalvenex.library.api.network

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

internal class OneCallAnswerCallback(private val postMultipleCallback: RestCaller.PostMultipleCallback, private val uploads: List<UploadTask>, private val fakeProgressReporter: Ref.ObjectRef<RestCallerImpl.FakeProgressReporter?>, private val sentBytes: Ref.DoubleRef, private val index: Int, private val sentPercentage: Ref.IntRef, private val totalBytesTransfer: Double, private val errorOccurred: Ref.BooleanRef) : RestCaller.AnswerCallback<Unit> {

    override fun onSuccess(answer: Unit) {
        fakeProgressReporter.element!!.stop();
        sentBytes.element += Math.log1p(uploads[index].size.toDouble());
        // With two uploads of equal size, each adds half the total, so the first success reports
        // 50 and the second reports 100.
        sentPercentage.element = if (totalBytesTransfer > 0.0) (sentBytes.element / totalBytesTransfer.toFloat() * 100).roundToInt() else 100;
        postMultipleCallback.onProgressChanged(sentPercentage.element);

        if (index == uploads.lastIndex) {
            postMultipleCallback.onSuccess();
        }
    }

    override fun onError(exception: Exception) {
        postMultipleCallback.onError(exception);
        fakeProgressReporter.element!!.stop();
        errorOccurred.element = true;
    }
}
