package de.zalvenex.eid.card.ta.steps;

import de.zalvenex.eid.card.ta.TAContext;

/**
 * Base of the step contexts: each carries the TAContext of the run.
 */
abstract class TAContextHolder {

    private final TAContext taContext;

    TAContextHolder(TAContext taContext) {
        this.taContext = taContext;
    }

    TAContext getTaContext() {
        return taContext;
    }
}
