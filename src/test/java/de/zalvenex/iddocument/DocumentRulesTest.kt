/*
 * Checks the document model's rules one by one. These cover MRZ parsing with its check digits and
 * line shapes, and how Td1, Td3 and DriverLicenseCard pick a specialised model from the MRZ, the
 * expiry or text on a page. They also cover how IdDocumentDate validates, compares and hashes
 * dates with unknown parts. Page bitmaps carry random pixels, so page text comes only from what an
 * OcrManager has printed into a region of a given bitmap.
 */
package de.zalvenex.iddocument

import android.graphics.Bitmap
import de.zalvenex.iddocument.date.IdDocumentDate
import de.zalvenex.iddocument.documents.DriverLicenseCard
import de.zalvenex.iddocument.documents.Td1
import de.zalvenex.iddocument.documents.Td3
import de.zalvenex.iddocument.mrz.Mrz
import de.zalvenex.iddocument.ocr.OcrManager
import de.zalvenex.iddocument.page.PageName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class DocumentRulesTest {

    /**
     * A two-line sample in the TD2 shape; the first test breaks its checks by changing single
     * characters.
     */
    private val td2 = "IDD<<MUSTERMANN<<ERIKA<<<<<<<<<<<<<<\nT220001293D<<6408125F1007316<<<<<<<8"
    /**
     * A three-line TD1 sample; replacing its ARD<< prefix by ARF<< gives a document the Td1
     * specialiser rejects.
     */
    private val residencePermit = "ARD<<Y00000XH66<<<<<<<<<<<<<<<\n8801018M2901019TUR<<<<<<<<<<<2\nYILMAZ<<AHMET<<<<<<<<<<<<<<<<<"

    // a photo of a page: random pixels, so that no two cut-outs look alike
    private fun page() = Bitmap.createBitmap(IntArray(430 * 270) { Random.nextInt() }, 430, 270, Bitmap.Config.ARGB_8888)

    @Test
    fun mrzIsReadOnlyInItsShapesWithMatchingCheckDigits() {
        val mrz = Mrz.fromString(td2)!!
        assertEquals(MrzType.TD2, mrz.mrzType)
        // The issuing-state field keeps its fillers and reads as three characters, D<<.
        assertEquals("ID D<< T22000129 ERIKA", "${mrz.documentCode} ${mrz.issuingStateOrOrganization} ${mrz.documentNumber} ${mrz.getGivenNames()}")
        assertEquals("31.07.2010", mrz.dateOfExpiry!!.standardDateString())
        // Changing the number's last digit, a digit of the expiry, or the final composite check
        // digit each breaks a check, so fromString gives null.
        assertNull(Mrz.fromString(td2.replace("T22000129", "T22000128")))
        assertNull(Mrz.fromString(td2.replace("F1007316", "F1007416")))
        assertNull(Mrz.fromString(td2.replace("<<<<<<<8", "<<<<<<<9")))
        // Extra filler beyond the line length, and lower-case letters, are rejected as not
        // matching the shape.
        assertNull(Mrz.fromString(td2 + "<<<<<<<<"))
        assertNull(Mrz.fromString(td2.lowercase()))
    }

    @Test
    fun residencePermitModelIsToldByTheBackSide() {
        // Builds the permit with only a back page and lets the specialiser choose; without an
        // OcrManager it falls back to the 2011 model.
        fun permit(ocr: OcrManager?, back: Bitmap = page()) = Td1.specializedDocumentIfPossibleFromTd1Document(Td1().apply {
            ocrManager = ocr
            setHighResImageForPage(PageName.BACK, back)
            setInternalMrz(Mrz.fromString(residencePermit))
        })!!.type

        assertEquals(IdDocumentType.AR_D_2011, permit(null))
        val logoBack = page()
        val heading = page()
        val ocr = OcrManager().apply {
            printText(logoBack, Rect(0.754, 0.006, 0.243, 0.103), "Bundesdruckerei")
            printText(heading, Rect(0.002, 0.005, 0.314, 0.105), "Anmerkungen / Remarks")
        }
        // The logo text or the remarks heading, printed on the back page given, makes it the 2019
        // model; a fresh back page with neither stays the 2011 model.
        assertEquals(IdDocumentType.AR_D_2019, permit(ocr, logoBack))
        assertEquals(IdDocumentType.AR_D_2019, permit(ocr, heading))
        assertEquals(IdDocumentType.AR_D_2011, permit(ocr))
        // An issuing state that no model matches gives null rather than a plain model.
        assertNull(Td1.specializedDocumentIfPossibleFromTd1Document(Td1().apply {
            setInternalMrz(Mrz.fromString(residencePermit.replace("ARD<<", "ARF<<")))
        }))
    }

    @Test
    fun passportAfterTheExpiryCutoffIsThe2017Model() {
        // no title read: only an expiry after 02.03.2027 makes it the 2017 model
        fun passport(line2: String) = Td3.specializedDocumentIfPossibleFromTd3Document(Td3().apply {
            setInternalMrz(Mrz.fromString("P<D<<MUSTERMANN<<ERIKA<<<<<<<<<<<<<<<<<<<<<<\n$line2"))
        })!!.type
        // The two lines differ only in the expiry and its check digits; the earlier expiry stays
        // the 2007 model.
        assertEquals(IdDocumentType.P_D_2007, passport("C01X00T478D<<6408125F2703028<<<<<<<<<<<<<<<8"))
        assertEquals(IdDocumentType.P_D_2017, passport("C01X00T478D<<6408125F2703039<<<<<<<<<<<<<<<2"))
    }

    @Test
    fun austrianLicenceIsToldByItsTitle() {
        val front = page()
        val card = DriverLicenseCard().apply { setHighResImageForPage(PageName.FRONT, front) }
        // With no MRZ and no OcrManager, nothing tells the licence apart, so there is no
        // specialised model; the printed title is enough for the Austrian one.
        assertNull(DriverLicenseCard.specializedDocumentIfPossibleFromDriverLicenseCard(card))
        card.ocrManager = OcrManager().apply { printText(front, Rect(0.287, 0.024, 0.399, 0.194), "Führerschein\nModell der Europäischen Union") }
        assertEquals(IdDocumentType.DL_A_2013, DriverLicenseCard.specializedDocumentIfPossibleFromDriverLicenseCard(card)!!.type)
    }

    @Test
    fun documentDatesKeepUnknownPartsAndRejectImpossibleDays() {
        // 30 February, 31 April and a one-digit day are rejected, yet 29 February in a non-leap
        // year is accepted here, while its date() gives null.
        assertNull(IdDocumentDate.of("30", "02", "2020"))
        assertNull(IdDocumentDate.of("31", "04", "2020"))
        assertNull(IdDocumentDate.of("1", "04", "2020"))
        assertNotNull(IdDocumentDate.of("29", "02", "2021"))
        // XX and 00 both mark an unknown part, so these two dates are equal and hash alike,
        // leaving a set of size 1.
        assertEquals(IdDocumentDate.of("XX", "00", "1980"), IdDocumentDate.of("00", "XX", "1980"))
        // Full years 1985 and 2085 differ, but the comparison on the last two year digits sees 85
        // against 85 and calls them equal.
        assertFalse(IdDocumentDate.of("01", "02", "1985") == IdDocumentDate.of("01", "02", "2085"))
        assertTrue(IdDocumentDate.of("01", "02", "1985")!!.isEqualToIdDocumentDateUsingOnlyLast2YearDigits(IdDocumentDate.of("01", "02", "2085")!!))
        // The standard string needs a two-digit day and month.
        assertNull(IdDocumentDate.fromStandardDateString("1.2.1985"))
        assertNull(IdDocumentDate.of("29", "02", "2021")!!.date())
        assertEquals(1, hashSetOf(IdDocumentDate.of("XX", "05", "2020"), IdDocumentDate.of("00", "05", "2020")).size)
        // a Thai device formats in the Buddhist calendar by default
        val locale = Locale.getDefault()
        // Under a Thai default locale the year must still come out Gregorian, 2020; finally
        // restores the old locale so that later tests format as before.
        Locale.setDefault(Locale("th", "TH"))
        try {
            assertEquals("2020", IdDocumentDate.fromDate(GregorianCalendar(2020, 0, 15).time)!!.year)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
