/*
 * Sends a list of uploads one after another through suspendPost and reports a single progress
 * percentage for the whole batch. Each upload is weighted by log1p of its size, so large uploads
 * count for less than their byte share. Before each request, a FakeProgressReporter is started
 * with the current percentage and one less than the percentage this upload will reach, reporting
 * through ProgressLambda. OneCallAnswerCallback then stops it and reports the real value.
 */
package de.zalvenex.library.api.network

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.content.TextContent

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

internal suspend fun RestCallerImpl.postMultiple(uploads: List<UploadTask>, postMultipleCallback: RestCaller.PostMultipleCallback) {
    val errorOccurred: Ref.BooleanRef = Ref.BooleanRef();
    errorOccurred.element = false;
    val sentBytes: Ref.DoubleRef = Ref.DoubleRef();
    var totalBytesTransfer: Double = 0.0;
    sentBytes.element = 0.0 as Double;

    for (el in uploads) {
        // A 0-byte upload has weight 0, so a list of empty uploads gives a total of 0, which the
        // percentage code reports as 100.
        totalBytesTransfer += Math.log1p(el.size.toDouble());
    }

    val sentPercentage: Ref.IntRef = Ref.IntRef();
    sentPercentage.element = 0;
    val fakeProgressReporter: Ref.ObjectRef<RestCallerImpl.FakeProgressReporter?> = Ref.ObjectRef();
    fakeProgressReporter.element = null as RestCallerImpl.FakeProgressReporter?;

    for (i in uploads.indices) {
        val answerCallback: OneCallAnswerCallback = OneCallAnswerCallback(postMultipleCallback, uploads, fakeProgressReporter, sentBytes, i, sentPercentage, totalBytesTransfer, errorOccurred);

        // This only takes effect if the previous suspendPost has already invoked its callback by
        // the time it returns.
        if (errorOccurred.element) {
            // Skip the remaining uploads once an upload failed
            continue;
        }

        // This is the percentage after this upload finishes. For example, with a total of 10.0, a
        // sent sum of 4.0 and an upload weighing 2.0, it comes to 60.
        val newSentPercentage = if (totalBytesTransfer > 0.0) ((sentBytes.element + Math.log1p(uploads[i].size.toDouble())) / totalBytesTransfer.toFloat() * 100).roundToInt() else 100;
        fakeProgressReporter.element = RestCallerImpl.FakeProgressReporter(sentPercentage.element, newSentPercentage - 1, 500L, ProgressLambda(postMultipleCallback));
        fakeProgressReporter.element!!.start();
        val task: UploadTask = uploads.get(i);

        if (task is BinaryUploadTask) {
            this.suspendPost(this.getFullUrl(task.path), ByteArrayContent(task.jpgContent, ContentType.Image.JPEG), answerCallback);
        }

        if (task is JsonUploadTask) {
            this.suspendPost(this.getFullUrl(task.path), TextContent(task.json, ContentType.Application.Json), answerCallback);
        }
    }
}
