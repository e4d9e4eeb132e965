/*
 * Runs the PACE key agreement: it generates a fresh terminal EC key pair on the domain parameters
 * agreed in the previous step, sends the terminal public key to the card in a General Authenticate
 * command and takes the card's ephemeral public key from the reply. Equal points on both sides are
 * rejected. The result is a KeyAgreementPACEContext that carries the card public key, the terminal
 * key pair and the PACEInfo on to mutual authentication, and that records the card key in the
 * shared PACE result builder.
 */
package de.zalvenex.eid.card.pace.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.pace.PACEInfo;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.card.pace.PACEException;
import de.zalvenex.eid.card.pace.apdus.GeneralAuthenticateKeyAgreementBuilder;
import de.zalvenex.eid.card.pace.apdus.InvalidSecretException;
import de.zalvenex.eid.card.pace.crypto.ECKeyPairGenerator;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyAgreementPACEStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(KeyAgreementPACEStep.class);

	public KeyAgreementPACEContext processStep(
			final DomainParameterAgreementPACEStep.DomainParameterAgreementPACEContext context)
			throws PACEException, CardLostException, InvalidSecretException {
		ECDomainParameters ecDomainParameters = context.getDomainParameters();
		LOGGER.info("Generate terminal random Key pair on ephemeral domain parameters");
		// A new key pair is drawn from the context's SecureRandom on every call, so each run uses
		// its own ephemeral key.
		AsymmetricCipherKeyPair terminalKeyPair = new ECKeyPairGenerator(ecDomainParameters, context.getSecureRandom())
				.generateRandomKeyPairOnCurve();

		try {
			LOGGER.info("Build key agreement APDU");
			CommandAPDU<ECPublicKeyParameters> keyAgreement = new GeneralAuthenticateKeyAgreementBuilder()
					.ephemeralPublicKey(((ECPublicKeyParameters) terminalKeyPair.getPublic())).build();

			LOGGER.info("Retrieve EphemeralPublicKey from card");
			ECPublicKeyParameters cardPublicKey = context.getCard().transceive(keyAgreement);

			LOGGER.info("Compare ephemeral Public Keys");
			// Only the points Q are compared; equal points end the run with a PACEException before
			// any context is built.
			if (Objects.equals(cardPublicKey.getQ(), ((ECPublicKeyParameters) terminalKeyPair.getPublic()).getQ())) {
				throw new PACEException("Same public keys for terminal and card");
			}
			KeyAgreementPACEContext keyAgreementPACEContext = new KeyAgreementPACEContext(context);
			keyAgreementPACEContext.cardPublicKey(cardPublicKey);
			keyAgreementPACEContext.terminalKeyPair(terminalKeyPair);
			return keyAgreementPACEContext;
		} catch (InvalidSecretException e) {
			// InvalidSecretException is caught first and rethrown unchanged, so it reaches the
			// caller as itself while card and I/O errors below are wrapped in PACEException.
			throw e;
		} catch (CardProcessingException | IOException e) {
			throw new PACEException("Error during key Agreement", e);
		}

	}

	public static final class KeyAgreementPACEContext extends PACEContextDelegate {

		private final PACEInfo paceInfo;

		private ECPublicKeyParameters cardPublicKey;
		private AsymmetricCipherKeyPair terminalKeyPair;

		/**
		 * Wraps the same PACEContext as the previous step, so the result builder keeps filling
		 * across steps, and copies the PACEInfo selected earlier.
		 */
		private KeyAgreementPACEContext(final DomainParameterAgreementPACEStep.DomainParameterAgreementPACEContext context) {
			super(context.getPACEContext());
			paceInfo = context.getPaceInfo();
		}

		Card getCard() {
			return getPACEContext().getCard();
		}

		private void cardPublicKey(final ECPublicKeyParameters cardPublicKey) {
			this.cardPublicKey = cardPublicKey;
			// Stores the card point in uncompressed encoding (getEncoded(false)) as iDPICC in the
			// wrapped PACEContext's result builder, so it ends up in the PACEResult built later.
			getPACEContext().getBuilder().iDPICC(
					new CompressedEphemeralPublicKey(ImmutableByteArray.of(cardPublicKey.getQ().getEncoded(false))));
		}

		private void terminalKeyPair(final AsymmetricCipherKeyPair ephemeralKeyPair) {
			this.terminalKeyPair = ephemeralKeyPair;
		}

		ECPublicKeyParameters getCardPublicKey() {
			return cardPublicKey;
		}

		PACEInfo getPACEInfo() {
			return paceInfo;
		}

		AsymmetricCipherKeyPair getTerminalKeyPair() {
			return terminalKeyPair;
		}

	}

}
