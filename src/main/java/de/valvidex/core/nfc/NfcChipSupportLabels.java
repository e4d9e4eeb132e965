/*
 * Maps an NFCChipSupport constant, looked up by reflection, to a lowercase label string. Unmatched
 * values and any lookup failure give "unknown".
 */
package de.valvidex.core.nfc;

public final class NfcChipSupportLabels {
    public static String describe(Enum value) {
        String mapped;
        Enum unsupported;
        Enum noNfc;
        try {
            Class nfcChipSupportClass = Class.forName("com.readid.core.results.NFCChipSupport");
            Enum supported = Enum.valueOf(nfcChipSupportClass, "SUPPORTED");
            unsupported = Enum.valueOf(nfcChipSupportClass, "UNSUPPORTED");
            noNfc = Enum.valueOf(nfcChipSupportClass, "NO_NFC_CHIP");
            // The looked-up UNKNOWN constant is discarded, but the call still throws if that
            // constant is missing, which sends the method to the catch and "unknown".
            Enum.valueOf(nfcChipSupportClass, "UNKNOWN");

            // Enum constants are singletons, so identity comparison is enough; a null value
            // matches none of them and yields "unknown".
            if (value == supported) {
                mapped = "supported";
            } else if (value == unsupported) {
                mapped = "unsupported";
            } else if (value == noNfc) {
                mapped = "noNFCChip";
            } else {
                mapped = "unknown";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mapped = "unknown";
        }
        return mapped;
    }
}
