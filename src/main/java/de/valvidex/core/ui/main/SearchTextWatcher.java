/*
 * Filters the country list as the user types in the search field, acting only while the pager
 * shows the country page.
 */
package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final IdSelectionFragment fragment;

    SearchTextWatcher(IdSelectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable s) {
        if (fragment.viewPager.getCurrentItem() == 0) {
            CountryListFragment listFragment = fragment.adapter.countryListFragment;
            // The country adapter may not exist yet, in which case typing is ignored.
            if (listFragment.adapter != null) {
                // Any highlighted country is cleared first (-1 means none). Filtering changes the
                // rows, so the old index would otherwise point at a different entry.
                if (listFragment.adapter.selectedPosition != -1) {
                    CountryAdapter2 adapter2 = listFragment.adapter;
                    adapter2.selectedPosition = -1;
                    adapter2.notifyDataSetChanged();
                }
                listFragment.adapter.getFilter().filter(s);
            }
        }
    }
}
