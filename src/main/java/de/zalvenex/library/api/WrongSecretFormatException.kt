/*
 * Exception subclass exposing the constructor's message string as its message property.
 */
package de.zalvenex.library.api

class WrongSecretFormatException(override val message: String) : Exception()
