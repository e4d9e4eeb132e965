/*
 * Start data pairing a SessionState with a single text value, held final in a TextPayload.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

public final class TextStartData extends StartStateData<TextStartData.TextPayload> {

    public TextStartData(SessionState state, String text) {
        super(state, new TextPayload(text));
    }

    public static final class TextPayload implements StartPayload {

        public final String text;

        TextPayload(String text) {
            this.text = text;
        }
    }
}
