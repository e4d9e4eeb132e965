/*
 * Runs the nonce and mapping part of PACE. It obtains and decrypts the card's nonce with the user
 * secret, then exchanges mapping public keys with the card. From the nonce, the terminal's private
 * key and the card's key it computes ephemeral EC domain parameters. The steps must run in this
 * order, because the mapping needs the nonce, and the returned context passes on the parameters
 * and the selected PACEInfo.
 */
package de.zalvenex.eid.card.pace.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.asn1.pace.EncryptedNonce;
import de.zalvenex.eid.card.asn1.pace.PACEInfo;
import de.zalvenex.eid.card.pace.ECUtils;
import de.zalvenex.eid.card.pace.PACEException;
import de.zalvenex.eid.card.pace.PACESupportedCurves;
import de.zalvenex.eid.card.pace.apdus.GeneralAuthenticateEncryptedNonceBuilder;
import de.zalvenex.eid.card.pace.apdus.GeneralAuthenticateMapNonceBuilder;
import de.zalvenex.eid.card.pace.apdus.InvalidSecretException;
import de.zalvenex.eid.card.pace.crypto.ECKeyPairGenerator;
import de.zalvenex.eid.card.pace.crypto.Nonce;
import de.zalvenex.eid.card.pace.crypto.NonceDecryptor;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainParameterAgreementPACEStep {
  private static final Logger LOGGER = LoggerFactory.getLogger(DomainParameterAgreementPACEStep.class);
  private final NonceDecryptor nonceDecryptor = new NonceDecryptor();

  public DomainParameterAgreementPACEContext processStep(SecretTypeAndSelectPACEInfoPACEStep.SecretTypeAndSelectPACEInfoPACEContext context) throws PACEException, CardLostException, InvalidSecretException {
    try {
      LOGGER.info("Retrieve and decrypt nonce");

      // First General Authenticate exchange: the card answers with the nonce encrypted under a key
      // derived from the user secret.
      final EncryptedNonce eidNonce = context.getCard().transceive(new GeneralAuthenticateEncryptedNonceBuilder().build());
      // Decryption fails with InvalidCipherTextException when the padding does not check out, for
      // example with a wrong key. That failure is wrapped into PACEException below.
      final Nonce nonce = nonceDecryptor.decrypt(eidNonce, context.getUserSecret());

      LOGGER.info("Generate terminal random Key pair on curve");
      // The curve comes from the parameter id of the PACEInfo chosen in the previous step, so
      // terminal and card keys lie on the same curve.
      final AsymmetricCipherKeyPair terminalKeyPair = new ECKeyPairGenerator(PACESupportedCurves.getCurve(context.getPaceInfo().getParameterId()),
              context.getSecureRandom()).generateRandomKeyPairOnCurve();

      LOGGER.info("Build MappingData APDU");
      // The terminal's fresh public key is sent as mapping data, and the card replies with its own
      // public mapping key.
      final CommandAPDU<ECPublicKeyParameters> mseMappingDataCommandAPDU = new GeneralAuthenticateMapNonceBuilder()
              .ecPublicKeyParameters((ECPublicKeyParameters) terminalKeyPair.getPublic()).build();

      LOGGER.info("Retrieve MappingData from card");
      final ECPublicKeyParameters cardMappingData = context.getCard().transceive(mseMappingDataCommandAPDU);

      LOGGER.info("genereate ephemeral domain parameters");
      // Needs all three values gathered above. Without the decrypted nonce or the card's reply,
      // the ephemeral parameters cannot be formed.
      final ECDomainParameters ephemeralDomainParameter = ECUtils.calcEphemeralDomainParameters(nonce, (ECPrivateKeyParameters) terminalKeyPair.getPrivate(), cardMappingData);
      final DomainParameterAgreementPACEContext domainParameterAgreementPACEContext = new DomainParameterAgreementPACEContext(context);
      domainParameterAgreementPACEContext.setDomainParameters(ephemeralDomainParameter);
      return domainParameterAgreementPACEContext;
    } catch (InvalidSecretException e) {
      throw e;
    } catch (CardProcessingException | IOException | InvalidCipherTextException e) {
      throw new PACEException("Error during ephemeral domain parameter agreement", e);
    }
  }

  /**
   * Carries the selected PACEInfo and the computed ephemeral domain parameters to the next step.
   * Domain parameters are set only by processStep after construction.
   */
  public static final class DomainParameterAgreementPACEContext extends PACEContextDelegate {
    private final PACEInfo paceInfo;
    private ECDomainParameters domainParameters;

    private DomainParameterAgreementPACEContext(SecretTypeAndSelectPACEInfoPACEStep.SecretTypeAndSelectPACEInfoPACEContext context) {
      // Wraps the underlying PACEContext rather than the previous step's delegate, and copies only
      // the PACEInfo from it.
      super(context.getPACEContext());
      this.paceInfo = context.getPaceInfo();
    }

    Card getCard() {
      return getPACEContext().getCard();
    }

    SecureRandom getSecureRandom() {
      return getPACEContext().getSecureRandom();
    }

    private void setDomainParameters(ECDomainParameters domainParameters) {
      this.domainParameters = domainParameters;
    }

    ECDomainParameters getDomainParameters() {
      return domainParameters;
    }

    PACEInfo getPaceInfo() {
      return paceInfo;
    }
  }
}
