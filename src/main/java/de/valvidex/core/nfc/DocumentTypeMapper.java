/*
 * Turns a document type string into the matching constant of the DocumentType enum, which is
 * loaded by reflection. It returns null when that class cannot be loaded or the lookup fails.
 */
package de.valvidex.core.nfc;

public final class DocumentTypeMapper {
    public static String cachedValue;

    public static Enum parseDocumentType(String documentType) {
        try {
            Class documentTypeClass = Class.forName("com.readid.core.configuration.DocumentType");
            // The hash comparisons only pick a branch and equals confirms the match, so a string
            // with a colliding hash still ends as ID_CARD. A null argument throws here, is caught,
            // and gives null.
            int hashCode = documentType.hashCode();
            final String constantName;
            // any value other than a passport or a driver's license is treated as an ID card
            if (hashCode != 84104461) {
                if (hashCode == 1999404050 && documentType.equals("PASSPORT")) {
                    constantName = "PASSPORT";
                } else {
                    constantName = "ID_CARD";
                }
            } else if (documentType.equals("DRIVERS_LICENSE")) {
                constantName = "DRIVERS_LICENSE";
            } else {
                constantName = "ID_CARD";
            }
            return Enum.valueOf(documentTypeClass, constantName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
