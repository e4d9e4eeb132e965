/*
 * Shows a filterable RecyclerView list of country names, each row with a flag looked up through
 * the country code in documentOptions, and highlights the row last tapped. getFilter narrows
 * allCountries by a case-insensitive prefix into displayedCountries, which getItemCount, binding
 * and clicks all read. A tap stores its position in selectedPosition, rebinds every row so only
 * that one is highlighted, then writes displayedCountries into countryStore.documentNames and
 * passes the tapped name to the listener. Without a listener a tap still moves the highlight but
 * reports nothing.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.core.data.Country;
import de.valvidex.core.data.DocumentRequest;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.Map;

public final class CountryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    /**
     * allCountries is the source the filter searches; displayedCountries is what the rows show and
     * what getItemCount counts.
     */
    ArrayList<String> allCountries = new ArrayList<>();
    ArrayList<String> displayedCountries = new ArrayList<>();
    OnCountrySelectedListener selectionListener;
    private LayoutInflater layoutInflater;
    private Map<String, DocumentOption> documentOptions;
    private DocumentRequest countryStore;
    /**
     * -1 matches no adapter position, so no row is highlighted until the first tap.
     */
    int selectedPosition = -1;
    /**
     * Both fields are overwritten on every bind, so they hold the row bound last, not the row
     * tapped.
     */
    private String selectedCountry;
    private String selectedCountryCode;

    public CountryAdapter2(Context context, DocumentRequest countryStore, Map<String, DocumentOption> documentOptions) {
        layoutInflater = LayoutInflater.from(context);
        this.countryStore = countryStore;
        this.documentOptions = documentOptions;
        this.context = context;
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.idnow_country_item_layout, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, final int p) {
        ConstraintLayout root;
        TextView nameView;
        ImageView flagView;


        if (p < this.getItemCount()) {
            CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
            nameView = countryViewHolder.nameView;
            flagView = countryViewHolder.flagView;
            root = countryViewHolder.root;
            selectedCountry = displayedCountries.get(p);
            nameView.setText(selectedCountry);
            // Every displayed name needs an entry in documentOptions, because getCountryCode is
            // called on the result directly.
            DocumentOption documentOption = documentOptions.get(selectedCountry);
            selectedCountryCode = documentOption.getCountryCode();
            // Only the text after the last dot goes to the flag lookup: "abc.XY" gives "XY"; with
            // no dot, lastIndexOf returns -1, so +1 starts at 0 and the whole code is used.
            flagView.setImageResource(Country.getFlagResource(selectedCountryCode.substring(selectedCountryCode.lastIndexOf(".") + 1)));


            // Holders are recycled, so the else branch must reset text colour, typeface and
            // background that an earlier highlighted bind may have left behind.
            if (selectedPosition == p) {
                IDnowCommonUtils.applyTypeface(context, nameView, "bold");
                root.setBackgroundColor(context.getResources().getColor(R.color.idnow_country_item_highlight));
            } else {
                nameView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
                IDnowCommonUtils.applyTypeface(context, nameView, "regular");
                root.setBackgroundColor(context.getResources().getColor(R.color.idnow_seach_field_bg));
            }
        }

        // Replaces the empty listener set in the holder constructor; it is set again on every
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // Position captured at bind time; reset to 0 once it falls outside the list
            int position = holder.getAdapterPosition();

            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // Rebinds all rows so the previous highlight is cleared and the new one drawn.
                CountryAdapter2.this.notifyDataSetChanged();
                if (selectionListener != null) {
                    countryStore.documentNames = displayedCountries;
                    // The position was captured at bind time; after filtering shrinks the list it
                    // can point past the end, and then the first displayed name is reported
                    // instead.
                    if (position >= getItemCount()) {
                        position = 0;
                    }
                    selectionListener.onCountrySelected(displayedCountries.get(position));
                }
            }


        });

    }


    @Override
    public int getItemCount() {
        return CollectionUtils.size(displayedCountries);
    }

    public interface OnCountrySelectedListener {

        void onCountrySelected(String country);

    }

    /**
     * Caches the row's child views once per inflated row so binding avoids repeated findViewById
     * calls.
     */
    final class CountryViewHolder extends RecyclerView.ViewHolder {


        TextView nameView;
        ImageView flagView;
        ConstraintLayout root;
        View divider;

        CountryViewHolder(View itemView) {
            super(itemView);
            // pull the item name view
            nameView = itemView.findViewById(R.id.country_item);
            flagView = itemView.findViewById(R.id.idnow_country_flag);
            divider = itemView.findViewById(R.id.divider);
            root = itemView.findViewById(R.id.country_item_root);
            // Placeholder listener; onBindViewHolder installs the real one on the same itemView.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android runs performFiltering on a worker thread and publishResults on the UI
                // thread.
                String charString = charSequence.toString();
                ArrayList<String> result;
                if (charString.isEmpty()) {
                    // An empty query hands back the allCountries list object itself rather than a
                    // copy.
                    result = allCountries;
                } else {
                    ArrayList<String> filteredList = new ArrayList<>();
                    for (String title : allCountries) {
                        // Prefix match ignoring case: "ger" keeps "Germany" but drops "Algeria".
                        if (title.toLowerCase().startsWith(charString.toLowerCase())) {
                            filteredList.add(title);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // selectedPosition is not reset here, so the highlight stays on the same index
                // even if a different name now sits there.
                displayedCountries = (ArrayList<String>) filterResults.values;

                // refresh the list with filtered data
                notifyDataSetChanged();
            }
        };
    }
}
