/*
 * Bridges the authentication core's callbacks to lambdas supplied by the caller, logging each
 * event. When the certificate and requested rights are shown, the rights template is stored and
 * forwarded; when the core later asks for access rights, that same stored template is handed back
 * unchanged. The certificate serial number is unwrapped from Optional to a nullable Int, and the
 * refresh URL is wrapped in a RefreshAddress.
 */
package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback
import de.zalvenex.eid.core.api.callbacks.CertificateDescription
import de.zalvenex.eid.core.api.chat.CHAT
import de.zalvenex.eid.core.support.Consumer
import de.zalvenex.eid.core.support.Optional
import de.zalvenex.library.api.model.RefreshAddress
import de.zalvenex.library.api.util.LogUtil
import org.slf4j.Logger
import java.net.URL
import java.util.Date

class CoreAuthenticationCallbackImpl(
    private val stateChangeCallback: (AuthenticationCallback.State) -> Unit,
    private val onCertificateAndChatObtainedCallback: (CertificateDescription, CHAT) -> Unit,
    private val onRefreshAddressDeterminedCallback: (RefreshAddress) -> Unit,
    private val onCertificateSerialNumberDetermined: (Int?) -> Unit
) : AuthenticationCallback {

    private val logger: Logger = LogUtil.getLogger(this::class.java)
    /**
     * Set only in onShowCertificateAndAccessRights; onAccessRightsRequired throws
     * UninitializedPropertyAccessException if it runs first.
     */
    private lateinit var chat: CHAT

    override fun onAccessRightsRequired(chatConsumer: Consumer<CHAT>) {
        logger.info("onAccessRightsRequired, will proceed with CHAT from previous callback with chatConsumer $chatConsumer")
        // Accepting the same template means the requested rights are passed back as they are, with
        // no narrowing by the user.
        chatConsumer.accept(chat)
    }

    override fun onCertificateSerialNumberDetermined(certificateSerialNumber: Optional<Int>) {
        logger.info("onCertificateSerialNumberDetermined ${certificateSerialNumber.orElse(null)}")
        // An empty Optional reaches the callback as null.
        onCertificateSerialNumberDetermined.invoke(certificateSerialNumber.orElse(null))
    }

    override fun onRefreshAddressDetermined(refreshAddress: URL) {
        logger.info("onRefreshAddressDetermined URL: $refreshAddress")
        onRefreshAddressDeterminedCallback.invoke(
            RefreshAddress(
                refreshAddress
            )
        )
    }

    override fun onShowCertificateAndAccessRights(
        certificateDescription: CertificateDescription,
        coreProvidedChat: CHAT,
        ageVerificationDateOfBirth: Optional<Date>
    ) {
        logger.info("onShowCertificateAndAccessRights: CertificateDescription $certificateDescription and Certificate Holder AuthTemplate (CHAT) $coreProvidedChat")
        chat = coreProvidedChat
        onCertificateAndChatObtainedCallback.invoke(certificateDescription, coreProvidedChat)
    }

    override fun onStateChanged(state: AuthenticationCallback.State) {
        logger.info("onStateChanged: AuthenticationCallback.State $state")
        stateChangeCallback.invoke(state)
    }
}
