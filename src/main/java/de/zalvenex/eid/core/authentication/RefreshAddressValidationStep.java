/*
 * Decides whether a refresh address may be used, and returns false instead of throwing when the
 * connection or I/O fails. With additional EAC info, it connects to the address, hashes the peer
 * certificate with the info's digest, requires that hash to be among the info's certificate
 * hashes, and then checks same origin against the info's subject URL. Without that info, it
 * connects and checks same origin against the TC token URL from the context.
 */
package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.core.ConnectionBuilderException;
import de.zalvenex.eid.core.api.process.AuthContext;
import de.zalvenex.eid.core.api.process.Config;
import de.zalvenex.eid.core.authentication.paos.PAOSUtils;
import de.zalvenex.eid.core.http.URLUtils;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.tls.EserviceConnection;
import de.zalvenex.eid.core.tls.EserviceConnectionBuilder;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshAddressValidationStep {
    private static final Logger LOGGER = LoggerFactory.getLogger(RefreshAddressValidationStep.class);

    /**
     * Each path opens and closes a connection, so an address counts as valid only if it is
     * reachable within the config's timeout and retry settings.
     */
    public boolean processStep(final URL refreshAddress, final AuthContext context, final Optional<AdditionalEACInfo> accInfo) {
        LOGGER.info("Validating RefreshAddress");
        return accInfo.map(info -> {
            LOGGER.info("Using additional eac info");
            try(EserviceConnection conn = createEserviceConnection(refreshAddress, context.config())){
                final TlsCertificate peerCertificate = conn.getPeerCertificate();
                final ByteArray hash = PAOSUtils.hash(info.getDigest(), peerCertificate);
                // A hash missing from the set rejects the address before the origin check runs.
                if (!info.getCertificateHashes().contains(hash)) {
                    return false;
                }
                LOGGER.debug("refresh url certificate hashes are valid");
                final boolean sameOrigin = URLUtils.validateSameOrigin(info.getSubjectURL(), refreshAddress);
                LOGGER.debug("same origin check result: {}", sameOrigin);
                return sameOrigin;
            } catch (ConnectionBuilderException | IOException e) {
                LOGGER.debug("RefreshUrl Validation failed with exception", e);
                return false;
            }
        }).orElseGet(() -> {
            // The connection is only opened so that an unreachable refresh address fails the validation.
            try(final EserviceConnection conn = createEserviceConnection(refreshAddress, context.config())) {
                // The refresh address is the first argument here, while the other branch passes
                // the subject URL first.
                final boolean sameOrigin = URLUtils.validateSameOrigin(refreshAddress, context.getTCTokenURL());
                LOGGER.debug("no additional eac info, only same origin check result: {}", sameOrigin);
                return sameOrigin;
            } catch (ConnectionBuilderException | IOException e) {
                LOGGER.debug("RefreshUrl Validation failed with exception", e);
                return false;
            }
        });
    }

    /**
     * Targets the URL's host at the port given by URLUtils.getPort, with timeout, retry count and
     * retry interval taken from the config.
     */
    EserviceConnection createEserviceConnection(URL url, Config config) throws ConnectionBuilderException {
        return new EserviceConnectionBuilder()
                .connectionTimeoutMs(config.getConnectionTimeoutMS())
                .connectionRetries(config.getConnectionRetries())
                .connectionRetryInterval(config.getConnectionRetryIntervalMs())
                .targetAddress(new InetSocketAddress(url.getHost(), URLUtils.getPort(url)))
                .build();
    }
}
