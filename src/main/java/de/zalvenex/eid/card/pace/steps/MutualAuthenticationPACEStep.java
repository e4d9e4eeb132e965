/*
 * Finishes PACE with mutual authentication. It derives K_ENC and K_MAC from the terminal private
 * key and the card public key of the key agreement step, sends a token computed with K_MAC over
 * the protocol OID and the card public key, and checks the card's reply token against one computed
 * over the terminal public key. On success the SM keys and the two certification authority
 * references from the reply sit in the shared result builder, from which result() builds the
 * PACEResult.
 */
package de.zalvenex.eid.card.pace.steps;

import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.asn1.pace.AuthenticationToken;
import de.zalvenex.eid.card.pace.PACEException;
import de.zalvenex.eid.card.pace.PACEResult;
import de.zalvenex.eid.card.pace.apdus.GeneralAuthenticateMutualAuthenticationBuilder;
import de.zalvenex.eid.card.pace.apdus.InvalidSecretException;
import de.zalvenex.eid.card.pace.apdus.MutualAuthenticationResult;
import de.zalvenex.eid.card.pace.crypto.AuthenticationTokenGenerator;
import de.zalvenex.eid.card.pace.crypto.SMKeyGenerator;
import de.zalvenex.eid.card.sm.SMKeys;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MutualAuthenticationPACEStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(MutualAuthenticationPACEStep.class);

	/**
	 * Assigned in processStep before the card exchange and read by checkAuthentication, so the
	 * same K_MAC generator produces both tokens; checkAuthentication must only run after it is
	 * assigned.
	 */
	private AuthenticationTokenGenerator authenticationTokenGenerator;

	public MutualAuthenticationPACEContext processStep(final KeyAgreementPACEStep.KeyAgreementPACEContext context)
			throws PACEException, CardLostException, InvalidSecretException {
		MutualAuthenticationPACEContext mutualAuthenticationPACEContext = new MutualAuthenticationPACEContext(context);
		LOGGER.info("Generate K_ENC and K_MAC");
		SMKeys smKeys = new SMKeyGenerator((ECPrivateKeyParameters) context.getTerminalKeyPair().getPrivate(),
				context.getCardPublicKey()).generate();
		// The SM keys enter the result builder before the card is contacted, so the builder holds
		// them even if the exchange or the token check fails afterwards.
		mutualAuthenticationPACEContext.smKeys(smKeys);

		try {
			LOGGER.info("Generate Authentication Token");
			authenticationTokenGenerator = new AuthenticationTokenGenerator(smKeys.getKMAC());

			LOGGER.info("Transceive Authentication Token");
			MutualAuthenticationResult mutualAuthenticationResult = context.getCard()
					.transceive(new GeneralAuthenticateMutualAuthenticationBuilder()
							.authenticationToken(authenticationTokenGenerator.generate(
									context.getPACEInfo().getProtocolOid(), context.getCardPublicKey()))
							.build());
			// Only a matching card token lets the CAR values below be recorded; a mismatch ends
			// the step with PACEException.
			checkAuthentication(context, mutualAuthenticationResult);
			// The first reference of the reply is stored as the new CAR and the second as the old
			// CAR, each as an Optional.
			mutualAuthenticationPACEContext.newCAR(mutualAuthenticationResult.getFirstReference());
			mutualAuthenticationPACEContext.oldCAR(mutualAuthenticationResult.getSecondReference());

		} catch (InvalidSecretException e) {
			throw e;
		} catch (CardProcessingException | IOException e) {
			throw new PACEException("Error during mutual authentication", e);
		}
		return mutualAuthenticationPACEContext;
	}

	private void checkAuthentication(final KeyAgreementPACEStep.KeyAgreementPACEContext context,
			MutualAuthenticationResult mutualAuthenticationResult) throws IOException, PACEException {

		LOGGER.info("Calculate Card Authentication Token");
		// The expected card token is computed over the terminal public key, the mirror of the
		// token sent, which covers the card public key.
		AuthenticationToken expected = authenticationTokenGenerator.generate(context.getPACEInfo().getProtocolOid(),
				(ECPublicKeyParameters) context.getTerminalKeyPair().getPublic());

		LOGGER.info("Compare Authentication Tokens");
		if (!Objects.equals(expected, mutualAuthenticationResult.getAuthenticationToken()))
			throw new PACEException("Invalid Authentication Token from card");
	}

	public static final class MutualAuthenticationPACEContext extends PACEContextDelegate {

		private MutualAuthenticationPACEContext(final KeyAgreementPACEStep.KeyAgreementPACEContext context) {
			super(context.getPACEContext());
		}

		/**
		 * Builds the PACEResult from everything the steps wrote into the wrapped context's
		 * builder; call it on the context returned by processStep.
		 */
		public PACEResult result() {
			return getPACEContext().getBuilder().build();
		}

		private void smKeys(final SMKeys smKeys) {
			getPACEContext().getBuilder().sMKeys(smKeys);
		}

		private void newCAR(final Optional<CertificationAuthorityReference> newCAR) {
			getPACEContext().getBuilder().newCAR(newCAR);
		}

		private void oldCAR(final Optional<CertificationAuthorityReference> oldCAR) {
			getPACEContext().getBuilder().oldCAR(oldCAR);
		}
	}

}
