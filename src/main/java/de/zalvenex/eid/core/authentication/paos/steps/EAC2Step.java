/*
 * Completes EAC with the eService's second message. It builds a certificate chain from the EAC1
 * certificates, the non-terminal response certificates and the terminal certificate, starting at
 * the new CAR or otherwise the old CAR. It then resumes Terminal Authentication with that chain,
 * the signature and the compressed ephemeral key, and runs Chip Authentication through the card
 * taken from EAC1Context. Its results fill the EAC2 output builder and an EAC2Context with the
 * certificate serial number. TA_COMPLETED and CA_COMPLETED are fired in that order.
 */
package de.zalvenex.eid.core.authentication.paos.steps;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.ca.EphemeralPublicKey;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.card.ca.ChipAuthentication;
import de.zalvenex.eid.card.ca.ChipAuthenticationException;
import de.zalvenex.eid.card.ca.ChipAuthenticationResult;
import de.zalvenex.eid.card.ta.TerminalAuthenticationException;
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback;
import de.zalvenex.eid.core.authentication.paos.PAOSException;
import de.zalvenex.eid.core.authentication.paos.PAOSUtils;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.models.output.EAC2OutputTypeBuilder;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

import java.util.ArrayList;
import java.util.List;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EAC2Step {

  private static final Logger LOGGER = LoggerFactory.getLogger(EAC2Step.class);


  public EAC2Context processStep(final EAC1Step.EAC1Context eac1Context,
      final Iterable<CVCertificate> responseCVCertificates,
      final ByteArray signature, final EphemeralPublicKey epk) throws PAOSException, CardLostException {
    LOGGER.info("Check CVCertificate list from EAC1Context");
    // The chain is built before the try block, so its PAOSException propagates unchanged.
    final List<CVCertificate> filteredCvCertificates = getFilteredCertificateChain(eac1Context, responseCVCertificates);
    try {

      final ImmutableEAC2Context.Builder eac2ContextBuilder = ImmutableEAC2Context.builder();
      LOGGER.info("Continue Terminal Authenticatin");
      // Resumes the TA step obtained in EAC1Step; the filtered chain is sent to the card together
      // with the compressed key and the signature.
      eac1Context.getTaStep().resume(new CompressedEphemeralPublicKey(epk.getBytes()), signature, filteredCvCertificates);
      eac1Context.getCallbackHelper().fireStateChanged(AuthenticationCallback.State.TA_COMPLETED);

      LOGGER.info("Perform Chip Authentication");
      // This overload returns the SMAdapter rather than the unwrapped card.
      final ChipAuthenticationResult chipAuthenticationResult = performChipAuthentication(eac1Context.getCard(eac2ContextBuilder), epk);
      eac1Context.getCallbackHelper().fireStateChanged(AuthenticationCallback.State.CA_COMPLETED);

      final Optional<Integer> serialNumber = chipAuthenticationResult.getEFCardSecurity().getCertificateSerialNumber();
      LOGGER.debug("Acquired Certificate Serial Number {}", serialNumber.orElse(null));
      eac2ContextBuilder.certificateSerialNumber(serialNumber);
      LOGGER.info("Build eac2outputtype");

      final EAC2OutputTypeBuilder eac2OutputTypeBuilder = new EAC2OutputTypeBuilder()
          .efCardSecurity(Optional.of(chipAuthenticationResult.getEFCardSecurity()))
          .authenticationToken(Optional.of(chipAuthenticationResult.getAuthenticationToken()))
          .nonce(Optional.of(chipAuthenticationResult.getNonce()))
          .challenge(Optional.empty());
      eac2ContextBuilder.eac2OutputTypeBuilder(eac2OutputTypeBuilder);
      return eac2ContextBuilder.build();
    } catch (final TerminalAuthenticationException e) {
      throw new PAOSException("Failed to perform Terminal Authentication", e);
    } catch (final ChipAuthenticationException e) {
      throw new PAOSException("Failed to perform Chip Authentication", e);
    }
  }

  /**
   * The new CAR is used when present; the old CAR is tried only through orElseGet. A chain that
   * fails to build is logged and turned into null, and a null result ends in "Certificate chain is
   * invalid".
   */
  @SuppressWarnings("IllegalType")
  List<CVCertificate> getFilteredCertificateChain(final EAC1Step.EAC1Context eac1Context,
      final Iterable<CVCertificate> responseCVCertificates) throws PAOSException {
    final List<CVCertificate> allCerts = getCVCertificates(eac1Context, responseCVCertificates);

    return Optional.ofNullable(eac1Context.getNewCAR()
        .map(newCAR -> {
          try {
              return getTrustedChain(allCerts, newCAR);
          } catch (final PAOSException e) {
            LOGGER.info("Could not build trustedChain for NewCAR");
            return null;
          }
        })
        .orElseGet(() -> eac1Context.getOldCAR()
            .map(oldCAR -> {
              try {
                return getTrustedChain(allCerts, oldCAR);
              } catch (final PAOSException e) {
                LOGGER.info("Could not build trustedChain for OldCAR");
                return null;
              }
            }).orElse(null)))
        .orElseThrow(() -> new PAOSException("Certificate chain is invalid"));
  }

  /**
   * Starts at the first certificate whose CAR equals the given CAR and follows issuers by CHR
   * until it reaches a terminal certificate. For example, CAR X gives a DV certificate (CAR X, CHR
   * D), then the terminal certificate (CAR D), so the chain is [DV, terminal]. Seeing a
   * certificate a second time throws, which stops cycles.
   */
  private List<CVCertificate> getTrustedChain(final List<CVCertificate> allCerts, final CertificationAuthorityReference carNew) throws PAOSException {
    final List<CVCertificate> certificateChain = new ArrayList<>();

    CVCertificate current = findCertificateWithCAR(allCerts, carNew);
    while (current != null) {
      if (certificateChain.contains(current)) {
        throw new PAOSException("Certificate chain is invalid");
      }
      certificateChain.add(current);
      current = nextInChain(allCerts, current);
    }

    return certificateChain;
  }

  private List<CVCertificate> getCVCertificates(final EAC1Step.EAC1Context eac1Context,
      final Iterable<CVCertificate> responseCVCertificates) {
    // List order matters for first-match lookups: EAC1 certificates come first, then non-terminal
    // response certificates, then the EAC1 terminal certificate last. Terminal-role certificates
    // from the response are dropped.
    final List<CVCertificate> allCerts = new ArrayList<>(eac1Context.getCvCertificates());
    for (final CVCertificate responseCVCertificate : responseCVCertificates) {
      if (responseCVCertificate.getCvCertificateBody().getCHAT().getRole() != CertificateHolderAuthorizationTemplate.Role.TERMINAL) {
        allCerts.add(responseCVCertificate);
      }
    }
    allCerts.add(eac1Context.getTerminalCertificate());
    return allCerts;
  }

  private CVCertificate nextInChain(final Iterable<CVCertificate> certificates, final CVCertificate current) throws PAOSException {
    // A terminal certificate ends the chain.
    if (current.getCvCertificateBody().getCHAT().getRole() == CertificateHolderAuthorizationTemplate.Role.TERMINAL) {
      return null;
    }

    for (final CVCertificate compare : certificates) {
      // Takes the first certificate whose CAR equals the current CHR.
      if (PAOSUtils.chrEqualsCar(current.getCvCertificateBody().getCHR(), compare.getCvCertificateBody().getCAR())) {
        return compare;
      }
    }
    // A non-terminal certificate with no certificate issued under its CHR makes the chain invalid.
    throw new PAOSException("Certificate chain is invalid");
  }

  private CVCertificate findCertificateWithCAR(final Iterable<CVCertificate> certificates, final CertificationAuthorityReference car)
      throws PAOSException {
    for (final CVCertificate compare : certificates) {
      if (PAOSUtils.carEquals(compare.getCvCertificateBody().getCAR(), car)) {
        return compare;
      }
    }

    // Thrown when no certificate was issued under the given CAR; getFilteredCertificateChain logs
    // it and treats it as no chain.
    throw new PAOSException("CAR not found in certificate list");
  }

  @SuppressWarnings("ProtectedMemberInFinalClass")
  ChipAuthenticationResult performChipAuthentication(final Card card, final EphemeralPublicKey epk)
      throws ChipAuthenticationException, CardLostException {
    // Chip Authentication runs on the given card using the same ephemeral public key that was
    // passed to TA.
    return new ChipAuthentication(card, epk).process();
  }


  /**
   * Immutable result of EAC2: the serial number read from EF.CardSecurity (possibly empty) and the
   * prepared EAC2 output builder.
   */
  @SuppressWarnings("IllegalType")
  @Value.Immutable
  public interface EAC2Context {

    Optional<Integer> getCertificateSerialNumber();

    EAC2OutputTypeBuilder getEac2OutputTypeBuilder();

  }

}
