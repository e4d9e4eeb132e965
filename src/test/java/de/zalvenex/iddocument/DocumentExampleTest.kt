/*
 * Builds a Td1 ID card and a Td3 passport from random-pixel page images, MRZ strings and an
 * OcrManager with text printed into regions of those images. It then specialises both with their
 * factory methods and checks the model type, the kept bitmap and the MRZ dates. A second test
 * subclasses IdDocumentDateInterpreter with one German date format and a digits-and-dots character
 * set, and checks that a line read by OCR is repaired into a date.
 */
package de.zalvenex.iddocument

import android.graphics.Bitmap
import de.zalvenex.iddocument.date.IdDocumentDateInterpreter
import de.zalvenex.iddocument.date.IdDocumentDateLineResult
import de.zalvenex.iddocument.documents.IdDocumentImpl
import de.zalvenex.iddocument.documents.Td1
import de.zalvenex.iddocument.documents.Td3
import de.zalvenex.iddocument.field.FieldName
import de.zalvenex.iddocument.mrz.Mrz
import de.zalvenex.iddocument.ocr.OcrManager
import de.zalvenex.iddocument.page.PageName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.random.Random

/**
 * The README's example: a German ID card and a passport, read from their MRZ and page images,
 * become their specialised documents; a damaged date line is repaired.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class DocumentExampleTest {

    /**
     * Fills width times height random ARGB pixels, for example 430 × 270 = 116,100 for a card
     * side.
     */
    private fun photo(width: Int, height: Int) =
        Bitmap.createBitmap(IntArray(width * height) { Random.nextInt() }, width, height, Bitmap.Config.ARGB_8888)

    @Test
    fun germanIdCardAndPassportBecomeTheirModels() {
        val ocr = OcrManager()
        val idCard = Td1().apply {
            ocrManager = ocr
            setHighResImageForPage(PageName.FRONT, photo(430, 270))
            setHighResImageForPage(PageName.BACK, photo(430, 270))
            setInternalMrz(Mrz.fromString("IDD<<L01X00T471<<<<<<<<<<<<<<<\n6408125F3107313D<<<<<<<<<<<<<8\nMUSTERMANN<<ERIKA<<<<<<<<<<<<<"))
        }
        // the passport expires before the 2017 model's cut-off, so the title on its data page decides
        val dataPage = photo(625, 440)
        ocr.printText(dataPage, Rect(0.72, 0.011, 0.176, 0.091), "Reisepass / Passport")
        val passport = Td3().apply {
            ocrManager = ocr
            setHighResImageForPage(PageName.PERSON_DATA_FRONT, dataPage)
            setInternalMrz(Mrz.fromString("P<D<<MUSTERMANN<<ERIKA<<<<<<<<<<<<<<<<<<<<<<\nC01X00T478D<<6408125F2702283<<<<<<<<<<<<<<<4"))
        }

        // Both factory methods give null when no specialised model fits; the !! turns that into a
        // test failure.
        val germanId = Td1.specializedDocumentIfPossibleFromTd1Document(idCard)!!
        val germanPassport = Td3.specializedDocumentIfPossibleFromTd3Document(passport)!!
        germanId.printOut()
        germanPassport.printOut()

        assertEquals(IdDocumentType.ID_D_2010, germanId.type)
        assertEquals(IdDocumentType.P_D_2017, germanPassport.type)
        // The specialised passport holds the very bitmap object of the plain Td3, not a copy.
        assertSame(dataPage, germanPassport.highResImageForPage(PageName.PERSON_DATA_FRONT))
        // Two-digit MRZ years come out as four-digit years in the day.month.year standard strings.
        assertEquals("12.08.1964 31.07.2031", germanId.mrz()!!.run { "${dateOfBirth!!.standardDateString()} ${dateOfExpiry!!.standardDateString()}" })
    }

    /**
     * Prints the type, the name, the MRZ fields and each field with the names of its pages; a
     * missing date prints as null.
     */
    private fun IdDocumentImpl.printOut() {
        val mrz = mrz()!!
        println("$type ($documentName): ${mrz.getSurname()}, ${mrz.getGivenNames()}; no. ${mrz.documentNumber}; " +
                "born ${mrz.dateOfBirth?.standardDateString()}; valid until ${mrz.dateOfExpiry?.standardDateString()}; " +
                "fields ${fields.values.map { "${it.localizedName()} on ${it.pages().map { page -> page.name }}" }}")
    }

    @Test
    fun damagedDateLineIsRepaired() {
        val interpreter = object : IdDocumentDateInterpreter() {
            init {
                // Non-lenient parsing rejects impossible days instead of rolling them into the
                // next month.
                dateFormatters = listOf(SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).apply { isLenient = false })
                dateCharacterSet = CharacterSet("0123456789.")
            }

            // Tries the lines in order and returns the first whose repaired and filtered text
            // parses as an expiry date, together with its line index; it returns null if no line
            // parses.
            override fun dateFromLines(components: List<String>) = components.withIndex().firstNotNullOfOrNull { (i, line) ->
                val text = removeInvalidDateCharactersFromString(standardDateRepairsForOcrString(line)!!)
                convertTextToDate(text, FieldName.DATE_OF_EXPIRY)?.let { IdDocumentDateLineResult(text, i) }
            }
        }
        val repaired = interpreter.findAndRepairDateLineInString("GÜLTIG BIS / DATE OF EXPIRY\n3I.O8.2O3I", FieldName.DATE_OF_EXPIRY)
        println("date line repaired: $repaired")
        assertEquals("31.08.2031", repaired)
    }
}
