/*
 * Overrides only the type (DL_A_2013) and the display name "Führerschein" of the DriverLicenseCard
 * base.
 */
package de.zalvenex.iddocument.documents.austria.driverlicense

import de.zalvenex.iddocument.IdDocumentType
import de.zalvenex.iddocument.documents.DriverLicenseCard

class AustrianDriverLicense2013 : DriverLicenseCard() {
    override val type: IdDocumentType
        get() = IdDocumentType.DL_A_2013

    override val documentName: String
        get() = "Führerschein"
}
