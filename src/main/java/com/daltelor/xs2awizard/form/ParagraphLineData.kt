/*
 * Serializable "paragraph" form line with text; title and severity default to null when omitted.
 */
package com.daltelor.xs2awizard.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("paragraph")
class ParagraphLineData(
    val text: String,
    val title: String? = null,
    val severity: String? = null,
) : FormLineData()
