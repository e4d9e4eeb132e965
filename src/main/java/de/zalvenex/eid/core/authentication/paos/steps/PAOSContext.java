package de.zalvenex.eid.core.authentication.paos.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.CoreProcessImpl;
import de.zalvenex.eid.core.api.process.Config;
import de.zalvenex.eid.core.authentication.AdditionalEACInfo;
import de.zalvenex.eid.core.callback.AuthenticationCallbackHelper;
import de.zalvenex.eid.core.pace.BasePaceExecutor;
import de.zalvenex.eid.core.pace.PaceChatSupplier;
import de.zalvenex.eid.core.support.Consumer;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.support.ThrowingSupplier;
import de.zalvenex.eid.core.tls.EserviceConnection;

import java.net.URL;
import java.util.List;

import org.spongycastle.tls.crypto.TlsCertificate;

/**
 * Everything the PAOS exchange needs from the validated TC token and the authentication process.
 */
public interface PAOSContext {

    Config getConfig();

    AuthenticationCallbackHelper getCallbackHelper();

    CardProvider getCardProvider();

    /**
     * The TLS-PSK key in hex; empty in attached mode.
     */
    Optional<String> getPSK();

    URL getServerAddress();

    UserSecretType getUserSecretType();

    String getSessionIdentifier();

    /**
     * Receives what the additional EAC check learnt, for the refresh address check later.
     */
    Consumer<AdditionalEACInfo> getAdditionalEACInfoConsumer();

    PaceExecutorSupplier getBasePaceExecutorFactory();

    /**
     * The certificates of the eService hosts the TC token came from.
     */
    List<TlsCertificate> getEserviceCertificates();

    Optional<EserviceConnection> getEserviceConnection();

    CoreProcessImpl.ProcessContext getProcessContext();

    URL getTCTokenURL();

    /**
     * Creates the PACE executor for the user's secret on the card the supplier gives.
     */
    interface PaceExecutorSupplier {
        BasePaceExecutor apply(ThrowingSupplier<Card, CardLostException> cardSupplier, PaceChatSupplier chatSupplier);
    }
}
