/*
 * Runs PACE and then the first half of Terminal Authentication against the card, all inside a
 * CardLostLooper. It then builds the EAC1 output and an EAC1Context for EAC2Step. The loop body
 * catches PAOSException and TerminalAuthenticationException, stores them in a LambdaVariable, and
 * processStep rethrows the stored error after run returns. The context builder is filled inside
 * the lambda and completed with the terminal certificate afterwards. The context keeps the TA
 * challenge step and the card, which EAC2Step and the transmit step take over.
 */
package de.zalvenex.eid.core.authentication.paos.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProviderException;
import de.zalvenex.eid.card.api.ELNotSupportedException;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.sm.SMAdapter;
import de.zalvenex.eid.card.ta.ImmutableTAContext;
import de.zalvenex.eid.card.ta.TerminalAuthentication;
import de.zalvenex.eid.card.ta.TerminalAuthenticationChallengeStep;
import de.zalvenex.eid.card.ta.TerminalAuthenticationException;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback;
import de.zalvenex.eid.core.authentication.paos.PAOSException;
import de.zalvenex.eid.core.authentication.paos.PAOSUtils;
import de.zalvenex.eid.core.authentication.paos.TrustedChannelEstablishment;
import de.zalvenex.eid.core.callback.AuthenticationCallbackHelper;
import de.zalvenex.eid.core.card.CardLostLooper;
import de.zalvenex.eid.core.pace.BasePaceExecutor;
import de.zalvenex.eid.core.pace.PaceChatSupplier;
import de.zalvenex.eid.core.pace.PaceExecutionException;
import de.zalvenex.eid.core.pace.PaceExecutionResult;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.utils.LambdaVariable;
import de.zalvenex.eid.paos.models.input.EAC1InputType;
import de.zalvenex.eid.paos.models.output.EAC1OutputTypeBuilder;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

