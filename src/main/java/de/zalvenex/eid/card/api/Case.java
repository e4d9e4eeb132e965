package de.zalvenex.eid.card.api;

/**
 * ISO 7816-4 command cases: 1 no data and no Le, 2 Le only, 3 data only, 4 data and Le.
 */
public enum Case {
    NO_DATA,
    RECEIVING_DATA,
    SENDING_DATA,
    TRANSCEIVING_DATA
}
