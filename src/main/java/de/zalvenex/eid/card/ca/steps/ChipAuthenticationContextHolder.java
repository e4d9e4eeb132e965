package de.zalvenex.eid.card.ca.steps;

/**
 * Base of the step contexts: each carries the shared Chip Authentication state.
 */
abstract class ChipAuthenticationContextHolder {

    private final StartChipAuthenticationContext chipAuthenticationContext;

    ChipAuthenticationContextHolder(StartChipAuthenticationContext chipAuthenticationContext) {
        this.chipAuthenticationContext = chipAuthenticationContext;
    }

    StartChipAuthenticationContext getChipAuthenticationContext() {
        return chipAuthenticationContext;
    }
}
