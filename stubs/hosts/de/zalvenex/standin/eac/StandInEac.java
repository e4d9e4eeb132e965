/*
 * Builds, once per class load, a brainpoolP256r1 key pair for a CVCA and one for a DV, plus a DV
 * certificate signed by the CVCA. terminalCertificate then issues certificates signed by the DV,
 * so a chain verifies against cvcaPublicKey only within the same run. Each certificate is a TLV
 * body under 7F4E, valid from one day before to thirty days after its creation, and signPlain
 * signs it as fixed-width r||s over SHA-256. The remaining static helpers give both sides the same
 * secure messaging pieces: the SHA-1 KDF cut to 16 bytes, AES-CBC run block by block with no
 * padding of its own (so callers pad first with pad), an 8-byte AES CMAC, 0x80 padding and its
 * removal, and the authentication token built from these.
 */
package de.zalvenex.standin.eac;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.macs.CMac;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.crypto.signers.ECDSASigner;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.Arrays;
import org.spongycastle.util.BigIntegers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Part of the stand-ins for the ID card and the eID server (outside devices and servers that can't
 * be had here): the EAC crypto both sides use (key derivation, AES secure messaging primitives,
 * ECDSA) and a small card verifiable certificate PKI made for the run: a CVCA the card trusts and a
 * DV under it that issues the eID server's terminal certificate. All keys are on brainpoolP256r1.
 */
public final class StandInEac {

    public static final SecureRandom RANDOM = new SecureRandom();
    public static final ECDomainParameters CURVE;

    public static final ASN1ObjectIdentifier ID_TA_ECDSA_SHA_256 = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.2.2.3");
    public static final ASN1ObjectIdentifier ID_AT = new ASN1ObjectIdentifier("0.4.0.127.0.7.3.1.2.2");
    public static final ASN1ObjectIdentifier ID_CA_ECDH_AES_CBC_CMAC_128 = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.3.2.2");
    public static final ASN1ObjectIdentifier ID_PK_ECDH = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.1.2");
    public static final ASN1ObjectIdentifier ID_DESCRIPTION = new ASN1ObjectIdentifier("0.4.0.127.0.7.3.1.3.1");

    public static final String CVCA_REFERENCE = "DECVCAeID00001";
    public static final String DV_REFERENCE = "DEDVeIDSTD00001";

    private static final AsymmetricCipherKeyPair CVCA;
    private static final AsymmetricCipherKeyPair DV;
    private static final byte[] DV_CERTIFICATE;

    static {
        X9ECParameters params = TeleTrusTNamedCurves.getByName("brainpoolP256r1");
        CURVE = new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed());
        CVCA = generateKeyPair(CURVE);
        DV = generateKeyPair(CURVE);
        byte[] dvRights = {(byte) 0xbf, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        DV_CERTIFICATE = certificate(CVCA_REFERENCE, DV_REFERENCE, publicKey(DV), dvRights, null, privateKey(CVCA));
    }

    private StandInEac() {
    }

    public static ECPublicKeyParameters cvcaPublicKey() {
        return publicKey(CVCA);
    }

    public static byte[] dvCertificate() {
        return DV_CERTIFICATE.clone();
    }

    /**
     * A terminal certificate issued by the DV, with the hash of the certificate description in its
     * extension.
     */
    public static byte[] terminalCertificate(String reference, ECPublicKeyParameters terminalKey, byte[] rights, byte[] descriptionHash) {
        return certificate(DV_REFERENCE, reference, terminalKey, rights, descriptionHash, privateKey(DV));
    }

    // ---------------------------------------------------------------- CV certificates

    /**
     * A card verifiable certificate (TR-03110-3 C.1): body 7F4E signed with the issuer's key.
     */
    public static byte[] certificate(String car, String chr, ECPublicKeyParameters key, byte[] rights, byte[] descriptionHash,
            ECPrivateKeyParameters issuerKey) {
        Date now = new Date();
        byte[] extensions = descriptionHash == null ? new byte[0]
            : Tlv.encode(0x65, Tlv.encode(0x73, oid(ID_DESCRIPTION), Tlv.encode(0x80, descriptionHash)));
        byte[] body = Tlv.encode(0x7f4e,
            Tlv.encode(0x5f29, new byte[] {0}),
            Tlv.encode(0x42, ascii(car)),
            Tlv.encode(0x7f49, oid(ID_TA_ECDSA_SHA_256), Tlv.encode(0x86, key.getQ().getEncoded(false))),
            Tlv.encode(0x5f20, ascii(chr)),
            Tlv.encode(0x7f4c, oid(ID_AT), Tlv.encode(0x53, rights)),
            Tlv.encode(0x5f25, packedDate(new Date(now.getTime() - 86_400_000L))),
            Tlv.encode(0x5f24, packedDate(new Date(now.getTime() + 30 * 86_400_000L))),
            extensions);
        return Tlv.encode(0x7f21, body, Tlv.encode(0x5f37, signPlain(issuerKey, body)));
    }

