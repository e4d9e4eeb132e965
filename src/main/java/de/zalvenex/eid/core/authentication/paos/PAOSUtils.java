/*
 * Supplies the helpers shared by the EAC steps: digests over raw bytes and TLS certificates,
 * byte-wise comparison of certificate references, selection of the single terminal certificate,
 * and access-right arithmetic on lists. The required and optional rights are computed as list
 * intersections and differences against what the terminal certificate's CHAT grants. The final
 * CHAT for PACE combines the required rights with the optional rights the user selected, and
 * checkCANMode gates CAN use on the terminal's rights.
 */
package de.zalvenex.eid.core.authentication.paos;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.chat.AccessRights;
import de.zalvenex.eid.core.api.chat.AccessRightsUtil;
import de.zalvenex.eid.core.api.chat.CHAT;
import de.zalvenex.eid.core.authentication.paos.steps.PAOSContext;
import de.zalvenex.eid.core.callback.CallbackException;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.models.input.EAC1InputType;
import org.spongycastle.asn1.eac.CertificateHolderReference;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;
import org.spongycastle.crypto.Digest;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Helpers of the EAC steps: hashes, certificate references and access rights.
 */
public final class PAOSUtils {

    private PAOSUtils() {
    }

    /**
     * The digest is reset before use so state left by an earlier caller does not mix into the
     * result; the output length is the digest's own size, e.g. 32 bytes for SHA-256. A shared
     * Digest must not be used by two threads at once.
     */
    public static ByteArray hash(Digest digest, ByteArray data) {
        final byte[] bytes = data.getBytes();
        final byte[] out = new byte[digest.getDigestSize()];
        digest.reset();
        digest.update(bytes, 0, bytes.length);
        digest.doFinal(out, 0);
        return ImmutableByteArray.of(out);
    }

    /**
     * Hash of the certificate's DER encoding, as listed in a certificate description.
     */
    public static ByteArray hash(Digest digest, TlsCertificate certificate) throws IOException {
        return hash(digest, ImmutableByteArray.of(certificate.getEncoded()));
    }

    /**
     * One hash per certificate in iteration order; an empty collection gives an empty list.
     */
    public static List<ByteArray> hash(Digest digest, Collection<TlsCertificate> certificates) throws IOException {
        final List<ByteArray> hashes = new ArrayList<>();
        for (TlsCertificate certificate : certificates) {
            hashes.add(hash(digest, certificate));
        }
        return hashes;
    }

    /**
     * Equal only when both encodings are byte-for-byte identical.
     */
    public static boolean chrEqualsCar(CertificateHolderReference chr, CertificationAuthorityReference car) {
        return Arrays.equals(chr.getEncoded(), car.getEncoded());
    }

    public static boolean carEquals(CertificationAuthorityReference first, CertificationAuthorityReference second) {
        return Arrays.equals(first.getEncoded(), second.getEncoded());
    }

    /**
     * The one certificate of the list with the terminal role.
     */
    public static CVCertificate getTerminalCertificate(List<CVCertificate> certificates) throws PAOSException {
        // Certificates without the terminal role are skipped; zero terminal certificates,
        // including an empty list, and two or more both throw.
        CVCertificate terminal = null;
        for (CVCertificate certificate : certificates) {
            if (certificate.getCvCertificateBody().getCHAT().getRole() == CertificateHolderAuthorizationTemplate.Role.TERMINAL) {
                if (terminal != null) {
                    throw new PAOSException("More than one terminal certificate");
                }
                terminal = certificate;
            }
        }
        if (terminal == null) {
            throw new PAOSException("No terminal certificate");
        }
        return terminal;
    }

    /**
     * The required rights (the required CHAT, or all the terminal may have when there is none),
     * restricted to what the terminal certificate grants.
     */
    public static List<AccessRights> getRequiredAccessRights(EAC1InputType eac1InputType, CVCertificate terminalCertificate) {
        // rights returns a fresh list, so retainAll never changes the CHAT's own data. Without a
        // required CHAT, required is the same list as granted and retainAll keeps everything.
        // Example: terminal grants {A,B,C}, required CHAT lists {A,D}, result {A}.
        final List<AccessRights> granted = rights(terminalCertificate.getCvCertificateBody().getCHAT());
        final Optional<CertificateHolderAuthorizationTemplate> requiredChat = eac1InputType.getRequiredChat();
        final List<AccessRights> required = requiredChat.isPresent() ? rights(requiredChat.get()) : granted;
        required.retainAll(granted);
        return required;
    }

    /**
     * The optional rights the terminal certificate grants and that are not required anyway.
     */
    public static List<AccessRights> getOptionalAccessRights(EAC1InputType eac1InputType, CVCertificate terminalCertificate) {
        final Optional<CertificateHolderAuthorizationTemplate> optionalChat = eac1InputType.getOptionalChat();
        if (!optionalChat.isPresent()) {
            return new ArrayList<>();
        }
        // Example: optional CHAT {B,C,E}, terminal grants {A,B,C}, required result {A}: retainAll
        // leaves {B,C}, removeAll leaves {B,C}. With no required CHAT, required is everything
        // granted, so the result is always empty.
        final List<AccessRights> optional = rights(optionalChat.get());
        optional.retainAll(rights(terminalCertificate.getCvCertificateBody().getCHAT()));
        optional.removeAll(getRequiredAccessRights(eac1InputType, terminalCertificate));
        return optional;
    }

    /**
     * Asks the user which optional rights to grant and builds the CHAT for PACE from them and the
     * required rights, with the role of the terminal certificate.
     */
    public static CertificateHolderAuthorizationTemplate getAccessRightsForPACE(PAOSContext context, CVCertificate terminalCertificate)
            throws CallbackException, StopException {
        // The callback can end the run with StopException or CallbackException before any CHAT is
        // built.
        final CHAT chat = context.getCallbackHelper().askForAccessRights();
        // Required rights come first, followed by each optional right the user selected;
        // deselected optional rights are left out.
        final List<AccessRights> rights = new ArrayList<>(chat.getRequiredRights());
        for (AccessRights optional : chat.getOptionalRights()) {
            if (chat.isOptionalSelected(optional)) {
                rights.add(optional);
            }
        }
        final CertificateHolderAuthorizationTemplate terminalChat = terminalCertificate.getCvCertificateBody().getCHAT();
        // The object identifier and the role come from the terminal certificate's CHAT; only the
        // access-right bytes come from the list built above.
        return new CertificateHolderAuthorizationTemplate(terminalChat.getObjectIdentifier(),
            AccessRightsUtil.copyRole(terminalChat, AccessRightsUtil.accessRightsToBytes(rights)));
    }

    /**
     * In strict CAN mode an authentication with the CAN needs a terminal allowed to use it.
     */
    public static void checkCANMode(PAOSContext context, CVCertificate terminalCertificate) throws PAOSException {
        // Throws only when all three hold: the user secret is the CAN, strict CAN mode is on, and
        // the terminal lacks CAN_ALLOWED; with a PIN, or with strict mode off, it never throws.
        if (context.getUserSecretType() == UserSecretType.CAN && context.getConfig().isStrictCANMode()
                && !rights(terminalCertificate.getCvCertificateBody().getCHAT()).contains(AccessRights.CAN_ALLOWED)) {
            throw new PAOSException("Terminal is not allowed to use the CAN");
        }
    }

    private static List<AccessRights> rights(CertificateHolderAuthorizationTemplate chat) {
        // Returns a new mutable list each time, so callers may apply retainAll and removeAll to
        // it.
        return new ArrayList<>(AccessRightsUtil.getAccessRightsList(chat.getAccessRights()));
    }
}
