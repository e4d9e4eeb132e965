/*
 * Authenticates with the PIN. It reuses the AuthProcess flow with secret type PIN and a PACE
 * executor that, besides the PIN, is given a CAN supplier. Both secrets are asked for through the
 * extended password callback helper, which also gets the wrong-PIN and wrong-CAN reports.
 */
package de.zalvenex.eid.core;

import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber;
import de.zalvenex.eid.core.api.process.PinAuthContext;
import de.zalvenex.eid.core.authentication.paos.steps.PAOSContext;
import de.zalvenex.eid.core.callback.ExtendedPasswordCallbackHelper;
import de.zalvenex.eid.core.pace.ChangeablePasswordPaceExecutor;
import de.zalvenex.eid.core.pace.PacePasswordSupplier;

public class PinAuthProcess extends AuthProcess {

    private final ExtendedPasswordCallbackHelper<PersonalIdentificationNumber> passwordCallbackHelper;

    public PinAuthProcess(final CoreProcessImpl.ProcessContext processContext, final PinAuthContext pinAuthContext) {
        super(processContext, pinAuthContext, UserSecretType.PIN);
        passwordCallbackHelper = new ExtendedPasswordCallbackHelper<>(processContext.getCallbackManager(), pinAuthContext);
    }

    @Override
    PAOSContext.PaceExecutorSupplier createPaceExecutor(final CoreProcessImpl.ProcessContext processContext) {
        // Each PAOS invocation gets a fresh executor using the CHAT supplier from PAOS, whereas
        // ChangePasswordProcess passes none.
        return (cardSupplier, chatSupplier) -> new ChangeablePasswordPaceExecutor<>(
                cardSupplier,
                processContext.getStoppable()::isStop,
                chatSupplier,
                createPacePasswordSupplier(),
                createPaceCanSupplier(),
                processContext.getSecureRandom());
    }

    private PacePasswordSupplier<CardAccessNumber> createPaceCanSupplier() {
        // The argument passed to the wrong-CAN hook is ignored, because canWrong takes none.
        return new PacePasswordSupplier<>(passwordCallbackHelper::askForCan, canWrong -> passwordCallbackHelper.canWrong());
    }

    private PacePasswordSupplier<PersonalIdentificationNumber> createPacePasswordSupplier() {
        return new PacePasswordSupplier<>(passwordCallbackHelper::askForPassword, passwordCallbackHelper::passwordWrong);
    }

}
