/*
 * Wraps the Spongy Castle EC key pair generator. It is set up once in the constructor with fixed
 * domain parameters and a random source, so each later call draws a fresh key pair on that curve.
 */
package de.zalvenex.eid.card.pace.crypto;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;

import java.security.SecureRandom;

/**
 * Generates random key pairs on the given domain parameters.
 */
public final class ECKeyPairGenerator {

    private final org.spongycastle.crypto.generators.ECKeyPairGenerator generator =
        new org.spongycastle.crypto.generators.ECKeyPairGenerator();

    public ECKeyPairGenerator(ECDomainParameters domainParameters, SecureRandom secureRandom) {
        // init must run before generateKeyPair. Doing it here makes every instance ready to use as
        // soon as it is built.
        generator.init(new ECKeyGenerationParameters(domainParameters, secureRandom));
    }

    public AsymmetricCipherKeyPair generateRandomKeyPairOnCurve() {
        return generator.generateKeyPair();
    }
}
