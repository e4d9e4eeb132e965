/*
 * Shows a list of address fields as RecyclerView rows and keeps one row highlighted as the current
 * selection. Each AdditionalInput becomes either a tap-only row (view type 1, a dropdown with
 * options) that asks the listener to offer choices, or an editable row (type 0) whose trimmed text
 * is written back into the shared items list and reported through onItemsChanged. Taps, touches
 * and the keyboard's Next action all move the selection the same way: set selectedPosition, redraw
 * the previously selected row, redraw the new one, then remember it as previousPosition. Both
 * items and listener must be assigned before the list is shown or touched.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.AdditionalInput;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "AddressAdapter";
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Index of the highlighted row, or -1 when none; onBindViewHolder compares each bound position
     * against it to choose the PRIMARY styling.
     */
    private int selectedPosition = -1;
    /**
     * The row highlighted before the latest change, kept so it can be redrawn in its plain colors;
     * -1 means there is nothing to clear.
     */
    private int previousPosition = -1;
    /**
     * Read on every bind and edited in place by the text watcher, so the caller sees typed values
     * in the same AdditionalInput objects it handed in.
     */
    public List<AdditionalInput> items;

    /**
     * Callback for the owner: onItemSelected fires when a dropdown row is tapped, and
     * onItemsChanged fires after every text edit with the whole list.
     */
    public interface AddressListener {
        void onItemSelected(int position, String title);

        void onItemsChanged(List<AdditionalInput> list);
    }

    /**
     * Holder for dropdown rows, which show the chosen value as plain text and are never edited
     * directly.
     */
    final class AddressItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView fieldView;
        View baseLine;

        AddressItemHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.address_item_title);
            this.fieldView = view.findViewById(R.id.address_item_field);
            this.baseLine = view.findViewById(R.id.address_item_base_line);
            // These colors are only starting values; onBindViewHolder sets the title color again
            // on every bind according to the selection.
            this.titleView.setTextColor(AddressAdapter.this.context.getResources().getColor(R.color.idnow_ocr_result_color_title));
            this.fieldView.setTextColor(AddressAdapter.this.context.getResources().getColor(R.color.idnow_color_text));
            // Example: row 0 is selected and row 3 is tapped, so selectedPosition becomes 3, row 0
            // is redrawn unhighlighted, the keyboard is hidden, the listener gets position 3 with
            // the row's title, and row 3 is redrawn highlighted before previousPosition becomes 3.
            view.setOnClickListener(clickedView -> {
                AddressAdapter.this.selectedPosition = getAdapterPosition();
                refreshItem(AddressAdapter.this, AddressAdapter.this.previousPosition);
                IDnowCommonUtils.hideSoftKeyboard(AddressAdapter.this.context, view);
                AddressAdapter.this.listener.onItemSelected(AddressAdapter.this.selectedPosition, titleView.getText().toString());
                AddressAdapter.this.notifyItemChanged(AddressAdapter.this.selectedPosition);
                AddressAdapter.this.previousPosition = AddressAdapter.this.selectedPosition;
            });
            IDnowCommonUtils.applyTypeface(AddressAdapter.this.context, this.titleView, "regular");
            IDnowCommonUtils.applyTypeface(AddressAdapter.this.context, this.fieldView, "regular");
        }
    }

    /**
     * Holder for free-text rows; its EditText feeds every change back into items.
     */
    final class AddressInputHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        EditText inputView;
        View baseLine;

        AddressInputHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.address_item_title);
            this.inputView = view.findViewById(R.id.address_item_input);
            this.baseLine = view.findViewById(R.id.address_item_base_line);
            IDnowCommonUtils.applyTypeface(AddressAdapter.this.context, this.inputView, "regular");
            this.titleView.setTextColor(AddressAdapter.this.context.getResources().getColor(R.color.idnow_ocr_result_color_title));
            this.inputView.setTextColor(AddressAdapter.this.context.getResources().getColor(R.color.idnow_user_input_text_color));
            this.inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public final void afterTextChanged(Editable editable) {
                }

                @Override
                public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // The text is trimmed before storing, so "  Main St " is kept as "Main St" in
                    // both value and text.
                    String trim = AddressInputHolder.this.inputView.getText().toString().trim();
                    int adapterPosition = AddressInputHolder.this.getAdapterPosition();
                    // getAdapterPosition returns -1 while the holder is not tied to a row, and
                    // indexing items with it would throw. The setText call made during binding can
                    // also run this watcher, storing the trimmed text and notifying the listener.
                    if (adapterPosition != -1) {
                        ((AdditionalInput) AddressAdapter.this.items.get(adapterPosition)).value = trim;
                        ((AdditionalInput) AddressAdapter.this.items.get(adapterPosition)).text = trim;
                        AddressAdapter.this.listener.onItemsChanged(AddressAdapter.this.items);
                    }
                }
            });
            // Returning false leaves the touch to the EditText itself, so normal cursor placement
            // still happens after the selection has moved here.
            this.inputView.setOnTouchListener((touchedView, event) -> {
                // 1 = MotionEvent.ACTION_UP
                if (1 == event.getAction()) {
                    inputView.requestFocus();
                    IDnowCommonUtils.showSoftKeyboard(AddressAdapter.this.context, inputView);
                    AddressAdapter.this.selectedPosition = getAdapterPosition();
                    refreshItem(AddressAdapter.this, AddressAdapter.this.previousPosition);
                    AddressAdapter.this.notifyItemChanged(AddressAdapter.this.selectedPosition);
                    AddressAdapter.this.previousPosition = AddressAdapter.this.selectedPosition;
                }
                return false;
            });
            // The selection moves one row down, which onBindViewHolder turns into focus and an
            // open keyboard on that row; returning false lets the default Next handling run as
            // well.
            this.inputView.setOnEditorActionListener((editorView, actionId, event) -> {
                // 5 = EditorInfo.IME_ACTION_NEXT: move the selection to the following row
                if (actionId == 5) {
                    AddressAdapter.this.selectedPosition = getAdapterPosition() + 1;
                    refreshItem(AddressAdapter.this, AddressAdapter.this.previousPosition);
                    AddressAdapter.this.notifyItemChanged(AddressAdapter.this.selectedPosition);
                    AddressAdapter.this.previousPosition = AddressAdapter.this.selectedPosition;
                }
                return false;
            });
            // A tap anywhere on the row, not only on the field, focuses the field and selects the
            // row.
            view.setOnClickListener(clickedView -> {
                inputView.requestFocus();
                IDnowCommonUtils.showSoftKeyboard(AddressAdapter.this.context, inputView);
                AddressAdapter.this.selectedPosition = getAdapterPosition();
                refreshItem(AddressAdapter.this, AddressAdapter.this.previousPosition);
                AddressAdapter.this.notifyItemChanged(AddressAdapter.this.selectedPosition);
                AddressAdapter.this.previousPosition = AddressAdapter.this.selectedPosition;
            });
            IDnowCommonUtils.applyTypeface(AddressAdapter.this.context, this.titleView, "regular");
        }
    }

    public AddressAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (i == 1) {
            view = this.inflater.inflate(R.layout.idnow_address_item_layout, viewGroup, false);
            return new AddressItemHolder(view);
        }
        view = this.inflater.inflate(R.layout.idnow_address_item_input_layout, viewGroup, false);
        return new AddressInputHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AdditionalInput additionalInput = this.items.get(i);
        if (viewHolder instanceof AddressInputHolder) {
            AddressInputHolder addressInputHolder = (AddressInputHolder) viewHolder;
            addressInputHolder.titleView.setText(LocalizedStrings.getLocalizedString(additionalInput.field.getFieldLabel()));
            addressInputHolder.inputView.setText(additionalInput.value);
            addressInputHolder.inputView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
            IDnowCommonUtils.applyTypeface(addressInputHolder.titleView.getContext(), addressInputHolder.titleView, "regular");
            IDnowCommonUtils.applyTypeface(addressInputHolder.inputView.getContext(), addressInputHolder.inputView, "regular");
            // The selected editable row takes focus, puts the cursor after the last character and
            // opens the keyboard, which is how Next and taps carry input from row to row.
            if (this.selectedPosition == i) {
                addressInputHolder.titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
                addressInputHolder.baseLine.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
                addressInputHolder.inputView.requestFocus();
                addressInputHolder.inputView.setSelection(addressInputHolder.inputView.getText().length());
                IDnowCommonUtils.showSoftKeyboard(this.context, addressInputHolder.inputView);
            } else {
                addressInputHolder.titleView.setTextColor(this.context.getResources().getColor(R.color.idnow_ocr_result_color_title));
                addressInputHolder.baseLine.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2));
            }
            // 6 = IME_ACTION_DONE on the last text row, 5 = IME_ACTION_NEXT otherwise
            if (i == getItemCount() - 1 || getItemViewType(i + 1) == 1) {
                addressInputHolder.inputView.setImeOptions(6);
            } else {
                addressInputHolder.inputView.setImeOptions(5);
            }
        } else if (viewHolder instanceof AddressItemHolder) {
            AddressItemHolder addressItemHolder = (AddressItemHolder) viewHolder;
            addressItemHolder.titleView.setText(LocalizedStrings.getLocalizedString(additionalInput.field.getFieldLabel()));
            addressItemHolder.fieldView.setText(additionalInput.value);
            addressItemHolder.fieldView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
            IDnowCommonUtils.applyTypeface(addressItemHolder.titleView.getContext(), addressItemHolder.titleView, "regular");
            IDnowCommonUtils.applyTypeface(addressItemHolder.fieldView.getContext(), addressItemHolder.fieldView, "regular");
            // Dropdown rows only change colors when selected; they never request focus or the
            // keyboard.
            if (this.selectedPosition == i) {
                addressItemHolder.titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
                addressItemHolder.baseLine.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
                return;
            }
            addressItemHolder.titleView.setTextColor(this.context.getResources().getColor(R.color.idnow_ocr_result_color_title));
            addressItemHolder.baseLine.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2));
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(this.items);
    }

    @Override
    public int getItemViewType(int i) {
        // A field becomes a dropdown row only when it is marked as a dropdown and also has at
        // least one option; a dropdown field with no options falls back to an editable row.
        if (!CollectionUtils.isEmpty(this.items) && this.items.get(i).field.isDropdown() && !CollectionUtils.isEmpty(this.items.get(i).field.getOptions())) {
            return 1;
        }
        return 0;
    }

    // Redraws the given row unless it is RecyclerView.NO_POSITION
    private static void refreshItem(AddressAdapter adapter, int position) {
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Must be set before the first click or text change, since every handler here calls it without
     * a null check.
     */
    public AddressListener listener;
}
