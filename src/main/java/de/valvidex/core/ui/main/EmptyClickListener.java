/*
 * Click handler that does nothing; the result screen puts it on its root layout so taps there have
 * no effect.
 */
package de.valvidex.core.ui.main;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    final OcrResultFragment resultFragment;

    EmptyClickListener(OcrResultFragment ocrResultFragment) {
        resultFragment = ocrResultFragment;
    }

    @Override 
    public final void onClick(View view) {
    }
}
