/*
 * Click handler for the selection screen's close button. It asks the hosting activity to show its
 * cancel dialog, and does nothing when the host is not an IDnowActivity.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;

final class CloseClickListener implements View.OnClickListener {
    final IdSelectionFragment fragment;

    CloseClickListener(IdSelectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof IDnowActivity) {
            ((IDnowActivity) activity).showCancelDialog();
        }
    }
}
