/*
 * Accepts PACEInfo entries only if the base SecurityInfoValidator checks pass with version 2, the
 * parameter id names a supported curve, and the protocol OID equals the one accepted identifier.
 */
package de.zalvenex.eid.card.pace;

import de.zalvenex.eid.card.SecurityInfoValidator;
import de.zalvenex.eid.card.asn1.pace.PACEInfo;

import java.util.Objects;

public class PACEInfoValidator extends SecurityInfoValidator<PACEInfo> {
    private static final int SUPPORTED_PACE_VERSION = 2;

    public PACEInfoValidator(Iterable<PACEInfo> allSecurityInfos) {
        super(allSecurityInfos, SUPPORTED_PACE_VERSION);
    }

    @Override
    protected boolean isValid(PACEInfo info) {
        // The curve lookup runs only after the base checks pass.
        return super.isValid(info) && hasValidCurve(info);
    }

    private boolean hasValidCurve(PACEInfo info) {
        return PACESupportedCurves.isSupported(info.getParameterId());
    }

    @Override
    protected boolean hasValidOID(PACEInfo info) {
        // only check here if the PACE OID is correct
        return Objects.equals(info.getProtocolOid(), ObjectIdentifiers.ID_PACE_ECDH_GM_AES_CBC_CMAC_128);
    }

}
