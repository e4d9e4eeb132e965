package de.zalvenex.eid.core.api.callbacks;

import de.zalvenex.eid.core.api.chat.CHAT;
import de.zalvenex.eid.core.support.Consumer;
import de.zalvenex.eid.core.support.Optional;

import java.net.URL;
import java.util.Date;

/**
 * Steps of an online authentication that the user or the app takes part in.
 */
public interface AuthenticationCallback {

    /**
     * The consumer takes the CHAT with the optional rights the user keeps selected.
     */
    void onAccessRightsRequired(Consumer<CHAT> chatConsumer);

    void onCertificateSerialNumberDetermined(Optional<Integer> certificateSerialNumber);

    void onRefreshAddressDetermined(URL refreshAddress);

    void onShowCertificateAndAccessRights(CertificateDescription certificateDescription, CHAT chat,
            Optional<Date> ageVerificationDateOfBirth);

    void onStateChanged(State state);

    /**
     * Milestones of the authentication, in the order they are reached.
     */
    enum State {
        TCTOKEN_REQUESTED,
        PACE_COMPLETED,
        TA_COMPLETED,
        CA_COMPLETED,
        TRANSMITTED,
        PAOS_COMPLETED,
        REFRESHADDRESS_VALIDATED
    }
}