import java.util.List;
import java.util.Objects;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EAC1Step {

  private static final Logger LOGGER = LoggerFactory.getLogger(EAC1Step.class);

  public EAC1Context processStep(final PAOSContext context,
      final TrustedChannelEstablishment.TrustedChannelContext trustedChannelContext) throws PAOSException, ELNotSupportedException, StopException {
    LOGGER.info("Starting EAC1");

    final CVCertificate terminalCertificate = trustedChannelContext.getTerminalCertificate();

    // The looper's card supplier is the one handed to the PACE executor, so the card used by PACE
    // comes from the looper.
    final CardLostLooper cardLostLooper = new CardLostLooper(context.getProcessContext().getStoppable(), context.getCardProvider(),
        context.getCallbackHelper(), context.getConfig().getCardConnectionVerifier());
    // The lambda body catches these errors instead of throwing them; they are stored here and
    // rethrown once the looper has returned.
    final LambdaVariable<PAOSException> error = new LambdaVariable<>();
    final LambdaVariable<CertificateHolderAuthorizationTemplate> templateLambdaVariable = new LambdaVariable<>();
    // Each time it is called, the supplier records the template it computes, so the output built
    // later reports the value it last produced.
    final PaceChatSupplier paceChatSupplier = () -> {
      final CertificateHolderAuthorizationTemplate accessRightsForPACE = PAOSUtils.getAccessRightsForPACE(context, terminalCertificate);
      templateLambdaVariable.setValue(accessRightsForPACE);
      return Optional.of(accessRightsForPACE);
    };
    final BasePaceExecutor paceExecutor = context.getBasePaceExecutorFactory().apply(cardLostLooper.getCardSupplier(), paceChatSupplier);

    final ImmutableEAC1Context.Builder eac1Context = ImmutableEAC1Context.builder();
    try {
      cardLostLooper.run(() -> {
        try {
          LOGGER.info("Starting PACE");
          // CardLostException and StopException from PACE are not caught in the lambda and go
          // straight to cardLostLooper.run.
          final PaceExecutionResult result = executePACE(paceExecutor);
          // PACE_COMPLETED is fired only after PACE has returned a result.
          context.getCallbackHelper().fireStateChanged(AuthenticationCallback.State.PACE_COMPLETED);
          final EAC1InputType eac1InputType = trustedChannelContext.getEac1InputType();
          LOGGER.info("Initiating Terminal Authentication");

          final TerminalAuthentication terminalAuthentication =
              createTerminalAuthentication(eac1InputType, terminalCertificate, result, result.getCard());
          LOGGER.info("Retrieving TA Challenge");
          final TerminalAuthenticationChallengeStep taStep = terminalAuthentication.getChallenge();
          LOGGER.info("Build eac1outputtype");

          final EAC1OutputTypeBuilder eac1OutputTypeBuilder = new EAC1OutputTypeBuilder()
              .efCardAccess(result.getEFCardAccess())
              .certificateHolderAuthorizationTemplate(Optional.of(templateLambdaVariable.getValue()))
              .iDPICC(result.getIDPICC())
              .challenge(taStep.getChallenge());
          // Adds the new CAR first and then the old CAR, each only when present.
          checkCVCA(result, eac1OutputTypeBuilder);

          eac1Context.addAllCvCertificates(eac1InputType.getCvCertificates());
          eac1Context.newCAR(result.getNewCAR());
          eac1Context.oldCAR(result.getOldCAR());
          eac1Context.taStep(taStep);
          eac1Context.card(result.getCard());
          eac1Context.eac1OutputTypeBuilder(eac1OutputTypeBuilder);
          eac1Context.callbackHelper(context.getCallbackHelper());
        } catch (PAOSException e) {
          error.setValue(e);
        } catch (TerminalAuthenticationException e) {
          error.setValue(new PAOSException("Failed to get challenge", e));
        }
      });
    } catch (CardProviderException e) {
      throw new PAOSException("Error retrieving card", e);
    }
    // When an error was stored, the partly filled context builder is discarded and the error is
    // thrown.
    if (error.hasValue()) {
      throw error.getValue();
    }

    // The terminal certificate comes from the trusted channel context, so it is set outside the
    // looped body.
    eac1Context.terminalCertificate(terminalCertificate);
    return eac1Context.build();
  }


  /**
   * When both CARs are absent, nothing is added.
   */
  private void checkCVCA(final PaceExecutionResult paceExecutionResult, final EAC1OutputTypeBuilder eac1OutputTypeBuilder) {
    LOGGER.debug("adding CARs to eac1outputtype");

    paceExecutionResult.getNewCAR().ifPresent(eac1OutputTypeBuilder::addCertificationAuthorityReference);
    paceExecutionResult.getOldCAR().ifPresent(eac1OutputTypeBuilder::addCertificationAuthorityReference);
  }

  @SuppressWarnings("IllegalType")
  TerminalAuthentication createTerminalAuthentication(final EAC1InputType eac1InputType, final CVCertificate terminalCert,
      final PaceExecutionResult pacePaceExecutionResult, final Card card) {
    // The TA infos come from the EF.CardAccess read during PACE, and the auxiliary data comes from
    // the EAC1 input.
    final ImmutableTAContext taContext = ImmutableTAContext.builder()
        .card(card)
        .tAInfos(pacePaceExecutionResult.getEFCardAccess().getTaInfos())
        .terminalCertificate(terminalCert)
        .authenticatedAuxiliaryData(eac1InputType.getAuthenticatedAuxiliaryData())
        .build();
    return new TerminalAuthentication(taContext);

  }

  /**
   * Only PaceExecutionException is wrapped; CardLostException and StopException pass through
   * unchanged.
   */
  private PaceExecutionResult executePACE(final BasePaceExecutor paceExecutor) throws PAOSException, CardLostException, StopException {
    try {
      return paceExecutor.execute();
    } catch (final PaceExecutionException e) {
      throw new PAOSException("Pace execution failed for paos", e);
    }
  }

  /**
   * Immutable state handed from EAC1 to EAC2. getOldCAR defaults to empty when the builder never
   * sets it, whereas the new CAR must always be set, even if only as empty.
   */
  @SuppressWarnings("IllegalType")
  @Value.Immutable
  public abstract static class EAC1Context {

    abstract CVCertificate getTerminalCertificate();

    abstract List<CVCertificate> getCvCertificates();

    @Value.Default
    public Optional<CertificationAuthorityReference> getOldCAR() {
      return Optional.empty();
    }

    public abstract Optional<CertificationAuthorityReference> getNewCAR();

    protected abstract SMAdapter getCard();

    public abstract TerminalAuthenticationChallengeStep getTaStep();

    public abstract EAC1OutputTypeBuilder getEac1OutputTypeBuilder();

    abstract AuthenticationCallbackHelper getCallbackHelper();

    /**
     * The argument is only null-checked and selects this overload; the result is the Card
     * unwrapped from the SMAdapter.
     */
    Card getCard(final TransmitStep.TransmitContext smAdapter) {
      Objects.requireNonNull(smAdapter);
      return getCard().getCard();
    }

    /**
     * Returns the SMAdapter itself as a Card, so EAC2 talks to the card through the adapter rather
     * than the unwrapped card.
     */
    Card getCard(final ImmutableEAC2Context.Builder eac2Context) {
      Objects.requireNonNull(eac2Context);
      return getCard();
    }
  }
}
