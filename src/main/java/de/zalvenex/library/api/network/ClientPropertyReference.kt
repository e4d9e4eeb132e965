/*
 * A hand-built mutable property reference that reads and writes the client field of the
 * RestCallerImpl it was created with. It also reports the name, owning class and JVM getter
 * signature that Kotlin reflection expects for that property.
 */
package de.zalvenex.library.api.network

import io.ktor.client.HttpClient

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Mutable reference to the `client` property of a [RestCallerImpl].
 */
internal class ClientPropertyReference(impl: RestCallerImpl) : MutablePropertyReference0(impl) {

    override fun get(): Any? {
        return (receiver as RestCallerImpl).client;
    }

    /**
     * A value that is not an HttpClient fails here with a ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as RestCallerImpl).client = value as HttpClient;
    }

    override val name: String
        get() = "client"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(RestCallerImpl::class.java);
    }

    override fun getSignature(): String {
        return "getClient\$aal_impl()Lio/ktor/client/HttpClient;";
    }
}
