/*
 * Scroll callback that enables the result buttons once the list can no longer scroll down, by
 * posting an EnableButtonsTask to the UI thread. It only ever enables them; disabling comes from
 * LayoutListener or connectivity.
 */
package de.valvidex.core.ui.main;

import androidx.recyclerview.widget.RecyclerView;

final class ResultsScrollListener extends RecyclerView.OnScrollListener {
    final OcrResultFragment resultFragment;

    ResultsScrollListener(OcrResultFragment ocrResultFragment) {
        resultFragment = ocrResultFragment;
    }

    @Override 
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        // enables the buttons once the list can no longer scroll down
        if (!recyclerView.canScrollVertically(130)) {
            OcrResultFragment ocrResultFragment = resultFragment;
            // Skips the work when the fragment has no activity, since there is nothing to post to.
            if (ocrResultFragment.getActivity() != null) {
                ocrResultFragment.getActivity().runOnUiThread(new EnableButtonsTask(ocrResultFragment, true));
            }
        }
    }
}
