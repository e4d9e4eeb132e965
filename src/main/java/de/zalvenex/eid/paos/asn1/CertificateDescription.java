/*
 * Decodes a DER-encoded certificate description into a value object whose fields are written only
 * during getInstance. getInstance reads an outer sequence and checks that its first element is the
 * plain-format identifier. It then walks the remaining tagged objects with one iterator: issuer
 * name, optional issuer URL, subject name, optional subject URL and terms of usage, in that order.
 * Redirect URL and certificate hashes may follow in any order. Each set* helper consumes the
 * object it is given and returns the next unconsumed one, so the calls in getInstance must stay in
 * this sequence.
 */
package de.zalvenex.eid.paos.asn1;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.ASN1String;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERUTF8String;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public final class CertificateDescription {

  /**
   * These are the only tag numbers the parser checks; the issuer name, subject name and terms of
   * usage are found by position, not by tag.
   */
  private static final int TAG_ISSUER_URL = 2;
  private static final int TAG_SUBJECT_URL = 4;
  private static final int TAG_REDIRECT_URL = 6;
  private static final int TAG_CERT_HASHES = 7;
  private static final ASN1ObjectIdentifier DESCRIPTION_IDENTIFIER =
      new ASN1ObjectIdentifier("0.4.0.127.0.7.3.1.3.1");
  /**
   * The only accepted format is the description identifier extended by arc 1.
   */
  private static final ASN1ObjectIdentifier PLAIN_FORMAT_IDENTIFIER =
      DESCRIPTION_IDENTIFIER.branch("1");
  private final Set<ByteArray> certificateHashes = new HashSet<>();
  /**
   * Holds the complete input encoding, not a single field.
   */
  private final ByteArray asn1Data;
  private String issuerName;
  private String issuerUrl;
  private String redirectUrl;
  private String subjectName;
  private String subjectUrl;
  private String termsOfUsage;

  private CertificateDescription(byte[] asn1Data) {
    this.asn1Data = ImmutableByteArray.of(asn1Data);
  }

  /**
   * Input that lacks a required element does not fail with IOException: next() on an exhausted
   * iterator throws NoSuchElementException, and an element of the wrong type makes the library
   * getInstance calls throw IllegalArgumentException.
   */
  public static CertificateDescription getInstance(byte[] data) throws IOException {

    ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(data));
    Iterator<ASN1Encodable> objectIterator = asn1Sequence.iterator();

    ASN1ObjectIdentifier identifier =
        ASN1ObjectIdentifier.getInstance(objectIterator.next());
    if (!Objects.equals(identifier, PLAIN_FORMAT_IDENTIFIER)) {
      throw new IOException("Unsupported Certificate Description Type");
    }

    CertificateDescription certificateDescription = new CertificateDescription(data);

    ASN1TaggedObject taggedObject = getNextObject(objectIterator);
    taggedObject = setIssuerName(objectIterator, certificateDescription, taggedObject);
    taggedObject = setIssuerUrl(objectIterator, certificateDescription, taggedObject);
    taggedObject = setSubjectName(objectIterator, certificateDescription, taggedObject);
    taggedObject = setSubjectUrl(objectIterator, certificateDescription, taggedObject);

    // Terms of usage is read from whatever tagged object is left after the subject URL step,
    // without checking its tag.
    DERUTF8String termsOfUsage = DERUTF8String.getInstance(taggedObject.getObject());
    certificateDescription.termsOfUsage = getString(termsOfUsage);

    fillOptionals(objectIterator, certificateDescription);

    return certificateDescription;
  }


  /**
   * Tag 6 sets the redirect URL, tag 7 adds certificate hashes, and any other tag is skipped. A
   * repeated tag 6 overwrites the earlier URL, while repeated tag 7 entries keep adding to the
   * same hash set.
   */
  private static void fillOptionals(
      Iterator<ASN1Encodable> objectIterator,
      CertificateDescription certificateDescription) {
    while (objectIterator.hasNext()) {
      ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(objectIterator.next());
      switch (taggedObject.getTagNo()) {
        case TAG_REDIRECT_URL:
          DERPrintableString redirectUrl = DERPrintableString.getInstance(taggedObject.getObject());
          certificateDescription.redirectUrl = getString(redirectUrl);
          break;

        case TAG_CERT_HASHES:
          extractCertificateHashes(certificateDescription, taggedObject);
          break;
        default:
          break;
      }
    }
  }

  /**
   * This is an optional step: an object with any tag other than 4 is returned untouched and
   * subjectUrl stays null, so that object goes on to the terms-of-usage step.
   */
  private static ASN1TaggedObject setSubjectUrl(
      Iterator<ASN1Encodable> objectIterator, CertificateDescription certificateDescription,
      ASN1TaggedObject taggedObject) {
    if (taggedObject.getTagNo() == TAG_SUBJECT_URL) {
      DERPrintableString subjectUrl = DERPrintableString.getInstance(taggedObject.getObject());
      certificateDescription.subjectUrl = getString(subjectUrl);
      taggedObject = getNextObject(objectIterator);
    }
    return taggedObject;
  }

  private static ASN1TaggedObject setSubjectName(
      Iterator<ASN1Encodable> objectIterator, CertificateDescription certificateDescription,
      ASN1TaggedObject taggedObject) {
    // The tag number is not checked; the current object is always taken as the subject name.
    DERUTF8String name = DERUTF8String.getInstance(taggedObject.getObject());
    certificateDescription.subjectName = getString(name);
    taggedObject = getNextObject(objectIterator);
    return taggedObject;
  }

  private static ASN1TaggedObject setIssuerName(
      Iterator<ASN1Encodable> objectIterator, CertificateDescription certificateDescription,
      ASN1TaggedObject taggedObject) {
    // Unlike the other readers, this one uses the explicit-tagging overload, which unwraps the
    // inner UTF8String directly from the tagged object.
    DERUTF8String name = DERUTF8String.getInstance(taggedObject, true);
    certificateDescription.issuerName = getString(name);
    taggedObject = getNextObject(objectIterator);
    return taggedObject;
  }

  private static ASN1TaggedObject setIssuerUrl(
      Iterator<ASN1Encodable> objectIterator, CertificateDescription certificateDescription,
      ASN1TaggedObject taggedObject) {
    // This follows the same optional pattern with tag 2: if the object after the issuer name has
    // tag 3, issuerUrl stays null and that object is passed on to setSubjectName.
    if (taggedObject.getTagNo() == TAG_ISSUER_URL) {
      DERPrintableString issuerUrl = DERPrintableString.getInstance(taggedObject.getObject());
      certificateDescription.issuerUrl = getString(issuerUrl);
      taggedObject = getNextObject(objectIterator);
    }
    return taggedObject;
  }

  private static void extractCertificateHashes(
      CertificateDescription certificateDescription, ASN1TaggedObject taggedObject) {
    // The tagged content must be a SET whose members are OCTET STRINGs; the raw octets of each
    // member are stored as one hash.
    ASN1Set certificateHashes = ASN1Set.getInstance(taggedObject.getObject());

    for (ASN1Encodable obj : certificateHashes.toArray()) {
      ASN1OctetString hash = ASN1OctetString.getInstance(obj);

      certificateDescription.certificateHashes.add(ImmutableByteArray.of(hash.getOctets()));
    }
  }

  private static ASN1TaggedObject getNextObject(Iterator<ASN1Encodable> objectIterator) {
    return ASN1TaggedObject.getInstance(objectIterator.next());
  }

  /**
   * Returns null for a null input; other classes in the package use it too.
   */
  static String getString(ASN1String asn1String) {
    return asn1String == null ? null : asn1String.getString();
  }

  /**
   * Returns a read-only view backed by the internal set, not a snapshot.
   */
  public Set<ByteArray> getCertificateHashes() {
    return Collections.unmodifiableSet(certificateHashes);
  }

  public ByteArray getAsn1Data() {
    return asn1Data;
  }

  public String getIssuerName() {
    return issuerName;
  }

  public String getIssuerUrl() {
    return issuerUrl;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  public String getSubjectName() {
    return subjectName;
  }

  public String getSubjectUrl() {
    return subjectUrl;
  }

  public String getTermsOfUsage() {
    return termsOfUsage;
  }
}
