/*
 * Adapts the shared country list to a spinner that shows only a flag when closed and flag plus
 * name in the drop-down, with an extra placeholder row in front. getCount adds one, and both view
 * methods treat position 0 as the placeholder and map any other position p to flags[p - 1], so
 * position 3 shows flags[2].
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.valvidex.core.data.Country;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.R;

public final class FlagSpinnerAdapter extends ArrayAdapter<Country> {

    /**
     * Static, so every adapter instance and any outside caller share the same array from
     * Country.getAll().
     */
    public static Country[] flags = Country.getAll();

    private LayoutInflater inflater;

    public FlagSpinnerAdapter(Context context) {
        // The array passed to super is what super.getCount counts; getCount then adds the
        // placeholder row.
        super(context, de.valvidex.render.R.layout.idnow_flag_spinner_item, flags);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return createPlaceholderView(true);
        } else {
            int index = position - 1;
            // A recycled zero-height placeholder TextView has no flag or name children, so a fresh
            // row is inflated instead of reusing it.
            if (convertView == null || convertView instanceof TextView) {
                convertView = inflater.inflate(de.valvidex.render.R.layout.idnow_flag_spinner_dropdown_item, null);
            }
            ((ImageView) convertView.findViewById(de.valvidex.render.R.id.flag))
                    .setImageResource(flags[index].flagResId);
            TextView nameView = convertView.findViewById(de.valvidex.render.R.id.name);
            nameView.setText(flags[index].name);
            IDnowCommonUtils.applyTypeface(getContext(), nameView, "regular");
            return convertView;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return createPlaceholderView(false);
        } else {
            int index = position - 1;
            if (convertView == null || convertView instanceof TextView) {
                convertView = inflater.inflate(de.valvidex.render.R.layout.idnow_flag_spinner_item, null);
            }
            ((ImageView) convertView.findViewById(de.valvidex.render.R.id.flag))
                    .setImageResource(flags[index].flagResId);
            return convertView;
        }
    }

    // Position 0 is a placeholder entry, so the real items are shifted by one.
    @Override
    public final int getCount() {
        return super.getCount() + 1;
    }

    /**
     * In the drop-down the placeholder is a bare TextView of height 0, which keeps it out of sight
     * in the list; the closed spinner instead gets an inflated item layout with no flag set.
     */
    private View createPlaceholderView(boolean dropDown) {
        if (dropDown) {
            TextView v = new TextView(getContext());
            v.setHeight(0);
            return v;
        }
        return inflater.inflate(de.valvidex.render.R.layout.idnow_flag_spinner_item, null);
    }
}
