package de.zalvenex.eid.card.pace.steps;

/**
 * Base of the step contexts: each holds the PACEContext of the run it belongs to.
 */
abstract class PACEContextDelegate {

    private final PACEContext paceContext;

    PACEContextDelegate(PACEContext paceContext) {
        this.paceContext = paceContext;
    }

    PACEContext getPACEContext() {
        return paceContext;
    }
}
