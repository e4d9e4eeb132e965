/*
 * Decodes a CMS ContentInfo that holds SignedData whose encapsulated content type must be the
 * security info OID. It keeps the re-encoded source bytes, the SignedData, the CA entries and a
 * signer certificate serial number. getInstance reads one object from the stream, checks the
 * content type and parses the encapsulated octets as an ASN.1 SET. Each element whose OID lies
 * under the CA protocol branch becomes a CAInfo, and all other elements are skipped. The serial
 * number is the smallest one among signers that use the issuer-and-serial-number choice.
 */
package de.zalvenex.eid.card.asn1.ca;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class EFCardSecurity {

  /**
   * SignerInfo version that marks the signer identifier as an IssuerAndSerialNumber.
   */
  private static final int CMS_VERSION_SERIAL_NUMBER_CHOICE = 1;

  private final ByteArray source;

  private final SignedData signedData;

  private final List<CAInfo> caInfos;

  private final Optional<Integer> certificateSerialNumber;

  private EFCardSecurity(final ByteArray source, final SignedData signedData, final List<CAInfo> caInfoses,
      final Optional<Integer> certificateSerialNumber) {
    this.source = source;
    this.signedData = signedData;
    this.caInfos = caInfoses;
    this.certificateSerialNumber = certificateSerialNumber;
  }

  public List<CAInfo> getCaInfos() {
    // Returns a read-only view over the internal list; changes through it throw
    // UnsupportedOperationException.
    return Collections.unmodifiableList(caInfos);
  }

  public static EFCardSecurity getInstance(final ASN1InputStream in)
      throws IOException {
    // Only the first object in the stream is read.
    ASN1Primitive decodedObject = in.readObject();
    ContentInfo contentInfo = ContentInfo.getInstance(ASN1Sequence.getInstance(decodedObject));
    SignedData signedData = SignedData.getInstance(contentInfo.getContent());

    ContentInfo encapContentInfo = signedData.getEncapContentInfo();
    // Rejects signed data whose encapsulated content is not a security info set, before any serial
    // number or entry is parsed.
    if (!Objects.equals(encapContentInfo.getContentType(),
        de.zalvenex.eid.card.asn1.ObjectIdentifiers.SECURITY_INFO)) {
      throw new IOException("No security object in EFCardSecurity found!");
    }

    Optional<Integer> certificateSerialNumber = extractCertificateSerialNumber(signedData);

    // The encapsulated content is an octet string whose bytes are themselves an encoded SET of
    // security infos, so they are decoded a second time.
    ASN1Set securityInfos = ASN1Set
        .getInstance(ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(encapContentInfo.getContent()).getOctets()));
    List<CAInfo> caInfos = new ArrayList<>();

    for (ASN1Encodable object : securityInfos) {
      ASN1Sequence seq = ASN1Sequence.getInstance(object);
      ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
      // The on check matches only OIDs that lie below the CA protocol OID. Entries outside that
      // branch, such as PACE infos, are left out of the list.
      if (oid.on(de.zalvenex.eid.card.asn1.ObjectIdentifiers.CA_PROTOCOL)) {
        // ECDH and DH variants are parsed in full. Any other CA sub-OID gets version 0 and no key
        // id, and its sequence is not read further.
        if (oid.on(de.zalvenex.eid.card.asn1.ObjectIdentifiers.CA_ECDH_PROTOCOL)
            || oid.on(de.zalvenex.eid.card.asn1.ObjectIdentifiers.CA_DH_PROTOCOL)) {
          caInfos.add(CAInfo.getInstance(seq));
        } else {
          caInfos.add(new CAInfo(oid, 0, Optional.empty()));
        }
      }
    }

    // The stored source bytes come from re-encoding the decoded object.
    return new EFCardSecurity(ImmutableByteArray.of(decodedObject.getEncoded()), signedData, caInfos, certificateSerialNumber);
  }

  @SuppressWarnings({ "java:S3776", "java:S109" })
  static Optional<Integer> extractCertificateSerialNumber(final SignedData signedData) {
    // Integer.MAX_VALUE acts as a sentinel for no matching signer, and the loop keeps the minimum.
    // Example: version-1 signers with serials 7 and 3 give 3.
    var result = Integer.MAX_VALUE;
    for (ASN1Encodable signerInfoAsN1 : signedData.getSignerInfos()) {
      SignerInfo signerInfo = SignerInfo.getInstance(signerInfoAsN1);
      // The CMS version MUST be set to 1, because we have to use the IssuerAndSerialNumber
      // structure instead of the SubjectKeyIdentifier.
      if (signerInfo.getVersion().getValue().intValue() == CMS_VERSION_SERIAL_NUMBER_CHOICE) {
        IssuerAndSerialNumber issuerAndSerialNumber = IssuerAndSerialNumber.getInstance(signerInfo.getSID());
        var serialNumber = issuerAndSerialNumber.getSerialNumber().getValue().intValue();
        if (serialNumber < result) {
          result = serialNumber;
        }
      }
    }

    // The sentinel is still in place, so no signer used the issuer-and-serial-number choice.
    if (result == Integer.MAX_VALUE) {
      // the serial number may not be available
      return Optional.empty();
    }

    return Optional.of(result);
  }

  public byte[] getASN1Encoded() {
    return source.getBytes();
  }

  public Optional<Integer> getCertificateSerialNumber() {
    return certificateSerialNumber;
  }

  SignedData getSignedData() {
    return signedData;
  }
}
