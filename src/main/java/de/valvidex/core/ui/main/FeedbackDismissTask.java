/*
 * Runs once the feedback display time has passed and resumes tracking on the hosting
 * IDnowActivity, but only while UserFeedbackFragment.isShown still says the overlay is up; it does
 * not remove the fragment itself.
 */
package de.valvidex.core.ui.main;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;

final class FeedbackDismissTask implements Runnable {
    final UserFeedbackFragment fragment;

    FeedbackDismissTask(UserFeedbackFragment userFeedbackFragment) {
        this.fragment = userFeedbackFragment;
    }

    @Override
    public final void run() {
        FragmentActivity activity = this.fragment.getActivity();
        if ((activity instanceof IDnowActivity) && UserFeedbackFragment.isShown) {
            ((IDnowActivity) activity).resumeTracking();
        }
    }
}
