package de.zalvenex.iddocument.field

import de.zalvenex.iddocument.page.Page

/**
 * A printed item of a document: what it holds (text, image, date, number), how long its text may
 * be, and on which pages it stands.
 */
interface Field {
    val name: FieldName
    val minTextLength: Int
    val maxTextLength: Int
    val isMultilineText: Boolean
    val isTextType: Boolean
    val isImageType: Boolean
    val isDateType: Boolean
    val isNumberType: Boolean

    fun localizedName(): String

    fun pages(): Set<Page>
}
