/*
 * Transaction details of a session: a business use case and a contact, both optional.
 */
package de.zalvenex.library.api.model

internal data class RestTransactionInfo(
    val businessUseCase: String? = null,
    val contact: RestContact? = null
)
