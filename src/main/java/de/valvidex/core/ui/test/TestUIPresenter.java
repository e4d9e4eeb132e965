package de.valvidex.core.ui.test;

/**
 * Marker interface for the optional test UI presenter.
 */
public interface TestUIPresenter {
}
