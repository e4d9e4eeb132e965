/*
 * Runs one pass of a card loop. First it reads EF.CardAccess to choose a PACE info and sends
 * MSE:Set AT for the PIN to learn its state. Then it either reports the PIN as not blocked or runs
 * PACE with the PUK through the executor built in the constructor, and sends the unblock command
 * over the card that run returns. Card processing, I/O and PACE execution failures are logged and
 * end in the error callback.
 */
package de.zalvenex.eid.core;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.asn1.EFCardAccess;
import de.zalvenex.eid.card.asn1.pace.PACEInfo;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.card.pace.PACEInfoValidator;
import de.zalvenex.eid.card.pace.SecretState;
import de.zalvenex.eid.card.pace.apdus.MSESetATBuilder;
import de.zalvenex.eid.card.pwd.UnblockPinBuilder;
import de.zalvenex.eid.card.reader.EFCardAccessReader;
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey;
import de.zalvenex.eid.core.api.process.UnblockPinContext;
import de.zalvenex.eid.core.callback.CallbackManager;
import de.zalvenex.eid.core.callback.PasswordCallbackHelper;
import de.zalvenex.eid.core.card.CardDeactivatedException;
import de.zalvenex.eid.core.pace.PaceExecutionException;
import de.zalvenex.eid.core.pace.PacePasswordSupplier;
import de.zalvenex.eid.core.pace.UnchangeablePasswordPaceExecutor;
import de.zalvenex.eid.core.support.Optional;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unblocks the PIN: asks the card for the PIN's state, and only when it is blocked runs PACE with
 * the PUK and resets the PIN's retry counter. A PIN that is not blocked is reported through the
 * unblock callback and the PUK is not used.
 */
public class UnblockPinProcess extends CardLoopingRunnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(UnblockPinProcess.class);

    private final UnblockPinContext unblockPinContext;
    private final CallbackManager callbackManager;
    private final UnchangeablePasswordPaceExecutor<PinUnblockingKey> paceExecutor;

    public UnblockPinProcess(final CoreProcessImpl.ProcessContext processContext, final UnblockPinContext unblockPinContext) {
        super(processContext, unblockPinContext);
        this.unblockPinContext = unblockPinContext;
        this.callbackManager = processContext.getCallbackManager();
        final PasswordCallbackHelper<PinUnblockingKey> passwordCallbackHelper =
                new PasswordCallbackHelper<>(processContext.getCallbackManager(), unblockPinContext);
        // The PUK is asked for through the password callback only when the executor runs PACE,
        // with passwordWrong passed alongside it. The process's stop check and random source are
        // handed through unchanged.
        paceExecutor = new UnchangeablePasswordPaceExecutor<>(getCardSupplier(), processContext.getStoppable()::isStop, Optional::empty,
                new PacePasswordSupplier<>(passwordCallbackHelper::askForPassword, passwordCallbackHelper::passwordWrong),
                processContext.getSecureRandom());
    }

    @Override
    public void loop() throws CardLostException, StopException {
        try {
            // The state is read from the card from the supplier before any PACE run, so the PUK is
            // requested only once it is known to be needed.
            final SecretState pinState = pinState(getCardSupplier().get());
            // A deactivated PIN ends this pass with CardDeactivatedException instead of the
            // not-blocked callback.
            if (pinState == SecretState.DEACTIVATED) {
                throw new CardDeactivatedException();
            }
            if (pinState != SecretState.BLOCKED) {
                LOGGER.info("PIN is not blocked ({})", pinState);
                // The callback runs through the callback manager, and the return ends this pass
                // without calling done or error.
                callbackManager.call(() -> unblockPinContext.unblockCallback().onNotBlocked());
                return;
            }
            // The unblock command is sent over the card returned by the PACE run, the one tied to
            // the secure messaging session established with the PUK.
            final Card card = paceExecutor.execute().getCard();
            // The command's handler throws on any status other than 9000, so callDone is reached
            // only after the card accepted the reset.
            card.transceive(new UnblockPinBuilder().build());
            LOGGER.info("PIN unblocked");
            getCallbackHelper().callDone();
        } catch (CardProcessingException | IOException | PaceExecutionException e) {
            LOGGER.error("Error during pin unblock", e);
            getCallbackHelper().callError();
        }
    }

    /**
     * MSE:Set AT with the PIN tells the PIN's state without using it.
     */
    private SecretState pinState(final Card card) throws CardLostException, CardProcessingException, IOException {
        final EFCardAccess efCardAccess = new EFCardAccessReader(card).read();
        // The first PACE info that passes validation decides the mechanism. A card with none
        // cannot be asked for the PIN state.
        final PACEInfo paceInfo = new PACEInfoValidator(efCardAccess.getPaceInfos()).firstValid()
                .orElseThrow(() -> new CardProcessingException("No valid paceinfo in efcardaccess"));
        // The parameter id is sent only when EF.CardAccess lists more than one PACE info and is
        // left out when there is exactly one. The command's response handler turns the card's
        // reply into the SecretState returned here.
        return card.transceive(new MSESetATBuilder()
                .cryptographicMechanismReference(paceInfo.getCryptographicMechanismReference())
                .secret(UserSecretType.PIN)
                .paceParameterId(efCardAccess.getPaceInfos().size() > 1 ? Optional.of(paceInfo.getParameterId()) : Optional.empty())
                .chat(Optional.empty())
                .build());
    }
}
