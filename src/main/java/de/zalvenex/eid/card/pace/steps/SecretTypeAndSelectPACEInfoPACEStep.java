/*
 * Chooses the PACEInfo for a PACE run and checks the secret state. It takes the first valid
 * PACEInfo from EF.CardAccess, sends an MSE:Set AT built from it, the requested secret type and
 * the optional CHAT, and judges the SecretState the card returns. Only when that state is
 * acceptable does the new context receive the chosen PACEInfo, passing on card, random source and
 * secret from the wrapped PACEContext.
 */
package de.zalvenex.eid.card.pace.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.EFCardAccess;
import de.zalvenex.eid.card.asn1.pace.PACEInfo;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.card.pace.InvalidSecretStateException;
import de.zalvenex.eid.card.pace.PACEException;
import de.zalvenex.eid.card.pace.PACEInfoValidator;
import de.zalvenex.eid.card.pace.Secret;
import de.zalvenex.eid.card.pace.SecretState;
import de.zalvenex.eid.card.pace.apdus.MSESetATBuilder;
import de.zalvenex.eid.core.support.Optional;

import java.io.IOException;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretTypeAndSelectPACEInfoPACEStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(SecretTypeAndSelectPACEInfoPACEStep.class);

	public SecretTypeAndSelectPACEInfoPACEContext processStep(
			final CardAccessRetrieverPACEStep.CardAccessRetrieverPACEContext context)
			throws PACEException, CardLostException, InvalidSecretStateException {
		SecretTypeAndSelectPACEInfoPACEContext secretTypeAndSelectPACEInfoPACEContext = new SecretTypeAndSelectPACEInfoPACEContext(
				context);

		LOGGER.info("Validating PACEInfo");
		EFCardAccess efCardAccess = context.getEfCardAccess();
		PACEInfoValidator validator = new PACEInfoValidator(efCardAccess.getPaceInfos());
		// No valid entry ends the run with PACEException before anything is sent to the card.
		PACEInfo paceInfo = validator.firstValid()
				.orElseThrow(() -> new PACEException("No valid paceinfo in efcardaccess"));
		try {
			LOGGER.info("Checking pin");
			CommandAPDU<SecretState> mseSetAT = buildMSESetAT(efCardAccess, context.getUserSecretType(),
					context.getChat(), paceInfo);
			SecretState status = context.getCard().transceive(mseSetAT);
			// A state that is not accepted raises InvalidSecretStateException; card and I/O errors
			// from building or sending the command become PACEException.
			checkSecretState(status, context.isAcceptStateOneTry());
		} catch (CardProcessingException | IOException e) {
			throw new PACEException("Error during pace info selection and secret type validation agreement", e);
		}

		secretTypeAndSelectPACEInfoPACEContext.setPaceInfo(paceInfo);

		return secretTypeAndSelectPACEInfoPACEContext;
	}

	private void checkSecretState(SecretState status, boolean isStateOneTryAccepted)
			throws InvalidSecretStateException {
		// OK and TWO_TRIES always pass; ONE_TRY passes only when accepted. Example: ONE_TRY with
		// the flag false makes isStateOneTryError true, and since ONE_TRY is neither OK nor
		// TWO_TRIES the exception is thrown; with the flag true isStateOneTryError is false and
		// the call returns. Any other state makes the first operand true and throws.
		boolean isStateOneTryError = (SecretState.ONE_TRY != status || !isStateOneTryAccepted);
		if (SecretState.OK != status && SecretState.TWO_TRIES != status && isStateOneTryError)
			throw new InvalidSecretStateException(status);
	}

	private CommandAPDU<SecretState> buildMSESetAT(final EFCardAccess efCardAccess, final UserSecretType userSecretType,
			final Optional<CertificateHolderAuthorizationTemplate> cvcert, final PACEInfo paceInfo) throws IOException {
		MSESetATBuilder mseSetATBuilder = new MSESetATBuilder()
				.cryptographicMechanismReference(paceInfo.getCryptographicMechanismReference());
		// The parameter ID goes into the command only when EF.CardAccess lists more than one
		// PACEInfo; with a single entry it is left empty.
		if (efCardAccess.getPaceInfos().size() > 1) {
			mseSetATBuilder.paceParameterId(Optional.of(paceInfo.getParameterId()));
		}
		else {
			mseSetATBuilder.paceParameterId(Optional.empty());
		}
		mseSetATBuilder.chat(cvcert);
		mseSetATBuilder.secret(userSecretType);
		return mseSetATBuilder.build();
	}

	public static final class SecretTypeAndSelectPACEInfoPACEContext extends PACEContextDelegate {

		/**
		 * Null until processStep sets it after the secret state check, so getPaceInfo is only
		 * meaningful on a context returned by processStep.
		 */
		private PACEInfo paceInfo;

		private SecretTypeAndSelectPACEInfoPACEContext(final CardAccessRetrieverPACEStep.CardAccessRetrieverPACEContext context) {
			super(context.getPACEContext());
		}

		Card getCard() {
			return getPACEContext().getCard();
		}

		SecureRandom getSecureRandom() {
			return getPACEContext().getSecureRandom();
		}

		Secret getUserSecret() {
			return getPACEContext().getUserSecret();
		}

		private void setPaceInfo(final PACEInfo paceInfo) {
			this.paceInfo = paceInfo;
		}

		PACEInfo getPaceInfo() {
			return paceInfo;
		}

	}
}
