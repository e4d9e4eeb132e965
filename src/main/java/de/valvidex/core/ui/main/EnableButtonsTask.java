/*
 * Runnable posted to the UI thread that sets the result fragment's cancel and proceed buttons to
 * one enabled state.
 */
package de.valvidex.core.ui.main;

final class EnableButtonsTask implements Runnable {
    final OcrResultFragment fragment;
    final boolean enabled;

    EnableButtonsTask(OcrResultFragment ocrResultFragment, boolean z) {
        fragment = ocrResultFragment;
        enabled = z;
    }

    @Override 
    public final void run() {
        // The fragment nulls both buttons in onDestroyView, so a task that runs after the view is
        // gone skips them.
        if (fragment.cancelButton != null) {
            fragment.cancelButton.setEnabled(enabled);
        }
        if (fragment.proceedButton != null) {
            fragment.proceedButton.setEnabled(enabled);
        }
    }
}
