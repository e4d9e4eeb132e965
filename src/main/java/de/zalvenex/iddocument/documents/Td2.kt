/*
 * Abstract base for documents whose TD2 machine-readable zone is read from the front page. The
 * back page is created with the front's first two size values swapped. Pages are set before
 * initFields, so mrzField can find the front page.
 */
package de.zalvenex.iddocument.documents

import de.zalvenex.iddocument.MrzType
import de.zalvenex.iddocument.Rect
import de.zalvenex.iddocument.field.FieldImpl
import de.zalvenex.iddocument.field.FieldName
import de.zalvenex.iddocument.page.PageImpl
import de.zalvenex.iddocument.page.PageName

abstract class Td2 : IdDocumentImpl() {
    private val mrzType = MrzType.TD2

    init {
        setupPagesAndFields()
    }

    private fun setupPagesAndFields() {
        initPages()
        initFields()
    }

    private fun initPages() {
        val frontPage = PageImpl(PageName.FRONT, 105.0, 74.0, 3.0)
        val backPage = PageImpl(PageName.BACK, 74.0, 105.0, 3.0)
        setPages(listOf(frontPage, backPage))
    }

    fun mrzField(): FieldImpl? {
        return pageForPageName(PageName.FRONT)?.let {
            FieldImpl.createTextImageField(
                FieldName.MRZ,
                page = it,
                regionRect = Rect(0.028, 0.716, 0.933, 0.243),
                minTextLength = 73,
                maxTextLength = 73
            )
        }
    }

    /**
     * Registers only the MRZ field, and registers nothing when the front page is missing.
     * Overrides that skip super drop it.
     */
    open fun initFields() {
        mrzField()?.let {
            setFieldsMap(mapOf(Pair(FieldName.MRZ, it)))
        }
    }

    override fun getMrzType(): MrzType {
        return mrzType
    }
}
