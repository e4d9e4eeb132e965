/*
 * Module-internal contact record where email and name are required and the other two fields may be
 * null.
 */
package de.zalvenex.library.api.model

internal data class RestContact(
    val email: String,
    val name: String,
    val other: String?,
    val phoneNumber: String?
)
