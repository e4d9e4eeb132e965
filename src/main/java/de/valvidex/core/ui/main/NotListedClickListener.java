/*
 * Cancels the identification with a fixed document-not-accepted reason when the not-listed button
 * is tapped. The host activity must be an IDnowActivity, or the cast throws.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.IDnowActivity;

final class NotListedClickListener implements View.OnClickListener {
    final IdSelectionFragment fragment;

    NotListedClickListener(IdSelectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        ((IDnowActivity) fragment.requireActivity()).cancelIdentification("USER_CANCELLATION_DOCUMENT_NOT_ACCEPTED");
    }
}
