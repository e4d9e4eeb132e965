package de.zalvenex.library.api.network

import com.squareup.moshi.JsonAdapter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText

// Parses the error body of a GET response with the given adapter.
internal suspend fun getServerResponseError(
    adapter: JsonAdapter<*>,
    response: HttpResponse
): Any {
    // fromJson returns null for a JSON null body, so !! then throws NullPointerException.
    return adapter.fromJson(response.readText())!!
}
