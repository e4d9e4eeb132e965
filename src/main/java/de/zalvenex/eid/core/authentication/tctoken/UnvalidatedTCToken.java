/*
 * Plain mutable holder for the seven TC token elements as strings. Anyone may read them through
 * the public getters. The package-private setters limit writing to code in this package, such as
 * TCTokenParser. The setters do no checking, and a later call overwrites an earlier value.
 */
package de.zalvenex.eid.core.authentication.tctoken;

/**
 * The TC token's elements as read, not yet checked. Absent elements are null.
 */
public final class UnvalidatedTCToken {

    /**
     * Kept as a string rather than a URL, so a malformed address is stored as read and can only
     * fail when something checks it.
     */
    private String serverAddress;
    private String sessionIdentifier;
    private String refreshAddress;
    private String communicationErrorAddress;
    private String binding;
    private String pathSecurityProtocol;
    /**
     * Stays null when the token has no PSK element; an empty element stores "".
     */
    private String psk;

    public String getServerAddress() {
        return serverAddress;
    }

    void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getSessionIdentifier() {
        return sessionIdentifier;
    }

    void setSessionIdentifier(String sessionIdentifier) {
        this.sessionIdentifier = sessionIdentifier;
    }

    public String getRefreshAddress() {
        return refreshAddress;
    }

    void setRefreshAddress(String refreshAddress) {
        this.refreshAddress = refreshAddress;
    }

    public String getCommunicationErrorAddress() {
        return communicationErrorAddress;
    }

    void setCommunicationErrorAddress(String communicationErrorAddress) {
        this.communicationErrorAddress = communicationErrorAddress;
    }

    public String getBinding() {
        return binding;
    }

    void setBinding(String binding) {
        this.binding = binding;
    }

    public String getPathSecurityProtocol() {
        return pathSecurityProtocol;
    }

    void setPathSecurityProtocol(String pathSecurityProtocol) {
        this.pathSecurityProtocol = pathSecurityProtocol;
    }

    public String getPsk() {
        return psk;
    }

    void setPsk(String psk) {
        this.psk = psk;
    }
}
