/*
 * Keeps the state of one document template: pages and fields replaced as a whole by setPages and
 * setFieldsMap, one high-resolution bitmap per page name, the MRZ and an optional OCR manager.
 * Until those setters run, pages and fields are empty and the lookups return null. Identity comes
 * from overridable members: type defaults to UNKNOWN, documentName defaults to the type's enum
 * name, and documentNameLocalized defaults to documentName.
 */
package de.zalvenex.iddocument.documents

import android.graphics.Bitmap
import de.zalvenex.iddocument.IdDocumentType
import de.zalvenex.iddocument.MrzType
import de.zalvenex.iddocument.date.IdDocumentDate
import de.zalvenex.iddocument.field.FieldImpl
import de.zalvenex.iddocument.field.FieldName
import de.zalvenex.iddocument.mrz.Mrz
import de.zalvenex.iddocument.ocr.OcrManager
import de.zalvenex.iddocument.page.PageImpl
import de.zalvenex.iddocument.page.PageName

/**
 * Base of the document templates: pages and fields (set up by the subclasses' init), the
 * high-resolution image of each page, the MRZ and the OCR engine that tells models apart.
 */
abstract class IdDocumentImpl {

    var ocrManager: OcrManager? = null

    private var internalPages: List<PageImpl> = emptyList()
    private var internalFields: Map<FieldName, FieldImpl> = emptyMap()
    private val highResImages = mutableMapOf<PageName, Bitmap>()
    private var internalMrz: Mrz? = null

    open val type: IdDocumentType
        get() = IdDocumentType.UNKNOWN

    open var isEidCoreProcessSupported: Boolean = false

    open val documentName: String
        get() = type.name

    open val documentNameLocalized: String
        get() = documentName

    open val releaseDate: IdDocumentDate? = null

    val pages: List<PageImpl>
        get() = internalPages

    val fields: Map<FieldName, FieldImpl>
        get() = internalFields

    abstract fun getMrzType(): MrzType

    fun setPages(pages: List<PageImpl>) {
        internalPages = pages
    }

    fun pageForPageName(pageName: PageName): PageImpl? = internalPages.firstOrNull { it.name == pageName }

    fun setFieldsMap(fields: Map<FieldName, FieldImpl>) {
        internalFields = fields
    }

    fun highResImageForPage(pageName: PageName): Bitmap? = highResImages[pageName]

    /**
     * Storing an image for a page name that already has one replaces it.
     */
    fun setHighResImageForPage(pageName: PageName, image: Bitmap) {
        highResImages[pageName] = image
    }

    fun mrz(): Mrz? = internalMrz

    fun setInternalMrz(mrz: Mrz?) {
        internalMrz = mrz
    }

    /**
     * String.uppercase follows locale-independent rules, so "Straße" becomes "STRASSE"; subclasses
     * override this where a document keeps ß.
     */
    open fun documentUppercaseForString(text: String): String = text.uppercase()
}
