/*
 * Runs the extra checks on the eService's EAC1 input before PACE starts, then shows the
 * certificate description and the requested access rights to the user. The certificate description
 * is hashed with SHA-256 and matched against a hash extension in the terminal certificate. The
 * eService TLS certificate hashes must be listed in the description, and the subject URL must
 * share its origin with the TC token URL. One Digest instance serves every hash and is also handed
 * to the context's info consumer. The consumer is called from a finally block, but only once the
 * description check and the subject URL parsing have succeeded.
 */
package de.zalvenex.eid.core.authentication.paos.steps;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.Extensions;
import de.zalvenex.eid.card.asn1.Extensions.Extension;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.CertificateDescriptionImpl;
import de.zalvenex.eid.core.api.chat.AccessRights;
import de.zalvenex.eid.core.api.chat.CHAT;
import de.zalvenex.eid.core.api.chat.CHATImpl;
import de.zalvenex.eid.core.authentication.ImmutableAdditionalEACInfo;
import de.zalvenex.eid.core.authentication.paos.PAOSException;
import de.zalvenex.eid.core.authentication.paos.PAOSUtils;
import de.zalvenex.eid.core.http.URLUtils;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.asn1.CertificateDescription;
import de.zalvenex.eid.paos.models.input.EAC1InputType;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.util.DigestFactory;
import org.spongycastle.tls.crypto.TlsCertificate;
import org.spongycastle.util.encoders.Hex;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdditionalEACCheckStep {

  private static final Logger LOGGER = LoggerFactory.getLogger(AdditionalEACCheckStep.class);
  /**
   * Object identifier that marks the terminal certificate extension carrying the certificate
   * description hash; findCertDescHashExtension matches extensions against it.
   */
  private static final ASN1ObjectIdentifier CERT_DESC_EXTENSION_OID =
      new ASN1ObjectIdentifier("0.4.0.127.0.7.3.1.3.1");

  /**
   * Order matters: a bad description hash or an unparsable subject URL throws before the try
   * block, so the info consumer is never called in those cases. Any failure inside the try still
   * reaches the consumer.
   */
  public AdditionalEACCheckContext processStep(final PAOSContext paosContext, final Optional<TlsCertificate> selectedServerCertificate,
      final EAC1InputType eac1InputType) throws PAOSException, StopException {
    final ImmutableAdditionalEACInfo.Builder eacInfoBuilder = ImmutableAdditionalEACInfo.builder();
    // This single SHA-256 instance is passed to every hash call in this step and then to the
    // consumer, so all reported hashes share one algorithm.
    final Digest digest = DigestFactory.createSHA256();

    LOGGER.info("Executing Additional EAC Check");
    final CVCertificate terminalCertificate = PAOSUtils.getTerminalCertificate(eac1InputType.getCvCertificates());

    final CertificateDescription certificateDescription = eac1InputType.getCertificateDescription();

    LOGGER.trace("Certificate Description: {}", Hex.toHexString(certificateDescription.getAsn1Data().getBytes()));
    LOGGER.debug("Certificate Hashes from Certificate Description: ");

    for (final ByteArray hash : certificateDescription.getCertificateHashes()) {
      LOGGER.debug(Hex.toHexString(hash.getBytes()));
    }
    validateCertificateDescription(certificateDescription, digest, terminalCertificate);
    LOGGER.info("Certificate Description is valid");


    // Hashes are recorded only after the description has been tied to the terminal certificate, so
    // the consumer never sees hashes from an unverified description.
    eacInfoBuilder.addAllCertificateHashes(certificateDescription.getCertificateHashes());

    final URL subjectUrl = getSubjectUrl(eac1InputType);
    LOGGER.debug("SubjectUrl: {}", subjectUrl);

    try {
      // Every eService certificate, plus the selected server certificate when one is present, must
      // appear in the description before the URL, CAN mode and user dialog steps run.
      validateServerCertificateHashes(digest, certificateDescription, paosContext.getEserviceCertificates(), selectedServerCertificate);
      LOGGER.info("Certificate Hashes found");

      validateSubjectUrl(subjectUrl, paosContext.getTCTokenURL());
      LOGGER.info("Subject URL matches TC Token URL");
      LOGGER.info("Checking CAN Mode");
      PAOSUtils.checkCANMode(paosContext, terminalCertificate);
      LOGGER.info("Calculate AccessRights for PACE");
      final CHAT chat = createCHAT(eac1InputType, terminalCertificate);
      showCertificateDescriptionAndAccessRights(paosContext, eac1InputType, terminalCertificate, chat);

      final ImmutableAdditionalEACCheckContext.Builder eacCheckContext =
          ImmutableAdditionalEACCheckContext.builder();
      eacCheckContext.terminalCertificate(terminalCertificate);
      return eacCheckContext.build();
    } finally {
      paosContext.getAdditionalEACInfoConsumer().accept(eacInfoBuilder
          .subjectURL(subjectUrl)
          .digest(digest)
          .build());
    }
  }

  @SuppressWarnings("IllegalType")
  CHATImpl createCHAT(final EAC1InputType eac1InputType, final CVCertificate terminalCertificate) {
    // Required and optional rights are both derived from the EAC1 input together with the terminal
    // certificate.
    final List<AccessRights> requiredAccessRights = PAOSUtils.getRequiredAccessRights(eac1InputType, terminalCertificate);
    LOGGER.debug("Required Access Rights: {}", requiredAccessRights);
    final List<AccessRights> optionalAccessRights = PAOSUtils.getOptionalAccessRights(eac1InputType, terminalCertificate);
    LOGGER.debug("Optional Access Rights: {}", optionalAccessRights);

    // The CHATImpl constructor takes the optional rights first and the required rights second.
    return new CHATImpl(optionalAccessRights, requiredAccessRights);
  }

  private void showCertificateDescriptionAndAccessRights(final PAOSContext paosContext, final EAC1InputType eac1InputType,
      final CVCertificate terminalCertificate, final CHAT chat) throws PAOSException {
    try {
      // The authenticated auxiliary data is reduced to its date of birth before it is passed on;
      // absent auxiliary data stays absent.
      paosContext.getCallbackHelper().showCertificateAndAccessRights(
          new CertificateDescriptionImpl(
              eac1InputType.getCertificateDescription(),
              eac1InputType.getTransactionInfo(),
              terminalCertificate
          ),
          chat,
          eac1InputType.getAuthenticatedAuxiliaryData()
              .map(auxiliaryData -> auxiliaryData.getDateOfBirth().orElse(null)));
    } catch (final ParseException e) {
      // A ParseException raised while building or showing the description is rethrown as a
      // PAOSException, so callers handle a single exception type.
      throw new PAOSException("Failed to parse validity period of terminal certificate", e);
    }
  }


  private URL getSubjectUrl(final EAC1InputType eac1InputType) throws PAOSException {
    try {
      // The subject URL text from the description must form a valid java.net.URL; for example, a
      // value without a protocol such as "host/path" fails here.
      return new URL(eac1InputType.getCertificateDescription().getSubjectUrl());
    } catch (final MalformedURLException e) {
      throw new PAOSException("Invalid subjectURL", e);
    }
  }

  private void validateSubjectUrl(final URL subjectUrl, final URL tcTokenUrl) throws PAOSException {
    // The TC token URL is passed as the first argument and the subject URL as the second.
    if (!URLUtils.validateSameOrigin(tcTokenUrl, subjectUrl)) {
      throw new PAOSException("Failed subject url and tctoken url same origin check");
    }
  }

  /**
   * Uses containsAll, so the description may list extra hashes. With description hashes {A, B, C},
   * computed hashes {A, C} pass and {A, D} fail. An empty computed list always passes.
   */
  private void validateServerCertificateHashes(final Digest digest,
      final CertificateDescription certificateDescription,
      final Collection<TlsCertificate> eserviceCertificates, final Optional<TlsCertificate> selectedServerCertificate) throws PAOSException {
    final List<ByteArray> hashes;
    try {
      hashes = PAOSUtils.hash(digest, eserviceCertificates);
      if (selectedServerCertificate.isPresent()) {
        // The selected server certificate is hashed with the same digest and checked together with
        // the eService certificates.
        hashes.add(PAOSUtils.hash(digest, selectedServerCertificate.get()));
      }
    } catch (final IOException e) {
      throw new PAOSException("Failed to hash certificates", e);
    }
    if (!certificateDescription.getCertificateHashes().containsAll(hashes)) {
      throw new PAOSException("Missing hashes in CertificateDescription");
    }
  }

  private void validateCertificateDescription(final CertificateDescription certificateDescription, final Digest digest,
      final CVCertificate terminalCertificate) throws PAOSException {
    final ByteArray certDescriptionHash = calcCertDescHash(certificateDescription, digest);

    // A terminal certificate without any extensions cannot carry the description hash, so it is
    // rejected at once.
    final Extensions extensions =
        terminalCertificate.getCvCertificateBody().getExtensions().orElseThrow(() -> new PAOSException("Terminal Certificate is missing its extensions"));
    final Extension certDescHashExtension = findCertDescHashExtension(extensions);

    // Byte-by-byte comparison of the computed hash with the raw octets of the extension; a length
    // difference also fails.
    if (!Arrays.equals(certDescriptionHash.getBytes(), certDescHashExtension.getOctetString().getOctets())) {
      throw new PAOSException("Invalid certificate description hash");
    }
  }

  /**
   * Exactly one matching extension is accepted. None throws "missing", and a second match throws
   * "duplicate" as soon as it is reached in the list.
   */
  private Extension findCertDescHashExtension(final Extensions extensions) throws PAOSException {
    Extension certDescHashExtension = null;
    for (final Extension extension : extensions.getList()) {
      if (CERT_DESC_EXTENSION_OID.equals(extension.getObjectIdentifier())) {
        if (certDescHashExtension != null) {
          throw new PAOSException("Duplicate certificate description hash extension");
        }
        certDescHashExtension = extension;
      }
    }
    if (certDescHashExtension == null) {
      throw new PAOSException("Certificate Description Hash extension is missing");
    }
    return certDescHashExtension;
  }

  /**
   * The hash covers the complete ASN.1 encoding of the certificate description, not any single
   * field.
   */
  private ByteArray calcCertDescHash(final CertificateDescription certificateDescription, final Digest digest) {
    final ByteArray asn1Data = certificateDescription.getAsn1Data();
    return PAOSUtils.hash(digest, asn1Data);
  }

  /**
   * Immutables generates ImmutableAdditionalEACCheckContext from this interface; the only value it
   * carries onward is the terminal certificate.
   */
  @Value.Immutable
  public interface AdditionalEACCheckContext {

    CVCertificate getTerminalCertificate();

  }
}
