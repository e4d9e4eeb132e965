package de.zalvenex.eid.core.authentication.paos;

import de.zalvenex.eid.card.api.ELNotSupportedException;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.authentication.paos.steps.AdditionalEACCheckStep;
import de.zalvenex.eid.core.authentication.paos.steps.EAC1Step;
import de.zalvenex.eid.core.authentication.paos.steps.PAOSContext;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.models.input.EAC1InputType;

import org.spongycastle.tls.crypto.TlsCertificate;

/**
 * Answers the first DIDAuthenticate: checks the eService's certificate description against what
 * the client saw, shows it and the access rights, then runs EAC1 (PACE and the TA challenge).
 */
public class TrustedChannelEstablishment {

    public EAC1Step.EAC1Context process(PAOSContext context, Optional<TlsCertificate> eidServerCertificate, EAC1InputType eac1InputType)
            throws PAOSException, StopException, ELNotSupportedException {
        final CVCertificate terminalCertificate = new AdditionalEACCheckStep()
            .processStep(context, eidServerCertificate, eac1InputType)
            .getTerminalCertificate();
        return new EAC1Step().processStep(context, new TrustedChannelContext(terminalCertificate, eac1InputType));
    }

    /**
     * The checked terminal certificate and the EAC1 input it came with.
     */
    public static final class TrustedChannelContext {

        private final CVCertificate terminalCertificate;
        private final EAC1InputType eac1InputType;

        TrustedChannelContext(CVCertificate terminalCertificate, EAC1InputType eac1InputType) {
            this.terminalCertificate = terminalCertificate;
            this.eac1InputType = eac1InputType;
        }

        public CVCertificate getTerminalCertificate() {
            return terminalCertificate;
        }

        public EAC1InputType getEac1InputType() {
            return eac1InputType;
        }
    }
}
