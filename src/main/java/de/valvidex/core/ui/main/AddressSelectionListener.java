/*
 * Connects AddressAdapter events to UserInputFragment: a tapped dropdown row becomes a sorted
 * option list passed to the fragment's listener, and each text edit rechecks whether continue may
 * be enabled. It reads fragment.items, the same list the adapter holds, so positions match.
 */
package de.valvidex.core.ui.main;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.core.data.AdditionalInput;
import de.valvidex.core.data.DataOption;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AddressSelectionListener implements AddressAdapter.AddressListener {
    final UserInputFragment fragment;

    AddressSelectionListener(UserInputFragment userInputFragment) {
        this.fragment = userInputFragment;
    }

    @Override
    public final void onItemSelected(int position, String title) {
        // Labels are localized before sorting, so the order follows what the user reads; "berlin"
        // and "Aachen" sort to Aachen, berlin.
        List<DataOption> arrayList = new ArrayList<>();
        for (UserInputField.Option option : ((AdditionalInput) this.fragment.items.get(position)).field.getOptions()) {
            arrayList.add(new DataOption(LocalizedStrings.getLocalizedString(option.getLabel()), option.getValue()));
        }
        Collections.sort(arrayList, (first, second) -> first.label.compareToIgnoreCase(second.label));
        this.fragment.listener.onOptionSelected(position, title, arrayList);
    }

    @Override
    public final void onItemsChanged(List<AdditionalInput> list) {
        IDnowCommonUtils.showSoftKeyboard(this.fragment.getContext(), this.fragment.listView);
        // The button ends enabled only when every value is non-empty; the first empty one disables
        // it and stops the scan. An empty list leaves the button unchanged.
        for (AdditionalInput additionalInput : list) {
            if (CollectionUtils.isEmpty(additionalInput.value)) {
                this.fragment.continueButton.setEnabled(false);
                return;
            }
            this.fragment.continueButton.setEnabled(true);
        }
    }
}
