/*
 * Turns an unvalidated TC token context into a validated one. The certificates and the eService
 * connection are kept, and the token is replaced by the result of validate. validate runs its
 * checks in a fixed order and stops at the first failure, logging a warning and returning an empty
 * token.
 */
package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.core.authentication.tctoken.TCToken;
import de.zalvenex.eid.core.authentication.tctoken.UnvalidatedTCToken;
import de.zalvenex.eid.core.http.URLUtils;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.utils.StringUtils;

import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the TC token (TR-03124-1): PAOS binding, https server and refresh addresses, a session
 * identifier, and for TLS-PSK a hex PSK of at least 16 bytes. A token failing any check gives an
 * empty token, which ends the process with the communication error address.
 */
public class ValidateTCTokenStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidateTCTokenStep.class);

    private static final String PAOS_BINDING = "urn:liberty:paos:2006-08";
    private static final String TLS_PSK = "urn:ietf:rfc:4279";
    private static final String TLS = "urn:ietf:rfc:5246";
    /**
     * Accepts only whole hex pairs, at least sixteen of them. 32 hex characters give 16 bytes and
     * pass; 31 characters, or any odd count, fail.
     */
    private static final Pattern PSK_PATTERN = Pattern.compile("([0-9a-fA-F]{2}){16,}");

    public TCTokenContext process(UnvalidatedTCTokenContext context) {
        return ImmutableTCTokenContext.builder()
            .tCToken(validate(context.getUnvalidatedTCToken()))
            .addAllCertificates(context.getCertificates())
            .eserviceConnection(Optional.of(context.getEserviceConnection()))
            .build();
    }

    Optional<TCToken> validate(UnvalidatedTCToken token) {
        if (!PAOS_BINDING.equals(token.getBinding())) {
            LOGGER.warn("TC token binding is not PAOS");
            return Optional.empty();
        }
        final Optional<URL> serverAddress = URLUtils.toURL(token.getServerAddress());
        final Optional<URL> refreshAddress = URLUtils.toURL(token.getRefreshAddress());
        if (!serverAddress.isPresent() || !URLUtils.isHttpsURL(serverAddress.get())
                || !refreshAddress.isPresent() || !URLUtils.isHttpsURL(refreshAddress.get())) {
            LOGGER.warn("TC token server or refresh address is no https url");
            return Optional.empty();
        }
        if (StringUtils.isNullOrEmpty(token.getSessionIdentifier())) {
            LOGGER.warn("TC token has no session identifier");
            return Optional.empty();
        }
        // An empty protocol is turned into null, so it falls through to the plain TLS case below
        // just like a missing one.
        final String protocol = StringUtils.toNullIfEmpty(token.getPathSecurityProtocol());
        if (TLS_PSK.equals(protocol)) {
            if (token.getPsk() == null || !PSK_PATTERN.matcher(token.getPsk()).matches()) {
                LOGGER.warn("TC token PSK is missing or invalid");
                return Optional.empty();
            }
            // The PSK is lowercased with a fixed locale, so an upper case and a lower case
            // spelling of the same key yield the same token whatever the device locale.
            return Optional.of(new TCToken(serverAddress.get(), token.getSessionIdentifier(), refreshAddress.get(),
                token.getPsk().toLowerCase(Locale.ENGLISH)));
        }
        // Past this point the protocol is null or TLS, and the token carries no PSK; any other
        // protocol string gives an empty token.
        if (protocol != null && !TLS.equals(protocol)) {
            LOGGER.warn("TC token path security protocol is not supported");
            return Optional.empty();
        }
        return Optional.of(new TCToken(serverAddress.get(), token.getSessionIdentifier(), refreshAddress.get(), null));
    }
}
