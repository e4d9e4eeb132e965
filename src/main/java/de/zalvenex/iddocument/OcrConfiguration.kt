/*
 * Wraps one OcrConfigurationType; instances compare equal by that value.
 */
package de.zalvenex.iddocument

data class OcrConfiguration(
    val type: OcrConfigurationType
)
