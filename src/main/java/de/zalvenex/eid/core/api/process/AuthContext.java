package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback;
import de.zalvenex.eid.core.api.callbacks.AuthenticationResultCallback;

import java.net.URL;

/**
 * Context of an online authentication started from a TC token URL.
 */
public interface AuthContext extends BaseContext<AuthenticationResultCallback> {

    URL getTCTokenURL();

    AuthenticationCallback getAuthenticationCallback();
}
