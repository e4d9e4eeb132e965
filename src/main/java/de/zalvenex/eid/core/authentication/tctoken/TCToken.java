package de.zalvenex.eid.core.authentication.tctoken;

import java.net.URL;

/**
 * A checked TC token. Without a PSK the eID server is reached in attached mode, over the
 * connection the token came on.
 */
public final class TCToken {

    private final URL serverAddress;
    private final String sessionIdentifier;
    private final URL refreshAddress;
    private final String psk;

    public TCToken(URL serverAddress, String sessionIdentifier, URL refreshAddress, String psk) {
        this.serverAddress = serverAddress;
        this.sessionIdentifier = sessionIdentifier;
        this.refreshAddress = refreshAddress;
        this.psk = psk;
    }

    public URL getServerAddress() {
        return serverAddress;
    }

    public String getSessionIdentifier() {
        return sessionIdentifier;
    }

    public URL getRefreshAddress() {
        return refreshAddress;
    }

    /**
     * The pre-shared key in hex, null in attached mode.
     */
    public String getPsk() {
        return psk;
    }

    public boolean isAttached() {
        return psk == null;
    }
}
