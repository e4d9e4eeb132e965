package de.zalvenex.library.api.network

import io.ktor.client.call.TypeBase
import io.ktor.client.statement.HttpResponse

// Type information for the HttpResponse of a POST request.
class PostHttpResponseType : TypeBase<HttpResponse>() {}
