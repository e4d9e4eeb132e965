package de.valvidex.core.dto;

/**
 * Marker for the data a StartStateData carries to a step.
 */
public interface StartPayload {
}
