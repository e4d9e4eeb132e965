/*
 * Serializable form line tagged "multi", holding named MultiForm alternatives and a changeable
 * selection.
 */
package com.daltelor.xs2awizard.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("multi")
class MultiLineData(
    val name: String,
    var selected: String,
    val forms: List<MultiForm>,
) : FormLineData()
