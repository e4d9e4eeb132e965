/*
 * One-shot layout callback that sets the starting state of the result buttons from whether the
 * whole list already fits on screen.
 */
package de.valvidex.core.ui.main;

import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final OcrResultFragment resultFragment;

    LayoutListener(OcrResultFragment ocrResultFragment) {
        resultFragment = ocrResultFragment;
    }

    @Override 
    public final void onGlobalLayout() {
        // Removes itself first, so only the first layout pass is handled.
        resultFragment.resultList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        OcrResultFragment ocrResultFragment = resultFragment;
        if (ocrResultFragment.getActivity() != null) {
            // A positive direction asks whether the list can scroll down. If it can't, the last
            // row is visible and the buttons are enabled; if it can, they are disabled until
            // ResultsScrollListener sees the end.
            ocrResultFragment.getActivity().runOnUiThread(new EnableButtonsTask(ocrResultFragment, !ocrResultFragment.resultList.canScrollVertically(130)));
        }
    }
}