    private static byte[] packedDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        byte[] digits = format.format(date).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < digits.length; i++) {
            digits[i] -= '0';
        }
        return digits;
    }

    public static byte[] oid(ASN1ObjectIdentifier oid) {
        try {
            return oid.getEncoded();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    // ---------------------------------------------------------------- keys and signatures

    public static AsymmetricCipherKeyPair generateKeyPair(ECDomainParameters domain) {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, RANDOM));
        return generator.generateKeyPair();
    }

    public static ECPublicKeyParameters publicKey(AsymmetricCipherKeyPair pair) {
        return (ECPublicKeyParameters) pair.getPublic();
    }

    public static ECPrivateKeyParameters privateKey(AsymmetricCipherKeyPair pair) {
        return (ECPrivateKeyParameters) pair.getPrivate();
    }

    /**
     * ECDSA with SHA-256, signature as r || s of the field size each.
     */
    public static byte[] signPlain(ECPrivateKeyParameters key, byte[] message) {
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, key);
        BigInteger[] rs = signer.generateSignature(sha256(message));
        int size = fieldSize(key.getParameters());
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(size, rs[0]), BigIntegers.asUnsignedByteArray(size, rs[1]));
    }

    public static boolean verifyPlain(ECPublicKeyParameters key, byte[] message, byte[] signature) {
        int half = signature.length / 2;
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, key);
        return signer.verifySignature(sha256(message), new BigInteger(1, Arrays.copyOfRange(signature, 0, half)),
            new BigInteger(1, Arrays.copyOfRange(signature, half, signature.length)));
    }

    public static int fieldSize(ECDomainParameters domain) {
        return (domain.getCurve().getFieldSize() + 7) / 8;
    }

    /**
     * x coordinate of the product, the shared secret of ECDH and the compressed form of a point.
     */
    public static byte[] x(ECPoint point) {
        return point.normalize().getAffineXCoord().getEncoded();
    }

    public static byte[] sha256(byte[] message) {
        SHA256Digest digest = new SHA256Digest();
        digest.update(message, 0, message.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    // ---------------------------------------------------------------- secure messaging primitives

    /**
     * KDF of TR-03110-3 A.2.3 for AES-128: SHA-1(secret || counter)[0..16].
     */
    public static byte[] kdf(byte[] secret, int counter) {
        SHA1Digest sha1 = new SHA1Digest();
        sha1.update(secret, 0, secret.length);
        byte[] c = {0, 0, 0, (byte) counter};
        sha1.update(c, 0, 4);
        byte[] out = new byte[20];
        sha1.doFinal(out, 0);
        return Arrays.copyOf(out, 16);
    }

    public static byte[] aesCbc(boolean encrypt, byte[] key, byte[] iv, byte[] data) {
        CBCBlockCipher cipher = new CBCBlockCipher(new AESEngine());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += 16) {
            cipher.processBlock(data, i, out, i);
        }
        return out;
    }

    public static byte[] cmac8(byte[] key, byte[] data) {
        CMac mac = new CMac(new AESEngine(), 64);
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[8];
        mac.doFinal(out, 0);
        return out;
    }

    /**
     * ISO/IEC 7816-4 padding: 0x80 and zeros up to the next whole block.
     */
    public static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    public static byte[] unpad(byte[] data) {
        int i = data.length - 1;
        while (i >= 0 && data[i] == 0) {
            i--;
        }
        if (i < 0 || data[i] != (byte) 0x80) {
            throw new IllegalArgumentException("Invalid padding");
        }
        return Arrays.copyOf(data, i);
    }

    /**
     * Authentication token: CMAC over the public key data object 7F49 with the protocol OID and
     * the point.
     */
    public static byte[] authenticationToken(byte[] kMac, ASN1ObjectIdentifier protocol, ECPoint point) {
        return cmac8(kMac, Tlv.encode(0x7f49, oid(protocol), Tlv.encode(0x86, point.getEncoded(false))));
    }
}
