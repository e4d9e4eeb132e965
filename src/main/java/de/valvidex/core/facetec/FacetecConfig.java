package de.valvidex.core.facetec;

/**
 * FaceTec licence as the resources call delivers it (ft_license): the device key identifier and
 * the licence text. Null until resources with a licence were applied.
 */
public final class FacetecConfig {
    public static String deviceKeyIdentifier;
    public static String licenseText;

    private FacetecConfig() {
    }
}
