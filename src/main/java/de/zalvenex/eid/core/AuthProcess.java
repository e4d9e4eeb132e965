/*
 * Runs one online authentication by fetching a TC token, validating it, running the PAOS exchange
 * with the card and then reporting the outcome. process drives these steps in order, and a failed
 * fetch ends the run with only a connection error. After PAOS, a refresh address is taken from the
 * validated token, or else from the unvalidated token if it is HTTPS. That address is checked, the
 * result parameters are appended and the URL goes to the refresh-address callback, with the
 * communication error address as the fallback. Last, the PAOS result is mapped to a terminal
 * callback; subclasses supply only the PACE executor for their secret type.
 */
package de.zalvenex.eid.core;

import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback;
import de.zalvenex.eid.core.api.process.AuthContext;
import de.zalvenex.eid.core.authentication.AdditionalEACInfo;
import de.zalvenex.eid.core.authentication.FetchTCTokenStep;
import de.zalvenex.eid.core.authentication.ImmutableStartContext;
import de.zalvenex.eid.core.authentication.RefreshAddressValidationStep;
import de.zalvenex.eid.core.authentication.StartContext;
import de.zalvenex.eid.core.authentication.TCTokenContext;
import de.zalvenex.eid.core.authentication.TCTokenException;
import de.zalvenex.eid.core.authentication.UnvalidatedTCTokenContext;
import de.zalvenex.eid.core.authentication.ValidateTCTokenStep;
import de.zalvenex.eid.core.authentication.paos.PAOS;
import de.zalvenex.eid.core.authentication.paos.PAOSResult;
import de.zalvenex.eid.core.authentication.paos.steps.ImmutablePAOSContext;
import de.zalvenex.eid.core.authentication.paos.steps.PAOSContext;
import de.zalvenex.eid.core.authentication.tctoken.TCToken;
import de.zalvenex.eid.core.callback.AuthenticationCallbackHelper;
import de.zalvenex.eid.core.callback.CallbackHelper;
import de.zalvenex.eid.core.http.URLUtils;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.utils.LambdaVariable;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AuthProcess extends CoreProcessRunnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthProcess.class);

    /**
     * Shared process state (stop flag, callback manager, random source), also handed to the PACE
     * executor built by the subclass.
     */
    private final CoreProcessImpl.ProcessContext processContext;
    private final AuthContext authContext;
    private final UserSecretType userSecretType;

    private final AuthenticationCallbackHelper authenticationCallbackHelper;

    AuthProcess(final CoreProcessImpl.ProcessContext processContext, final AuthContext authContext, final UserSecretType userSecretType) {
        this.processContext = processContext;
        this.authContext = authContext;
        this.userSecretType = userSecretType;
        // The same helper is returned by getCallbackHelper, so stop and runtime-error reports from
        // CoreProcessRunnable go through the helper that also fires the authentication states.
        authenticationCallbackHelper = new AuthenticationCallbackHelper(processContext.getCallbackManager(), authContext);
    }

    @Override
    void process() {
        // The start context is reused in runPAOS, so the fetch step and PAOS see the same TC token
        // URL.
        StartContext startContext = ImmutableStartContext.builder()
                .config(authContext.config())
                .tCTokenURL(authContext.getTCTokenURL())
                .build();

        final UnvalidatedTCTokenContext unvalidatedTCTokenContext;
        try {
            // A failed fetch returns here with a connection error and no refresh-address callback,
            // because there is no token to take any address from.
            unvalidatedTCTokenContext = createUnvalidatedTCTokenContext(startContext);
        } catch (ConnectionBuilderException | TCTokenException e) {
            LOGGER.error("Could not retrieve TCToken", e);
            authenticationCallbackHelper.connectionError();
            return;
        }

        // Fired only after the token was fetched successfully.
        authenticationCallbackHelper.fireStateChanged(AuthenticationCallback.State.TCTOKEN_REQUESTED);

        // If validation yields no token, PAOS is skipped below and the result is
        // TRUSTED_CHANNEL_ESTABLISHMENT_FAILED.
        TCTokenContext tcTokenContext = createTCTokenContext(unvalidatedTCTokenContext);

        // PAOS fills this through additionalEACInfoConsumer. It stays empty when PAOS is skipped
        // or never supplies the info, and then the refresh-address validation gets Optional.empty.
        LambdaVariable<AdditionalEACInfo> additionalEACInfoHolder = new LambdaVariable<>();

        Optional<TCToken> tcToken = tcTokenContext.getTCToken();

        PAOSResult result = tcToken.map(t -> runPAOS(startContext, tcTokenContext, additionalEACInfoHolder, t))
                .orElse(PAOSResult.TRUSTED_CHANNEL_ESTABLISHMENT_FAILED);

        // A validated token's refresh address is used as it is. Otherwise the raw address from the
        // unvalidated token is used only if it parses and is HTTPS.
        Optional<URL> refreshAddress = tcToken.map(t -> Optional.of(t.getRefreshAddress())).orElseGet(() ->
                getHttpsUrl(unvalidatedTCTokenContext.getUnvalidatedTCToken().getRefreshAddress()));

        // Runs before handlePAOSResult, so the refresh-address or communication-error callback is
        // issued before the terminal callback.
        determineRefreshAddress(unvalidatedTCTokenContext, additionalEACInfoHolder, result, refreshAddress);

        handlePAOSResult(result);
    }

    private void determineRefreshAddress(final UnvalidatedTCTokenContext unvalidatedTCTokenContext,
                                         final LambdaVariable<AdditionalEACInfo> additionalEACInfoHolder, final PAOSResult result,
                                         final Optional<URL> refreshAddress) {
        // Falls through to communicationError when there is no address, when validation returns
        // false, or when appending the result parameters yields nothing.
        if (refreshAddress.isPresent()) {
            URL httpsRefreshAddress = refreshAddress.get();
            boolean cardCommunicationSuccessful = performRefreshAddressValidationStep(additionalEACInfoHolder, httpsRefreshAddress);
            // This state is fired whatever the validation returned.
            authenticationCallbackHelper.fireStateChanged(AuthenticationCallback.State.REFRESHADDRESS_VALIDATED);

            if (cardCommunicationSuccessful) {
                Optional<URL> appendResults = appendResult(httpsRefreshAddress, result);
                if (appendResults.isPresent()) {
                    callRefreshAddressDetermined(appendResults.get());
                    return;
                }
            }
        }
        communicationError(unvalidatedTCTokenContext);
    }

    private Optional<URL> getHttpsUrl(final String refreshAddress) {
        // The lambda keeps HTTPS URLs and maps every other URL to null, so only an HTTPS address
        // is carried on as a value.
        return URLUtils.toURL(refreshAddress).map(url -> !URLUtils.isHttpsURL(url) ? null : url);
    }

    private void handlePAOSResult(final PAOSResult result) {
        // Each listed result fires one terminal callback. Both connection results become a
        // connection error, while client, server and trusted-channel failures all become a generic
        // error.
        switch (result) {
            case OK:
                authenticationCallbackHelper.callDone();
                break;
            case STOPPED:
                authenticationCallbackHelper.callStopped();
                break;
            case EL_NOT_SUPPORTED:
                authenticationCallbackHelper.callExtendedLengthNotSupported();
                break;
            case CONNECTION_ERROR:
            case CONNECTION_ESTABLISHMENT_ERROR:
                authenticationCallbackHelper.connectionError();
                break;
            case CARD_UNRECOVERABLY_LOST:
                authenticationCallbackHelper.cardUnrecoverablyLost();
                break;
            case CLIENT_ERROR:
            case SERVER_ERROR:
            case TRUSTED_CHANNEL_ESTABLISHMENT_FAILED:
                authenticationCallbackHelper.callError();
                break;
            // Results not listed fire no terminal callback at all.
            default:
                // Just do nothing anymore ... no success, no failure ...
        }
    }

    private PAOSResult runPAOS(final StartContext startContext, final TCTokenContext tcTokenContext,
                               final LambdaVariable<AdditionalEACInfo> additionalEACInfoHolder, final TCToken t) {
        // The stop flag is checked before the context is built. When it is set, PAOS never starts
        // and the result is STOPPED, which later gives the stopped callback and ResultMinor
        // cancellationByUser.
        return processContext.getStoppable().isStop() ? PAOSResult.STOPPED : getPaosResult(ImmutablePAOSContext.builder()
                .config(authContext.config())
                .callbackHelper(authenticationCallbackHelper)
                .cardProvider(authContext.cardProvider())
                .pSK(t.isAttached() ? Optional.empty() : Optional.of(t.getPsk()))
                .serverAddress(t.getServerAddress())
                .userSecretType(userSecretType)
                .sessionIdentifier(t.getSessionIdentifier())
                .additionalEACInfoConsumer(additionalEACInfoHolder::setValue)
                .basePaceExecutorFactory(createPaceExecutor(processContext))
                .addAllEserviceCertificates(tcTokenContext.getCertificates())
                .eserviceConnection(tcTokenContext.getEserviceConnection())
                .processContext(processContext)
                .tCTokenURL(startContext.getTCTokenURL())
                .build());
    }


    /**
     * Each step sits in its own package-private method, so a subclass in this package can replace
     * it.
     */
    PAOSResult getPaosResult(final PAOSContext paosContext) {
        return new PAOS(paosContext).process();
    }

    boolean performRefreshAddressValidationStep(final LambdaVariable<AdditionalEACInfo> additionalEACInfoHolder,
                                                final URL httpsUrl) {
        // Passes the EAC info from PAOS if it was set, otherwise an empty Optional.
        return new RefreshAddressValidationStep().processStep(httpsUrl, authContext, additionalEACInfoHolder.hasValue() ? Optional.of(
                additionalEACInfoHolder.getValue()) : Optional.empty());
    }

    TCTokenContext createTCTokenContext(final UnvalidatedTCTokenContext unvalidatedTCTokenContext) {
        return new ValidateTCTokenStep().process(unvalidatedTCTokenContext);
    }

    UnvalidatedTCTokenContext createUnvalidatedTCTokenContext(final StartContext startContext)
            throws ConnectionBuilderException, TCTokenException {
        return new FetchTCTokenStep().process(startContext);
    }

    private static final String RESULT_MAJOR = "ResultMajor";
    private static final String RESULT_MINOR = "ResultMinor";

    /**
     * Always appends ResultMajor and appends ResultMinor only for failures. For example,
     * CLIENT_ERROR appends ResultMajor=error and then ResultMinor=clientError, while OK appends
     * only ResultMajor=ok.
     */
    Optional<URL> appendResult(final URL refreshAddress, final PAOSResult paosResult) {
        String resultMajor = "error";

        Optional<String> resultMinor = Optional.empty();

        switch (paosResult) {
            case OK:
                resultMajor = "ok";
                break;
            // Both a stop and an unrecoverably lost card are reported to the server as a
            // cancellation by the user.
            case STOPPED:
            case CARD_UNRECOVERABLY_LOST:
                resultMinor = Optional.of("cancellationByUser");
                break;
            case EL_NOT_SUPPORTED:
            case CONNECTION_ERROR:
            case CLIENT_ERROR:
                resultMinor = Optional.of("clientError");
                break;
            case CONNECTION_ESTABLISHMENT_ERROR:
            case TRUSTED_CHANNEL_ESTABLISHMENT_FAILED:
                resultMinor = Optional.of("trustedChannelEstablishmentFailed");
                break;
            case SERVER_ERROR:
                resultMinor = Optional.of("serverError");
                break;
            // Any other result gets ResultMajor=error with no minor.
            default:
                // Do nothing
        }

        // resultMinor is reassigned in the switch, so the lambda needs this effectively final
        // copy.
        final Optional<String> resultMinorFinal = resultMinor;
        // When there is no minor, the URL with only ResultMajor is returned. If the ResultMajor
        // append yields nothing, the caller falls back to the communication error address.
        return URLUtils.appendQueryParameter(refreshAddress, RESULT_MAJOR, resultMajor)
          .map(url -> resultMinorFinal.map(minor -> URLUtils.appendQueryParameter(url, RESULT_MINOR, minor).orElse(null)).orElse(url));
    }

    private void communicationError(final UnvalidatedTCTokenContext unvalidatedTCTokenContext) {
        try {
            // Read from the unvalidated token, so this fallback works even when validation failed.
            final String commErrorAddress = unvalidatedTCTokenContext.getUnvalidatedTCToken().getCommunicationErrorAddress();

            // Always reports ResultMajor=error with ResultMinor=communicationError. If either
            // append yields nothing, no callback fires.
            URLUtils.appendQueryParameter(new URL(commErrorAddress), RESULT_MAJOR, "error")
              .ifPresent(refreshURL -> URLUtils.appendQueryParameter(refreshURL, RESULT_MINOR, "communicationError")
                .ifPresent(this::callRefreshAddressDetermined));
        } catch (final MalformedURLException e) {
            // A malformed address is only logged, so the application then gets no refresh-address
            // callback at all.
            LOGGER.info("Invalid communication error address", e);
        }
    }

    private void callRefreshAddressDetermined(URL refreshAddress) {
        LOGGER.info("Calling refreshAddress callback");
        // Dispatched through the callback manager, like the other callbacks, rather than invoked
        // directly.
        processContext.getCallbackManager().call(() -> authContext.getAuthenticationCallback().onRefreshAddressDetermined(refreshAddress));
    }

    @Override
    CallbackHelper getCallbackHelper() {
        return authenticationCallbackHelper;
    }

    /**
     * Called from runPAOS with the same process context that this class holds.
     */
    abstract PAOSContext.PaceExecutorSupplier createPaceExecutor(CoreProcessImpl.ProcessContext processContext);
}
