/*
 * Parses a card-access file: one SET whose members are SEQUENCEs, each starting with an object
 * identifier. Members are sorted by that identifier into PACE and TA entries, and other members
 * are skipped. The set's getEncoded bytes are kept so getASN1Encoded can return them.
 */
package de.zalvenex.eid.card.asn1;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.pace.PACEInfo;
import de.zalvenex.eid.card.asn1.ta.TAInfo;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1Set;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**

* Corresponds to the EF.CardAccess file on the card
*/
public final class EFCardAccess {
    private final ByteArray source;
    private final List<PACEInfo> paceInfos;
    private final List<TAInfo> taInfo;

    private EFCardAccess(ByteArray source, List<PACEInfo> paceInfos, List<TAInfo> taInfo) {
        this.source = source;
        this.paceInfos = paceInfos;
        this.taInfo = taInfo;
    }

    /**
     * Both getters return read-only views over lists that are filled only during getInstance.
     */
    public List<PACEInfo> getPaceInfos() {
        return Collections.unmodifiableList(paceInfos);
    }

    public List<TAInfo> getTaInfos() {
        return Collections.unmodifiableList(taInfo);
    }

    public static EFCardAccess getInstance(ASN1InputStream asn1InputStream) throws IOException {
        final List<PACEInfo> paceInfos = new ArrayList<>();
        final List<TAInfo> ti = new ArrayList<>();
        // Only the first object in the stream is read; anything after it is left unread.
        ASN1Primitive object = asn1InputStream.readObject();
        for (ASN1Encodable enc : ASN1Set.getInstance(object)) {
            ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(enc);
            ASN1ObjectIdentifier securityInfoOid = ASN1ObjectIdentifier.getInstance(asn1Sequence.getObjectAt(0));

            // PACE entries need an identifier strictly below PACE_PROTOCOL, while TA entries also
            // accept TA_PROTOCOL itself. Each list keeps the order of the set's iteration.
            if (securityInfoOid.on(ObjectIdentifiers.PACE_PROTOCOL)) {
                paceInfos.add(PACEInfo.getInstance(asn1Sequence));

            } else if (securityInfoOid.on(ObjectIdentifiers.TA_PROTOCOL) || securityInfoOid.equals(ObjectIdentifiers.TA_PROTOCOL)) {
                ti.add(TAInfo.getInstance(asn1Sequence));
            }

        }
        return new EFCardAccess(ImmutableByteArray.of(object.getEncoded()), paceInfos, ti);
    }

    public byte[] getASN1Encoded() {
        return source.getBytes();
    }
}
