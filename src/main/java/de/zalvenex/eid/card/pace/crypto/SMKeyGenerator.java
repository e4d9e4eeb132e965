/*
 * Performs ECDH with one side's private scalar and the other side's public point. It then runs the
 * x coordinate of the shared point through the key derivation function twice, once per session
 * key, and returns the two AES-128 keys as an anonymous SMKeys.
 */
package de.zalvenex.eid.card.pace.crypto;

import de.zalvenex.eid.card.pace.ImmutableSecret;
import de.zalvenex.eid.card.pace.Secret;
import de.zalvenex.eid.card.sm.SMKeys;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.math.ec.ECPoint;

/**
 * Derives the secure messaging keys from the x coordinate of the ECDH shared point: K_ENC with
 * key type 1 and K_MAC with key type 2.
 */
public final class SMKeyGenerator {

    private static final int KENC = 1;
    private static final int KMAC = 2;

    private final KeyDerivationFunction keyDerivationFunction = new KeyDerivationFunction();
    private final ECPrivateKeyParameters privateKey;
    private final ECPublicKeyParameters publicKey;

    public SMKeyGenerator(ECPrivateKeyParameters privateKey, ECPublicKeyParameters publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public SMKeys generate() {
        // normalize brings the point into affine coordinates, which getAffineXCoord needs before
        // it can be read.
        ECPoint shared = publicKey.getQ().multiply(privateKey.getD()).normalize();
        // A point at infinity has no x coordinate, so no key can be derived from it.
        if (shared.isInfinity()) {
            throw new IllegalStateException("Infinity is not a valid agreement value");
        }
        // Only the encoded x coordinate forms the shared secret. Its byte length is the size of
        // the curve's field in bytes.
        Secret secret = ImmutableSecret.of(shared.getAffineXCoord().getEncoded());
        // Both keys come from the same secret. Only the value passed to the KDF, 1 for encryption
        // and 2 for MAC, makes them differ.
        final KeyParameter kEnc = new KeyParameter(keyDerivationFunction.deriveAES128Key(secret, KENC).getBytes());
        final KeyParameter kMac = new KeyParameter(keyDerivationFunction.deriveAES128Key(secret, KMAC).getBytes());
        return new SMKeys() {
            @Override
            public KeyParameter getKENC() {
                return kEnc;
            }

            @Override
            public KeyParameter getKMAC() {
                return kMac;
            }
        };
    }
}
