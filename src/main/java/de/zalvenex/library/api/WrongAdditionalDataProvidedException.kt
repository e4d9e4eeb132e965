/*
 * Exception subclass whose only state is the message passed to its constructor.
 */
package de.zalvenex.library.api

class WrongAdditionalDataProvidedException(override val message: String) : Exception()
