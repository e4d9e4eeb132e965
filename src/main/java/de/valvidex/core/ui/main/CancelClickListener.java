/*
 * Handles taps on the result screen's close animation by logging a cancel event and asking the
 * host activity to show its cancel dialog.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.InsightsTracker;

final class CancelClickListener implements View.OnClickListener {
    final OcrResultFragment resultFragment;

    CancelClickListener(OcrResultFragment ocrResultFragment) {
        resultFragment = ocrResultFragment;
    }

    @Override 
    public final void onClick(View view) {
        // The activity is set in onActivityCreated; before that, or with another host type, the
        // check fails and the tap is ignored.
        if (resultFragment.activity instanceof IDnowActivity) {
            InsightsTracker.recordEvent("OCR_Result_Cancel button");
            ((IDnowActivity) resultFragment.activity).showCancelDialog();
        }
    }
}
