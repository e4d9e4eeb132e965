/*
 * Maps the two accepted domain parameter ids to curve names and builds spongycastle domain
 * parameters for them. Callers should test isSupported first, since getCurve throws for any other
 * id.
 */
package de.zalvenex.eid.card.pace;

import de.zalvenex.eid.card.asn1.ParameterId;
import org.spongycastle.asn1.nist.NISTNamedCurves;
import org.spongycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.params.ECDomainParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Standardized PACE domain parameter ids (TR-03110-3) of the 256 bit curves that fit AES-128.
 */
public final class PACESupportedCurves {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<Integer, String> CURVES = new HashMap<>();

    static {
        CURVES.put(12, "P-256");
        CURVES.put(13, "brainpoolP256r1");
    }

    private PACESupportedCurves() {
    }

    public static boolean isSupported(ParameterId parameterId) {
        return CURVES.containsKey(parameterId.getParameterId());
    }

    public static ECDomainParameters getCurve(ParameterId parameterId) {
        final String name = CURVES.get(parameterId.getParameterId());
        if (name == null) {
            throw new IllegalArgumentException("Unsupported domain parameter id " + parameterId.getParameterId());
        }
        // The name picks the lookup table: id 12 gives P-256 from the NIST table, and id 13 gives
        // brainpoolP256r1 from the TeleTrusT table.
        X9ECParameters params = name.startsWith("P-") ? NISTNamedCurves.getByName(name) : TeleTrusTNamedCurves.getByName(name);
        return new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed());
    }
}
