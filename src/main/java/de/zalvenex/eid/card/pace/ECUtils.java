/*
 * Static elliptic-curve helpers that decode a public key from bytes against known domain
 * parameters, compute a Diffie-Hellman shared point, and build new domain parameters whose
 * generator is nonce·G plus that shared point. calcEphemeralDomainParameters calls ecKA, so ecKA's
 * domain check and infinity rejection also apply to it.
 */
package de.zalvenex.eid.card.pace;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.pace.crypto.Nonce;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.parsers.ECIESPublicKeyParser;
import org.spongycastle.math.ec.ECPoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Objects;

public final class ECUtils {

    private ECUtils() {
    }

    public static ECPublicKeyParameters getECPublicKeyParametersFromByteArray(ByteArray byteArray,
            ECDomainParameters domainParameters) throws IOException {

        ECIESPublicKeyParser eciesPublicKeyParser = new ECIESPublicKeyParser(domainParameters);
        // The cast assumes the parser yields an EC public key for these EC domain parameters.
        return (ECPublicKeyParameters) eciesPublicKeyParser
                .readKey(new ByteArrayInputStream(byteArray.getBytes()));
    }

    public static ECDomainParameters calcEphemeralDomainParameters(Nonce nonce, ECPrivateKeyParameters ecPrivateKey,
            ECPublicKeyParameters ecPublicKey) {
        ECDomainParameters ecDomainParameters = ecPrivateKey.getParameters();

        // Signum 1 reads the nonce as unsigned big-endian, so a first byte such as 0x80 cannot
        // make it negative.
        BigInteger n = new BigInteger(1, nonce.getBytes());

        ECPoint h = ecDomainParameters.getG().multiply(n);

        ECPoint j = ecKA(ecPrivateKey, ecPublicKey);
        ECPoint g = h.add(j);

        // Only the generator changes; curve, order and cofactor come from the private key's
        // parameters.
        return new ECDomainParameters(ecDomainParameters.getCurve(), g, ecDomainParameters.getN(),
                ecDomainParameters.getH());
    }

    static ECPoint ecKA(ECPrivateKeyParameters ecPrivateKey, ECPublicKeyParameters ecPublicKey) {

        // Mismatched parameters throw before any point multiplication is done.
        if (!Objects.equals(ecPublicKey.getParameters(), ecPrivateKey.getParameters())) {
            throw new IllegalStateException("EC public key has wrong domain parameters");
        }

        ECPoint dhPoint = ecPublicKey.getQ().multiply(ecPrivateKey.getD()).normalize();

        // A zero shared point is rejected rather than returned.
        if (dhPoint.isInfinity()) {
            throw new IllegalStateException("Infinity is not a valid agreement value for ECKA");
        }

        return dhPoint;
    }
}
