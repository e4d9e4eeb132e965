/*
 * Changes a changeable password on the card. In each loop pass it runs PACE with the current
 * password, the executor also holding a CAN supplier. It then checks for stop, asks the user for
 * the new PIN and sends a change-PIN APDU carrying the new secret. The PACE executor is built once
 * in the constructor and takes cards from the inherited card supplier, and a CardLostException
 * propagates out of loop to the looper. Callback errors, card errors and failed PACE end with an
 * error callback; success fires done.
 */
package de.zalvenex.eid.core;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.pwd.ChangePinBuilder;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;
import de.zalvenex.eid.core.api.passwords.ChangeablePassword;
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber;
import de.zalvenex.eid.core.api.process.ChangePasswordContext;
import de.zalvenex.eid.core.callback.CallbackException;
import de.zalvenex.eid.core.callback.ExtendedPasswordCallbackHelper;
import de.zalvenex.eid.core.pace.ChangeablePasswordPaceExecutor;
import de.zalvenex.eid.core.pace.PaceExecutionException;
import de.zalvenex.eid.core.pace.PaceExecutionResult;
import de.zalvenex.eid.core.pace.PacePasswordSupplier;
import de.zalvenex.eid.core.passwords.PasswordUtils;
import de.zalvenex.eid.core.support.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordProcess<P extends ChangeablePassword> extends CardLoopingRunnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChangePasswordProcess.class);

    private final CoreProcessImpl.ProcessContext processContext;
    private final ChangePasswordContext<P> pinChangeContext;
    private final ExtendedPasswordCallbackHelper<P> passwordCallbackHelper;

    /**
     * Built once and reused on every loop call.
     */
    private final ChangeablePasswordPaceExecutor<P> paceExecutor;

    public ChangePasswordProcess(final CoreProcessImpl.ProcessContext processContext,
                                 final ChangePasswordContext<P> pinChangeContext) {
        super(processContext, pinChangeContext);

        this.processContext = processContext;
        this.pinChangeContext = pinChangeContext;
        this.passwordCallbackHelper = new ExtendedPasswordCallbackHelper<>(processContext.getCallbackManager(), pinChangeContext);

        final PacePasswordSupplier<P> passwordSupplier = createPacePasswordSupplier();
        final PacePasswordSupplier<CardAccessNumber> canSupplier = createPaceCanSupplier();

        // Optional::empty is passed as the CHAT supplier, so PACE for a password change runs
        // without a CHAT.
        paceExecutor = new ChangeablePasswordPaceExecutor<>(getCardSupplier(), processContext.getStoppable()::isStop, Optional::empty,
                passwordSupplier, canSupplier, processContext.getSecureRandom());
    }

    @Override
    public void loop() throws CardLostException, StopException {
        try {
            LOGGER.info("Creating pin pace executor");

            final Card card = runPace().getCard();

            // Checked after PACE and before the new-PIN prompt, so a stop during PACE neither
            // prompts the user nor sends an APDU.
            if (processContext.getStoppable().isStop()) {
                throw new StopException();
            }

            LOGGER.info("creating and sending change pin apdu");

            // askForNewPin runs while the APDU is built, so the user is asked for the new PIN only
            // after PACE has succeeded. The transceive response is not examined here.
            card.transceive(new ChangePinBuilder()
                    .newSecret(PasswordUtils.getSecret(askForNewPin()))
                    .build());

            LOGGER.info("Changed pin");
            getCallbackHelper().callDone();
        } catch (CallbackException | CardProcessingException e) {
            LOGGER.error("Error during pin change", e);
            getCallbackHelper().callError();
        } catch (PaceExecutionException e) {
            LOGGER.info("PIN Pace failed");
            getCallbackHelper().callError();
        }
    }

    PaceExecutionResult runPace() throws CardLostException, PaceExecutionException, StopException {
        return paceExecutor.execute();
    }

    private PacePasswordSupplier<CardAccessNumber> createPaceCanSupplier() {
        // The argument passed to the wrong-CAN hook is ignored, because canWrong takes none.
        return new PacePasswordSupplier<>(passwordCallbackHelper::askForCan, canWrong -> passwordCallbackHelper.canWrong());
    }

    private PacePasswordSupplier<P> createPacePasswordSupplier() {
        return new PacePasswordSupplier<>(passwordCallbackHelper::askForPassword, passwordCallbackHelper::passwordWrong);
    }

    private PersonalIdentificationNumber askForNewPin() throws StopException, CallbackException {
        LOGGER.info("Calling new password required");

        // The callback manager may throw StopException or CallbackException, which leave this
        // method. The returned PIN passes through PasswordUtils.copyAndClear before it is used.
        return PasswordUtils.copyAndClear(processContext.getCallbackManager().call(callbackReference -> () ->
                pinChangeContext.newPinCallback().onNewPinRequired(callbackReference)));
    }

}
