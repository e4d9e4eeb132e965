package de.zalvenex.library.api.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * JSON adapters for the backend models, which are plain Kotlin classes read by reflection.
 */
object JsonAdapterBuilder {
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    fun <T> getJsonAdapter(clazz: Class<T>): JsonAdapter<T> = moshi.adapter(clazz)
}
