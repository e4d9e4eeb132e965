package com.daltelor.xs2awizard.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * FormLineData for Image-Resources
 * @property data The data of the image
 * @property align The alignment of the image
 */
@Serializable
@SerialName("image")
class ImageLineData(val data: String, val align: String) : FormLineData()
