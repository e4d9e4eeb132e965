/*
 * Holds one fixed tag string, set by the no-argument constructor.
 */
package de.valvidex.core.ui.presenters;

public class PresenterStub {

    private final String tag;

    public PresenterStub() {
        tag = "a";
    }
}
