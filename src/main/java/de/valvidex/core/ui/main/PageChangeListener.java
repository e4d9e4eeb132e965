/*
 * Keeps the selection screen's header controls in step with the two-page pager, where page 0 is
 * the country search and page 1 is the document type for the chosen country.
 */
package de.valvidex.core.ui.main;

import androidx.viewpager.widget.ViewPager;

import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final IdSelectionFragment fragment;

    PageChangeListener(IdSelectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public final void onPageSelected(int position) {
        // Back on the country page, search is re-enabled and cleared, and countryCode is reset to
        // empty so that the next pick goes through onCountrySelected's non-empty check.
        if (position == 0) {
            fragment.searchIcon.setAnimation(R.raw.idnow_static_ic_icons_search);
            fragment.searchText.setEnabled(true);
            fragment.searchText.setText("");
            fragment.titleText.setText(LocalizedStrings.getLocalizedString("idnow.platform.classification.idselection.select.issuing.country"));
            fragment.countryCode = "";
        } else {
            // On the type page, the search field shows the chosen country name read-only. The icon
            // becomes an edit icon, which ContinueClickListener uses to go back.
            fragment.searchIcon.setAnimation(R.raw.idnow_static_ic_edit);
            fragment.searchText.setEnabled(false);
            fragment.searchText.setText(fragment.countryName);
            fragment.titleText.setText(LocalizedStrings.getLocalizedString("idnow.platform.classification.idselection.issuing.country"));
        }
    }

    public final void onPageScrollStateChanged(int state) {
    }
}
