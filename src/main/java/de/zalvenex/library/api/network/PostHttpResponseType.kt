package de.zalvenex.library.api.network

import de.zalvenex.mobile.io.ktor.client.call.TypeBase
import de.zalvenex.mobile.io.ktor.client.statement.HttpResponse

// Type information for the HttpResponse of a POST request.
class PostHttpResponseType : TypeBase<HttpResponse>() {}
