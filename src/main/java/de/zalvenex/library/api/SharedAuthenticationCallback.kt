/*
 * Reports authentication progress in percent and asks for data the user must enter.
 */
package de.zalvenex.library.api

interface SharedAuthenticationCallback {
    fun onAuthenticationProgress(percentage: Int)
    fun onAdditionalDataRequired(requiredData: RequiredData)
}
