/*
 * Models a two-sided card with no machine-readable zone. A companion factory checks an already
 * captured generic card and returns a more specific card type when OCR of the front title area
 * matches a known layout. Construction sets up the pages first and the fields after them, and
 * subclasses supply their fields by overriding initFields. The factory needs a front
 * high-resolution image and an OCR manager on the input; without either it returns null.
 */
package de.zalvenex.iddocument.documents

import de.zalvenex.iddocument.IdDocumentDriverLicenseCard
import de.zalvenex.iddocument.MrzType
import de.zalvenex.iddocument.Rect
import de.zalvenex.iddocument.Region
import de.zalvenex.iddocument.documents.austria.driverlicense.AustrianDriverLicense2013
import de.zalvenex.iddocument.page.PageImpl
import de.zalvenex.iddocument.page.PageName

import java.text.ParseException

open class DriverLicenseCard : IdDocumentImpl(), IdDocumentDriverLicenseCard {

    companion object {
        /**
         * Both groups must match: one fragment from the title words and one from the second list.
         * A result containing FUHRERS and UNION passes, while one holding only FÜHRERS fails. An
         * empty or null OCR result gives false.
         */
        private fun isAustrianDL2013(input: DriverLicenseCard): Boolean {
            return if (input.highResImageForPage(PageName.FRONT) == null || input.ocrManager == null) {
                false
            } else {
                val regionForTitle = Region(
                    input.highResImageForPage(PageName.FRONT)!!,
                    Rect(0.287, 0.024, 0.399, 0.194)
                )

                val ocrResults =
                    input.ocrManager!!.multipleOCRResultsAsStringForRegion(regionForTitle, true, 150)

                if (ocrResults != null && ocrResults.isNotEmpty()) {
                    (ocrResults.contains("FÜHRERS") ||
                            ocrResults.contains("FUHRERS") ||
                            ocrResults.contains("RSCHEIN")) &&
                    (ocrResults.contains("MODELL") ||
                            ocrResults.contains("LL DER EU") ||
                            ocrResults.contains("UNION") ||
                            ocrResults.contains(" EUROP"))
                } else {
                    false
                }
            }
        }

        /**
         * Returns null when no layout matches. If the input already has the matched class, the
         * input itself is returned and keeps its state. Otherwise a fresh instance receives the
         * input's front and back images, and no MRZ is carried over.
         */
        @Throws(ParseException::class)
        fun specializedDocumentIfPossibleFromDriverLicenseCard(input: DriverLicenseCard): DriverLicenseCard? {
            var retVal: DriverLicenseCard? = null
            
            if (isAustrianDL2013(input)) {
                retVal = AustrianDriverLicense2013()
            }

            if (retVal != null) {
                if (retVal::class == input::class) {
                    retVal = input
                } else {
                    input.highResImageForPage(PageName.FRONT)?.let {
                        retVal.setHighResImageForPage(PageName.FRONT, it)
                    }
                    input.highResImageForPage(PageName.BACK)?.let {
                        retVal.setHighResImageForPage(PageName.BACK, it)
                    }
                }
            }
            
            return retVal
        }
    }

    private val mrzType = MrzType.NONE

    /**
     * Runs after mrzType is set, because property initializers and init blocks execute in
     * declaration order. initFields overrides are called here, before a subclass's own property
     * initializers have run.
     */
    init {
        setupPagesAndFields()
    }

    private fun setupPagesAndFields() {
        initPages()
        initFields()
    }

    private fun initPages() {
        val idCardFrontPage = PageImpl(PageName.FRONT, 86.0, 54.0, 3.0)
        val idCardBackPage = PageImpl(PageName.BACK, 86.0, 54.0, 3.0)
        setPages(listOf(idCardFrontPage, idCardBackPage))
    }

    override fun getMrzType(): MrzType {
        return mrzType
    }

    open fun initFields() {
        // Implement in subClasses
    }
}
