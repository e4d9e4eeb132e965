/*
 * Parses the response body text with the given Moshi adapter, throwing a NullPointerException if
 * it decodes to null.
 */
package de.zalvenex.library.api.network

import com.squareup.moshi.JsonAdapter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText

internal suspend fun <T : Any> HttpResponse.readAnswer(jsonAdapter: JsonAdapter<T>): T = jsonAdapter.fromJson(readText())!!
