package de.zalvenex.eid.core;

/**
 * Whether a connection goes through the HTTP proxy named in the system properties.
 */
public enum ProxyUsage {
    ENABLE,
    DISABLE
}
