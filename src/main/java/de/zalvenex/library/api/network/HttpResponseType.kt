package de.zalvenex.library.api.network

import io.ktor.client.call.TypeBase
import io.ktor.client.statement.HttpResponse

/**
 * Type token for requesting the full [HttpResponse].
 */
internal class HttpResponseType : TypeBase<HttpResponse>()
