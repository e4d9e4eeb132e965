/*
 * Models a six-page passport-style document whose TD3 machine-readable zone is read from the front
 * person-data page. A companion factory maps the parsed MRZ to a specific passport class. For
 * issuing state D<<, the document code picks the family, and isGermanPassportVersionOf2017 picks
 * 2017 or 2007 from the expiry date, or from OCR of a title region when the date check fails. The
 * chosen instance receives every page image the input holds under its own page names, plus the
 * input's MRZ object. Pages are created before initFields, so mrzField can locate its page.
 */
package de.zalvenex.iddocument.documents

import de.zalvenex.iddocument.MrzType
import de.zalvenex.iddocument.Rect
import de.zalvenex.iddocument.Region
import de.zalvenex.iddocument.date.IdDocumentDate
import de.zalvenex.iddocument.documents.germany.passports.GermanPassport2007
import de.zalvenex.iddocument.documents.germany.passports.GermanPassport2017
import de.zalvenex.iddocument.documents.germany.passports.GermanPassportDiplomatic2007
import de.zalvenex.iddocument.documents.germany.passports.GermanPassportDiplomatic2017
import de.zalvenex.iddocument.documents.germany.passports.GermanPassportService2007
import de.zalvenex.iddocument.documents.germany.passports.GermanPassportService2017
import de.zalvenex.iddocument.documents.germany.passports.GermanPassportTravelDoc2007
import de.zalvenex.iddocument.documents.germany.passports.GermanPassportTravelDoc2017
import de.zalvenex.iddocument.field.FieldImpl
import de.zalvenex.iddocument.field.FieldName
import de.zalvenex.iddocument.page.PageImpl
import de.zalvenex.iddocument.page.PageName

import java.text.ParseException

open class Td3 : IdDocumentImpl() {

    companion object {
        /**
         * Returns null when the MRZ, issuing state or code is missing, when the state is not D<<,
         * or when the code is none of P<, PD, PO and PT. PO and PT check the same region but
         * search for different words. If the result has the input's own class, the input itself is
         * returned instead of the copy.
         */
        @Throws(ParseException::class)
        fun specializedDocumentIfPossibleFromTd3Document(input: Td3): Td3? {
            var retVal: Td3? = null

            input.mrz()?.let { mrz ->
                mrz.issuingStateOrOrganization?.let { issuingState ->
                    mrz.documentCode?.let { documentCode ->
                        if (issuingState == "D<<") {
                            retVal = when (documentCode) {
                                "P<" -> if (isGermanPassportVersionOf2017(input, Rect(0.72, 0.011, 0.176, 0.091), "REISEPASS")) GermanPassport2017() else GermanPassport2007()
                                "PD" -> if (isGermanPassportVersionOf2017(input, Rect(0.623, 0.007, 0.282, 0.114), "DIPLOMATENPASS")) GermanPassportDiplomatic2017() else GermanPassportDiplomatic2007()
                                "PO" -> if (isGermanPassportVersionOf2017(input, Rect(0.678, 0.006, 0.221, 0.102), "DIENSTPASS")) GermanPassportService2017() else GermanPassportService2007()
                                "PT" -> if (isGermanPassportVersionOf2017(input, Rect(0.678, 0.006, 0.221, 0.102), "REISEAUSWEIS")) GermanPassportTravelDoc2017() else GermanPassportTravelDoc2007()
                                else -> null
                            }
                                ?.apply {
                                    // Images are copied for each of the new document's six pages,
                                    // not only for front and back. Pages the input has no image
                                    // for are skipped.
                                    pages.forEach {
                                        input.highResImageForPage(it.name)?.let { image ->
                                            setHighResImageForPage(it.name, image)
                                        }
                                    }

                                    setInternalMrz(mrz)
                                }
                        }
                        if (retVal != null && retVal!!::class == input::class) {
                            retVal = input
                        }
                    }
                }
            }
            return retVal
        }

        /**
         * The expiry check comes first and uses a strict comparison: an expiry equal to the cutoff
         * instant is not later, so it falls through to OCR. A null expiry does the same. OCR runs
         * only on the front person-data image. The text is uppercased before the search, so
         * Reisepass in any case matches REISEPASS. A missing image, OCR manager or text leaves the
         * result false.
         */
        @Throws(ParseException::class)
        private fun isGermanPassportVersionOf2017(document: Td3, textRegion: Rect, textToFind: String): Boolean {
            var retVal = document.mrz()?.dateOfExpiry?.date()
                ?.let {
                    // The cutoff is parsed with the formatter that date() parses with, in the default
                    // time zone, so it is local midnight. The declared ParseException can come from
                    // this parse.
                    it > IdDocumentDate.standardDateFormatter().parse("02.03.2027")
                } ?: false

            if (!retVal) {
                document.highResImageForPage(PageName.PERSON_DATA_FRONT)?.let { image ->
                    val otherRegion = Region(image, textRegion)

                    document.ocrManager?.primitiveTextForImage(otherRegion.regionImage)
                        ?.uppercase()?.let { text ->
                            retVal = text.contains(textToFind)
                        }
                }
            }

            return retVal
        }
    }

    private val mrzType = MrzType.TD3

    init {
        setupPagesAndFields()
    }

    private fun setupPagesAndFields() {
        initPages()
        initFields()
    }

    private fun initPages() {
        val passportFrontPersonDataPage = PageImpl(PageName.PERSON_DATA_FRONT, 125.0, 88.0, 3.18)
        val passportBackPersonDataPage = PageImpl(PageName.PERSON_DATA_BACK, 88.0, 125.0, 3.18, false)
        val passportPage1 = PageImpl(PageName.PAGE1, 88.0, 125.0, 3.18, false)
        val passportPage2 = PageImpl(PageName.PAGE2, 88.0, 125.0, 3.18, false)
        val passportCoverFront = PageImpl(PageName.COVER_FRONT, 88.0, 125.0, 3.18, false)
        val passportCoverBack = PageImpl(PageName.COVER_BACK, 88.0, 125.0, 3.18, false)
        setPages(listOf(passportFrontPersonDataPage, passportBackPersonDataPage, passportPage1, passportPage2, passportCoverFront, passportCoverBack))
    }

    /**
     * Returns null if the person-data front page is missing. The minimum and maximum text length
     * are set equal, which fixes one exact length.
     */
    fun mrzField(): FieldImpl? {
        return pageForPageName(PageName.PERSON_DATA_FRONT)?.let {
            FieldImpl.createTextImageField(
                FieldName.MRZ,
                page = it,
                regionRect = Rect(0.011, 0.75, 0.965, 0.219),
                minTextLength = 89,
                maxTextLength = 89
            )
        }
    }

    /**
     * Registers only the MRZ field. Because it is called from the constructor, overrides run
     * before subclass property initializers have executed.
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
