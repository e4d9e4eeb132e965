/*
 * Hands out an SLF4J logger named after the given class.
 */
package de.zalvenex.library.api.util

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object LogUtil {
    fun getLogger(clazz: Class<*>): Logger = LoggerFactory.getLogger(clazz)
}
