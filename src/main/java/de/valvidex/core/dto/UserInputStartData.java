/*
 * Start data pairing a SessionState with the list of UserInputResult entries collected from the
 * user. The list is held final in a UserInputPayload, and the reference passed in is kept as it
 * is.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;

import java.util.List;

public final class UserInputStartData extends StartStateData<UserInputStartData.UserInputPayload> {

    public UserInputStartData(SessionState state, List<UserInputResult> inputResults) {
        super(state, new UserInputPayload(inputResults));
    }

    public static final class UserInputPayload implements StartPayload {

        public final List<UserInputResult> inputResults;

        UserInputPayload(List<UserInputResult> inputResults) {
            this.inputResults = inputResults;
        }
    }
}
