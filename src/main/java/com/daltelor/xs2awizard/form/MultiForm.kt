package com.daltelor.xs2awizard.form

import kotlinx.serialization.Serializable

/**
 * Model for multiform data
 *
 * @property form The form data
 * @property label The label of the form
 * @property value The value of the form
 */
@Serializable
data class MultiForm(
    val form: List<FormLineData>,
    val label: String,
    val value: String
)
