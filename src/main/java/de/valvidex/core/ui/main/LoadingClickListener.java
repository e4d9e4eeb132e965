/*
 * Click handler that does nothing; the result screen puts it on the loading overlay so taps on it
 * have no effect while loading.
 */
package de.valvidex.core.ui.main;

import android.view.View;

final class LoadingClickListener implements View.OnClickListener {
    final OcrResultFragment resultFragment;

    LoadingClickListener(OcrResultFragment ocrResultFragment) {
        resultFragment = ocrResultFragment;
    }

    @Override 
    public final void onClick(View view) {
    }
}
