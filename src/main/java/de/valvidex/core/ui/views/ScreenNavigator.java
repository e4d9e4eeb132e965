/*
 * Forwards UI commands to the document capture fragment on the activity, and each does nothing
 * unless that fragment exists and is visible. setCaptureMode depends on the customer config: with
 * intro skipping on, it connects the activity's web socket while the intro fragment is visible;
 * otherwise it toggles the capture screen's title layout.
 */
package de.valvidex.core.ui.views;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.IntroFragment;
import de.valvidex.core.util.CustomerConfig;

public final class ScreenNavigator {
    public IDnowActivity activity;
    public Corners corners;
    public double normalizedTop;
    public double normalizedBottom;
    public double normalizedLeft;
    public double normalizedRight;
    public int frameTop;
    public int frameBottom;
    public int frameLeft;
    public int frameRight;

    public ScreenNavigator(IDnowActivity activity) {
        this.activity = activity;
    }

    public final void setOverlayEnabled(boolean enabled) {
        DocumentCaptureFragment documentFrag = DocumentCaptureFragment.find(activity);
        if (documentFrag != null && documentFrag.isVisible()) {
            documentFrag.setCardBorderVisible(enabled);
        }
    }

    public final void setProgressVisible(boolean visible) {
        DocumentCaptureFragment documentFrag = DocumentCaptureFragment.find(activity);
        if (documentFrag != null && documentFrag.isVisible()) {
            documentFrag.setSecurityPhase(visible);
        }
    }

    public final void updateState(SessionState state) {
        DocumentCaptureFragment documentFrag = DocumentCaptureFragment.find(activity);
        if (documentFrag != null && documentFrag.isVisible()) {
            // The retry view is shown for the state first, then loading is hidden and the card
            // border is shown again.
            documentFrag.showRetry(state);
            documentFrag.setLoadingVisible(false);
            documentFrag.setCardBorderVisible(true);
        }
    }

    public final void setHintVisible(boolean visible) {
        DocumentCaptureFragment documentFrag = DocumentCaptureFragment.find(activity);
        if (documentFrag != null && documentFrag.isVisible()) {
            documentFrag.setFlashLightActive(visible);
        }
    }

    /**
     * init is used only when intro skipping is off.
     */
    public final void setCaptureMode(boolean init) {
        if (CustomerConfig.getInstance().isSkipIntro()) {
            // The web socket connects only while the intro fragment is visible; otherwise the call
            // does nothing.
            IntroFragment introFrag = (IntroFragment) de.valvidex.core.ui.FragmentNavigator.findFragment(activity, IntroFragment.class);
            if (introFrag != null && introFrag.isVisible()) {
                activity.connectWebSocket();
            }
        } else {
            DocumentCaptureFragment documentFrag = DocumentCaptureFragment.find(activity);
            if (documentFrag != null && documentFrag.isVisible()) {
                documentFrag.setTitleLayoutVisible(init);
            }
        }
    }
}
