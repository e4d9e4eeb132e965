// Stand-in for the bank-login wizard library (outside code that can't be had here): the base of
// the form lines the wizard's server sends, decoded by their "type" discriminator.
package com.daltelor.xs2awizard.form

import kotlinx.serialization.Serializable

@Serializable
sealed class FormLineData
