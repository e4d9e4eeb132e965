/*
 * Bundles a region, an optional field name and many mutable tuning options for one OCR lookup.
 * Only region and fieldName are constructor properties, so the generated equals, hashCode,
 * toString and copy ignore every option declared in the body. copy() would reset those options to
 * their defaults, while deepCopy carries each one over.
 */
package de.zalvenex.iddocument

import de.zalvenex.iddocument.field.FieldName

data class OcrParameters(
    var region: Region,
    var fieldName: FieldName?,
) {
    var startLabels: List<String>? = null
    var endLabels: List<String>? = null
    var firstLineKeywords: List<String>? = null
    var contextInfo: OcrContextInfo? = null
    var uppercaseResult = false
    var multilineResult = false
    var valueIsOptional = false
    var minLineHeightRelative = 0.0
    var minWordHeightRelative = 0.0
    var maxRegionWidth = 0
    /**
     * Unlike the other numeric options, these two do not start at zero: minRegionWidth starts at
     * 10 and countOfEqualResultChecks at 1.
     */
    var minRegionWidth = 10
    var contrastImageWidth = 0
    var startLabelOrFirstLineKeyRequired = false
    var endLabelRequired = false
    var countOfEqualResultChecks = 1
    var equalResultCheckIsMandatoryForValue = false
    var ocrConfigurationType = OcrConfigurationType.UNIVERSAL

    /**
     * Values are assigned by reference, so region, the label and keyword lists and contextInfo
     * stay shared with the source. Setting forbiddenWords on the copy's contextInfo therefore also
     * changes the original.
     */
    fun deepCopy(): OcrParameters {
        val ocrParametersCopy = OcrParameters(this.region, this.fieldName)
        ocrParametersCopy.startLabels = this.startLabels
        ocrParametersCopy.endLabels = this.endLabels
        ocrParametersCopy.firstLineKeywords = this.firstLineKeywords
        ocrParametersCopy.contextInfo = this.contextInfo
        ocrParametersCopy.uppercaseResult = this.uppercaseResult
        ocrParametersCopy.multilineResult = this.multilineResult
        ocrParametersCopy.valueIsOptional = this.valueIsOptional
        ocrParametersCopy.minLineHeightRelative = this.minLineHeightRelative
        ocrParametersCopy.minWordHeightRelative = this.minWordHeightRelative
        ocrParametersCopy.maxRegionWidth = this.maxRegionWidth
        ocrParametersCopy.minRegionWidth = this.minRegionWidth
        ocrParametersCopy.contrastImageWidth = this.contrastImageWidth
        ocrParametersCopy.startLabelOrFirstLineKeyRequired = this.startLabelOrFirstLineKeyRequired
        ocrParametersCopy.endLabelRequired = this.endLabelRequired
        ocrParametersCopy.countOfEqualResultChecks = this.countOfEqualResultChecks
        ocrParametersCopy.equalResultCheckIsMandatoryForValue = this.equalResultCheckIsMandatoryForValue
        ocrParametersCopy.ocrConfigurationType = this.ocrConfigurationType
        return ocrParametersCopy
    }
}
