package de.zalvenex.library.api.network

import de.zalvenex.mobile.io.ktor.client.call.TypeBase
import de.zalvenex.mobile.io.ktor.client.statement.HttpResponse

/**
 * Type token for requesting the full [HttpResponse].
 */
internal class HttpResponseType : TypeBase<HttpResponse>()
