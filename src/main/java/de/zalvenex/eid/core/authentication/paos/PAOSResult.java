package de.zalvenex.eid.core.authentication.paos;

/**
 * How the PAOS exchange with the eID server ended.
 */
public enum PAOSResult {
    OK,
    STOPPED,
    EL_NOT_SUPPORTED,
    CONNECTION_ERROR,
    CONNECTION_ESTABLISHMENT_ERROR,
    CARD_UNRECOVERABLY_LOST,
    CLIENT_ERROR,
    SERVER_ERROR,
    TRUSTED_CHANNEL_ESTABLISHMENT_FAILED
}
