package de.valvidex.ai.websocket;

/**
 * Document kinds offered for manual classification; the _PAPER variants are the old paper forms.
 */
public enum DocumentType {
    PASSPORT,
    IDCARD,
    IDCARD_PAPER,
    DRIVERS_LICENSE,
    DRIVERS_LICENSE_PAPER,
    RESIDENCE_PERMIT,
    RESIDENCE_PERMIT_PAPER
}
