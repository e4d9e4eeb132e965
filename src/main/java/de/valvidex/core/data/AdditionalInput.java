/*
 * Pairs a user input field with its entered value and text; the constructor sets only the field.
 */
package de.valvidex.core.data;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;

public final class AdditionalInput {
    public UserInputField field;
    public String value;

    public String text;

    public AdditionalInput(UserInputField field) {
        super();
        this.field = field;
    }
}
