/*
 * EidFeatureInfo sets ENABLED only when the eID context turns defect fields on.
 */
package de.zalvenex.library.api.network

enum class DefectFieldsFeatureMode {
    DISABLED,
    ENABLED
}
