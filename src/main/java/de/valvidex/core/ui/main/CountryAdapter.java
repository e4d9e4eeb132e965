/*
 * Lists selectable options (names with a marker image) and narrows them by a typed prefix.
 * allItems holds the full list and displayedItems what the RecyclerView shows; getFilter swaps
 * displayedItems and remaps the selected row, and onBindViewHolder styles rows from
 * selectedPosition. A tap highlights the row at once and reports the chosen DataOption to
 * CountrySelectListener 300 ms later.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.DataOption;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.List;

public final class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full option list; filtering never changes it, and an empty query hands this same list
     * instance back as displayedItems.
     */
    List<DataOption> allItems = new ArrayList();
    CountrySelectListener listener;
    List<DataOption> displayedItems = new ArrayList();
    private Context context;
    private LayoutInflater inflater;
    /**
     * An index into displayedItems, not allItems; it is moved to the same item's new index
     * whenever the filter changes.
     */
    private int selectedPosition = -1;

    final class CountryHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView flagView;

        CountryHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.country_item);
            this.flagView = view.findViewById(R.id.idnow_country_flag);
            IDnowCommonUtils.applyTypeface(CountryAdapter.this.context, this.nameView, "regular");
        }
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected final FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();
                List filtered;
                if (query.isEmpty()) {
                    filtered = CountryAdapter.this.allItems;
                } else {
                    List arrayList = new ArrayList();
                    for (DataOption dataOption : CountryAdapter.this.allItems) {
                        if (dataOption.label.toLowerCase().startsWith(query.toLowerCase())) {
                            arrayList.add(dataOption);
                        }
                    }
                    filtered = arrayList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The selected option is read from the old displayedItems before it is replaced.
                // Example: "Germany" at index 4 of the full list, filter "ge" leaves [Georgia,
                // Germany], so selectedPosition becomes 1; an option that was filtered out gives
                // -1.
                int oldPosition = CountryAdapter.this.selectedPosition;
                DataOption selected = oldPosition >= 0 && oldPosition < CountryAdapter.this.displayedItems.size()
                        ? CountryAdapter.this.displayedItems.get(oldPosition) : null;
                CountryAdapter.this.displayedItems = (ArrayList) filterResults.values;
                CountryAdapter.this.selectedPosition = selected == null ? -1 : CountryAdapter.this.displayedItems.indexOf(selected);
                CountryAdapter.this.notifyDataSetChanged();
            }
        };
    }

    public CountryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CountryHolder(this.inflater.inflate(R.layout.idnow_country_item_layout, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CountryHolder countryHolder = (CountryHolder) viewHolder;
        TextView textView = countryHolder.nameView;
        ImageView imageView = countryHolder.flagView;
        textView.setText(this.displayedItems.get(i).label);
        // The selected row is bold in PRIMARY with the image visible; other rows use INVISIBLE
        // rather than GONE, so the image still takes its space and labels stay aligned.
        if (this.selectedPosition == i) {
            textView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
            IDnowCommonUtils.applyTypeface(this.context, textView, "bold");
            imageView.setVisibility(0);
        } else {
            textView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
            IDnowCommonUtils.applyTypeface(this.context, textView, "regular");
            imageView.setVisibility(4);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            // Position captured when the row is bound
            int position = viewHolder.getAdapterPosition();

            @Override
            public final void onClick(View view) {
                // notifyDataSetChanged redraws every row, which clears the old highlight wherever
                // it was, since no previous position is tracked here.
                CountryAdapter.this.selectedPosition = position;
                final DataOption chosen = CountryAdapter.this.displayedItems.get(position);
                CountryAdapter.this.notifyDataSetChanged();
                // Let the selection highlight show before reporting the choice
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The listener is looked up when the delay ends, not at tap time, so a
                    // listener set or cleared during those 300 ms decides what happens.
                    if (CountryAdapter.this.listener != null) {
                        CountrySelectListener selectListener = CountryAdapter.this.listener;
                        // The option is taken at tap time, so each delayed call reports its own
                        // choice.
                        selectListener.onCountrySelected(chosen);
                    }
                }, 300L);
            }
        });
    }

    @Override
    public final int getItemCount() {
        // The row count follows the filtered list, not allItems.
        return CollectionUtils.size(this.displayedItems);
    }

    public interface CountrySelectListener {
        void onCountrySelected(DataOption option);
    }
}
