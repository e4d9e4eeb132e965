/*
 * Parses an extensions element with application tag 0x05 whose contents are a SEQUENCE of entries.
 * Each entry has application tag 0x13 and its own inner SEQUENCE. Extensions.getInstance walks the
 * outer sequence and hands each member to the private Extension.getInstance, so entries can only
 * be built this way. The list keeps sequence order and is exposed read-only.
 */
package de.zalvenex.eid.card.asn1;

import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1ApplicationSpecific;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1TaggedObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Extensions {
    private final List<Extension> extensions;

    private Extensions(List<Extension> extensions) {
        // Copies the given list so the stored entries do not follow later changes to the caller's
        // list.
        this.extensions = new ArrayList<>(extensions);
    }

    public List<Extension> getList() {
        return Collections.unmodifiableList(extensions);
    }

    public static Extensions getInstance(ASN1Encodable asn1Encodable) throws IOException {
        final ASN1ApplicationSpecific asn1ApplicationSpecific = ASN1ApplicationSpecific.getInstance(asn1Encodable);
        ASN1Utils.validateTag(asn1ApplicationSpecific, 0x05);

        ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(asn1ApplicationSpecific.getObject(16));

        final List<Extension> extensions = new ArrayList<>(asn1Sequence.size());

        // A failing entry aborts the whole parse with its IOException.
        for (ASN1Encodable elem : asn1Sequence) {
            extensions.add(Extension.getInstance(elem));
        }

        return new Extensions(extensions);
    }

    public static final class Extension {
        private final ASN1ObjectIdentifier objectIdentifier;
        private final ASN1OctetString octetString;
        /**
         * Null when the entry has only two elements; callers read it through getInteger.
         */
        private final ASN1Integer integer;

        private Extension(ASN1ObjectIdentifier objectIdentifier, ASN1OctetString octetString, ASN1Integer integer) {
            this.objectIdentifier = objectIdentifier;
            this.octetString = octetString;
            this.integer = integer;
        }

        public Optional<ASN1Integer> getInteger() {
            return Optional.ofNullable(integer);
        }

        private static Extension getInstance(ASN1Encodable asn1Encodable) throws IOException {
            final ASN1ApplicationSpecific asn1ApplicationSpecific = ASN1ApplicationSpecific.getInstance(asn1Encodable);
            ASN1Utils.validateTag(asn1ApplicationSpecific, 0x13);
            final ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(asn1ApplicationSpecific.getObject(16));

            final ASN1Integer integer;
            // The size is checked before any element is read. Size 2 means identifier and octet
            // string, size 3 adds an integer at index 1, and any other count throws IOException.
            switch (asn1Sequence.size()) {
                case 2:
                    integer = null;
                    break;
                case 3:
                    integer = ASN1Integer.getInstance(asn1Sequence.getObjectAt(1));
                    break;
                default:
                    throw new IOException("Invalid size");
            }

            final ASN1ObjectIdentifier objectIdentifier = ASN1ObjectIdentifier.getInstance(asn1Sequence.getObjectAt(0));
            // The last element is a tagged object that holds the octet string explicitly, so its
            // index is size - 1: 1 for two elements, 2 for three.
            final ASN1OctetString octetString = ASN1OctetString.getInstance(
                    ASN1TaggedObject.getInstance(asn1Sequence.getObjectAt(asn1Sequence.size() - 1)), true);

            return new Extension(objectIdentifier, octetString, integer);
        }

        public ASN1ObjectIdentifier getObjectIdentifier() {
            return objectIdentifier;
        }

        public ASN1OctetString getOctetString() {
            return octetString;
        }
    }
}
