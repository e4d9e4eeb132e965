/*
 * Holds the inputs of one PACE run, namely card, optional CHAT, secret type, secret and random
 * source, and owns one ImmutablePACEResult builder per instance that the steps fill. Accepting the
 * one-try secret state is off unless a subclass overrides it.
 */
package de.zalvenex.eid.card.pace.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.card.pace.ImmutablePACEResult;
import de.zalvenex.eid.card.pace.Secret;
import de.zalvenex.eid.core.support.Optional;

import java.security.SecureRandom;

public abstract class PACEContext {

	private final ImmutablePACEResult.Builder builder = ImmutablePACEResult.builder();

	ImmutablePACEResult.Builder getBuilder() {
		return builder;
	}

	abstract Card getCard();

	abstract Optional<CertificateHolderAuthorizationTemplate> getChat();

	abstract UserSecretType getUserSecretType();

	abstract Secret getUserSecret();

	abstract SecureRandom getSecureRandom();

	boolean isStateOneTryAccepted() {
		return false;
	}
}
