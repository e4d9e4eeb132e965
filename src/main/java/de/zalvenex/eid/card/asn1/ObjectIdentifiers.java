/*
 * Derives each protocol OID by appending arcs to a parent, so TA_PROTOCOL is 0.4.0.127.0.7.2.2.2
 * and CA_ECDH_PROTOCOL is 0.4.0.127.0.7.2.2.3.2.
 */
package de.zalvenex.eid.card.asn1;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

/**
 * Protocol OIDs of the BSI eID arc (bsi-de 0.4.0.127.0.7).
 */
public final class ObjectIdentifiers {

    private ObjectIdentifiers() {
    }

    /**
     * Must stay above every field that branches from it, since static fields initialize in textual
     * order and a BSI_DE declared later would still be null when used.
     */
    private static final ASN1ObjectIdentifier BSI_DE = new ASN1ObjectIdentifier("0.4.0.127.0.7");

    public static final ASN1ObjectIdentifier TA_PROTOCOL = BSI_DE.branch("2.2.2");

    public static final ASN1ObjectIdentifier CA_PROTOCOL = BSI_DE.branch("2.2.3");

    public static final ASN1ObjectIdentifier CA_DH_PROTOCOL = CA_PROTOCOL.branch("1");

    public static final ASN1ObjectIdentifier CA_ECDH_PROTOCOL = CA_PROTOCOL.branch("2");

    public static final ASN1ObjectIdentifier PACE_PROTOCOL = BSI_DE.branch("2.2.4");

    /**
     * Content type of the signed SecurityInfos in EF.CardSecurity.
     */
    public static final ASN1ObjectIdentifier SECURITY_INFO = BSI_DE.branch("3.2.1");
}
