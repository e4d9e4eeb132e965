package de.zalvenex.eid.core.tls;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.sec.SECNamedCurves;
import org.spongycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.spongycastle.tls.SignatureAndHashAlgorithm;
import org.spongycastle.tls.TlsExtensionsUtils;
import org.spongycastle.tls.crypto.TlsCrypto;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import lombok.experimental.UtilityClass;

@UtilityClass
final class TlsUtils {

    /*
     * Replaces an existing supported groups extension with one that only offers the curves in TLS_CURVES.
     * Returns the offered groups, or null if the extension was not present.
     */
    static Vector<Integer> replaceGroupExtension(final Hashtable clientExtensions) throws IOException {
        // add the supported groups depending on what we currently decided to support
        if (clientExtensions.containsKey(TlsExtensionsUtils.EXT_supported_groups)) {
            // The extension is replaced only when the client already offers it. When it is absent,
            // nothing is changed and the method returns null. The new list keeps the order of
            // TLS_CURVES.
            clientExtensions.remove(TlsExtensionsUtils.EXT_supported_groups);
            final Vector<Integer> supportedGroups = new Vector<>();
            for(final int pt: TLS_CURVES) {
                supportedGroups.addElement(pt);
            }
            TlsExtensionsUtils.addSupportedGroupsExtension(clientExtensions, supportedGroups);

            return supportedGroups;
        }
        return null;
    }

    /**
     * Will create all combinations of the given signature and hash algorithms that the given crypto
     * actually supports.
     */
    static Vector<SignatureAndHashAlgorithm> createSignatureAlgorithms(final TlsCrypto tlsCrypto, final Iterable<Short> signatureAlgorithms, final Iterable<Short> hashAlgorithms) {
        final Vector<SignatureAndHashAlgorithm> result = new Vector<>();
        // Signature is the outer loop, so the result is grouped by signature in the order given.
        // The constructor takes hash first. Pairs the crypto does not support are dropped, and
        // empty inputs yield an empty vector.
        for (final short signature : signatureAlgorithms) {
            for (final short hash : hashAlgorithms) {
                final SignatureAndHashAlgorithm signatureAndHashAlgorithm = new SignatureAndHashAlgorithm(hash, signature);
                if (tlsCrypto.hasSignatureAndHashAlgorithm(signatureAndHashAlgorithm)) {
                    result.addElement(signatureAndHashAlgorithm);
                }
            }
        }
        return result;

    }

    /*
     * Named groups offered in the supported groups extension.
     */
    @SuppressWarnings("SpellCheckingInspection")
    static final int[] TLS_CURVES = new int[] {
        26, // brainpoolP256r1
        24, // secp384r1
        23, // secp256r1
        21, // secp224r1
    };

    /**
     * Lists the same four curves as TLS_CURVES. Change the two together, or the client could
     * negotiate a group whose certificate curve would not be accepted.
     */
    @SuppressWarnings("SpellCheckingInspection")
    static final Collection<ASN1ObjectIdentifier> VALID_CERT_CURVES = new HashSet<ASN1ObjectIdentifier>(Arrays.asList(
            TeleTrusTNamedCurves.getOID("brainpoolP256r1"),
            SECNamedCurves.getOID("secp384r1"),
            SECNamedCurves.getOID("secp256r1"),
            SECNamedCurves.getOID("secp224r1")
    ));

    static final int MINIMUM_KEY_LENGTH = 2048;
}
