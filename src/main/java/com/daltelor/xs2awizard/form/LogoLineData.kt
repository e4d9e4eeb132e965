package com.daltelor.xs2awizard.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * FormLineData for logos
 * @param tooltip The tooltip of the logo
 * @param logoVariation The logo variation
 */
@Serializable
@SerialName("logo")
class LogoLineData(
    val tooltip: String? = null,
    @SerialName("logo_variation")
    val logoVariation: String? = null
) : FormLineData()
