/*
 * Handles taps on the search/edit icon. On the document-type page (index 1) it moves the pager
 * back to the country list, and on page 0 it does nothing.
 */
package de.valvidex.core.ui.main;

import android.view.View;

final class ContinueClickListener implements View.OnClickListener {
    final IdSelectionFragment fragment;

    ContinueClickListener(IdSelectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        if (fragment.viewPager.getCurrentItem() == 1) {
            fragment.viewPager.setCurrentItem(0);
        }
    }
}
