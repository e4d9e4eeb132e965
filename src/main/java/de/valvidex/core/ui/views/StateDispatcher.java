/*
 * Routes session state updates to whichever face fragment is present on the host activity, falling
 * back to the activity itself.
 */
package de.valvidex.core.ui.views;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.main.FaceInstructionFragment;
import de.valvidex.core.ui.main.ManualSelfieFragment;
import de.valvidex.core.util.CustomerConfig;

public final class StateDispatcher {
    public BaseActivity host;

    public StateDispatcher(BaseActivity host) {
        this.host = host;
    }

    /**
     * Without a face instruction fragment nothing happens. An unchanged state is shown again with
     * 0 as the second argument; a new state gets the configured read timeout.
     */
    public final void dispatchStateChange(SessionState from, SessionState to) {
        FaceInstructionFragment fragment = FaceInstructionFragment.get(host);

        if (fragment == null) {
            return;
        }

        if (from == to) {
            fragment.showInstruction(from, 0);
        } else {
            fragment.showInstruction(to, CustomerConfig.getInstance().getReadTimeout());
        }
    }

    public final void dispatchState(
            SessionState state,
            String message,
            boolean success,
            boolean cancellable
    ) {
        // cancellable picks the target: the manual selfie fragment when true, the face instruction
        // fragment otherwise; message and success reach only the latter.
        if (cancellable) {
            ManualSelfieFragment fragment = ManualSelfieFragment.find(host);
            if (fragment != null) {
                fragment.finishWithState(state);
                return;
            }
        } else {
            FaceInstructionFragment fragment = FaceInstructionFragment.get(host);
            if (fragment != null) {
                fragment.showSuccess(state, message, success);
                return;
            }
        }

        // No matching fragment is shown: let the activity handle the state
        IDnowActivity activity = (IDnowActivity) host;
        activity.handleStateChange(state);
    }
}
