/*
 * Models a two-sided card whose TD1 machine-readable zone sits on the back page. A companion
 * factory maps a parsed MRZ to a specific card class: it reads the issuing state and document code
 * from the input's mrz(), and for some codes it also runs OCR on the back image to choose between
 * two variants. The chosen instance receives the input's front and back images and the same MRZ
 * object. Construction creates the pages before initFields, because mrzField looks up the back
 * page.
 */
package de.zalvenex.iddocument.documents

import de.zalvenex.iddocument.MrzType
import de.zalvenex.iddocument.Rect
import de.zalvenex.iddocument.Region
import de.zalvenex.iddocument.documents.germany.GermanAf2011
import de.zalvenex.iddocument.documents.germany.GermanAf2019
import de.zalvenex.iddocument.documents.germany.GermanAr2011
import de.zalvenex.iddocument.documents.germany.GermanAr2019
import de.zalvenex.iddocument.documents.germany.GermanAs2011
import de.zalvenex.iddocument.documents.germany.GermanAs2019
import de.zalvenex.iddocument.documents.germany.GermanId2010
import de.zalvenex.iddocument.field.FieldImpl
import de.zalvenex.iddocument.field.FieldName
import de.zalvenex.iddocument.page.PageImpl
import de.zalvenex.iddocument.page.PageName

import java.text.ParseException

open class Td1 : IdDocumentImpl() {

    companion object {
        /**
         * Reads the first back-image region, and reads the second only when the first shows none
         * of its fragments, so the second OCR pass happens only on a miss. Returns false when
         * there is no back image, no OCR manager, or a null or empty result from both regions.
         */
        private fun is2019VersionOfGermanEat(input: Td1): Boolean {
            var retVal = false

            if (input.highResImageForPage(PageName.BACK) != null && input.ocrManager != null) {
                val logoAreaRegion = Region(
                    input.highResImageForPage(PageName.BACK)!!,
                    Rect(0.754, 0.006, 0.243, 0.103)
                )

                val logoAreaResult =
                    input.ocrManager!!.multipleOCRResultsAsStringForRegion(logoAreaRegion, true, 100)

                retVal = logoAreaResult != null && logoAreaResult.isNotEmpty() &&
                        (logoAreaResult.contains("BUNDES") ||
                                logoAreaResult.contains("DRUCKER") ||
                                logoAreaResult.contains("UCKEREI"))

                if (!retVal) {
                    val textAreaRegion = Region(
                        input.highResImageForPage(PageName.BACK)!!,
                        Rect(0.002, 0.005, 0.314, 0.105)
                    )

                    val textAreaResult =
                        input.ocrManager!!.multipleOCRResultsAsStringForRegion(textAreaRegion, true, 150)

                    retVal = textAreaResult != null && textAreaResult.isNotEmpty() &&
                            (textAreaResult.contains("ANMERKU") ||
                                    textAreaResult.contains("MERKUNGEN") ||
                                    textAreaResult.contains("GEN/REM") ||
                                    textAreaResult.contains("REMARKS"))
                }
            }

            return retVal
        }

        /**
         * Returns null when mrz(), its issuing state or its document code is null. It also returns
         * null when the state is anything but D<< or the code is not listed. ID and TP both yield
         * GermanId2010, and AR and TA both yield the AR class. For AR, AS and AF, the OCR check
         * picks the 2019 or the 2011 class.
         */
        @Throws(ParseException::class)
        fun specializedDocumentIfPossibleFromTd1Document(input: Td1): Td1? {
            var retVal: Td1? = null

            input.mrz()?.let { mrz ->
                mrz.issuingStateOrOrganization?.let { issuingState ->
                    mrz.documentCode?.let { documentCode ->
                        if (issuingState == "D<<") {
                            retVal = when (documentCode) {
                                "ID", "TP" -> GermanId2010()
                                "AR", "TA" -> if (is2019VersionOfGermanEat(input)) GermanAr2019() else GermanAr2011()
                                "AS" -> if (is2019VersionOfGermanEat(input)) GermanAs2019() else GermanAs2011()
                                "AF" -> if (is2019VersionOfGermanEat(input)) GermanAf2019() else GermanAf2011()
                                else -> null
                            }
                                ?.apply {
                                    input.highResImageForPage(PageName.FRONT)?.let {
                                        setHighResImageForPage(PageName.FRONT, it)
                                    }
                                    input.highResImageForPage(PageName.BACK)?.let {
                                        setHighResImageForPage(PageName.BACK, it)
                                    }
                                    setInternalMrz(mrz)
                                }
                        }
                        // If the input already has the chosen class, the newly built copy is
                        // dropped and the input itself is returned with its existing state.
                        if (retVal != null && retVal!!::class == input::class) {
                            retVal = input
                        }
                    }
                }
            }

            return retVal
        }
    }

    private val mrzType = MrzType.TD1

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

    /**
     * Returns null until the back page exists. The minimum and maximum text length are set equal,
     * so one exact length is configured.
     */
    fun mrzField(): FieldImpl? {
        return pageForPageName(PageName.BACK)?.let {
            FieldImpl.createTextImageField(
                FieldName.MRZ,
                page = it,
                regionRect = Rect(0.01, 0.61, 0.98, 0.38),
                minTextLength = 92,
                maxTextLength = 92
            )
        }
    }

    /**
     * Registers only the MRZ field, and nothing when mrzField returns null. An override that
     * doesn't call super leaves the field out. Because this runs from the constructor, overrides
     * must not rely on subclass properties that are initialized later.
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
