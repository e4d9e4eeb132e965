/*
 * Authenticates with the card access number. It reuses the AuthProcess flow with secret type CAN
 * and a PACE executor whose password cannot be changed. The CAN is asked for through the password
 * callback helper, which is also told when an entry was wrong.
 */
package de.zalvenex.eid.core;

import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;
import de.zalvenex.eid.core.api.process.CanAuthContext;
import de.zalvenex.eid.core.authentication.paos.steps.PAOSContext;
import de.zalvenex.eid.core.callback.PasswordCallbackHelper;
import de.zalvenex.eid.core.pace.PacePasswordSupplier;
import de.zalvenex.eid.core.pace.UnchangeablePasswordPaceExecutor;

public class CanAuthProcess extends AuthProcess {

    private final PasswordCallbackHelper<CardAccessNumber> passwordCallbackHelper;

    public CanAuthProcess(final CoreProcessImpl.ProcessContext processContext, final CanAuthContext canAuthContext) {
        super(processContext, canAuthContext, UserSecretType.CAN);

        // Assigned after super returns. createPaceExecutor's lambda reads it only when PAOS
        // invokes the supplier during process, and by then it is set.
        passwordCallbackHelper = new PasswordCallbackHelper<>(processContext.getCallbackManager(), canAuthContext);
    }

    @Override
    PAOSContext.PaceExecutorSupplier createPaceExecutor(final CoreProcessImpl.ProcessContext processContext) {
        // PAOS supplies the card and CHAT suppliers. A new executor and a new password supplier
        // are created on each invocation.
        return (cardSupplier, chatSupplier) -> new UnchangeablePasswordPaceExecutor<>(
                cardSupplier,
                processContext.getStoppable()::isStop,
                chatSupplier,
                createPacePasswordSupplier(),
                processContext.getSecureRandom()
        );
    }

    private PacePasswordSupplier<CardAccessNumber> createPacePasswordSupplier() {
        return new PacePasswordSupplier<>(passwordCallbackHelper::askForPassword, passwordCallbackHelper::passwordWrong);
    }

}
