/*
 * Shows a searchable, full-screen list of DataOption entries and reports the one the user picks.
 * show packs a position, a title and the list into the argument bundle, and onCreateView builds
 * the RecyclerView with a CountryAdapter and a search field. onActivityCreated then loads those
 * arguments into the adapter. When the adapter reports a selection, onCountrySelected sends a new
 * DataOption carrying the stored position to the public listener and pops this fragment off the
 * back stack. The listener must be assigned before any item is chosen, because it is called
 * without a check.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.DataOption;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.List;

public class CountryListFragment2 extends Fragment implements CountryAdapter.CountrySelectListener {
    /**
     * Callback through which the caller receives the chosen option, already tagged with the
     * position passed to show.
     */
    public interface OptionListener {
        void onOptionListClickListener(DataOption option);
    }
    public OptionListener listener;
    private TextView titleView;
    private static final String TAG = "CountryListFragment2";
    /**
     * Index read from the arguments and put into the result, so a caller that opens this list for
     * several fields can tell which field the pick belongs to.
     */
    private int position;
    CountryAdapter adapter;
    /**
     * The bundle keys used here must match the ones read in onActivityCreated, and the list must
     * be an ArrayList at runtime or the cast throws ClassCastException.
     */
    public static void show(BaseActivity activity, int position, String title, List<DataOption> list) {

        Bundle bundle = new Bundle();
        bundle.putInt("position_data", position);
        bundle.putString("title_data", title);
        bundle.putParcelableArrayList("list_country_data", (ArrayList<DataOption>) list);


        FragmentNavigator.showFragmentWithAnimations(activity, CountryListFragment2.class, bundle,
                R.anim.idnow_slide_in_right, R.anim.idnow_no_change);
    }


    public CountryListFragment2() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.idnow_fragment_list_country, container, false);
        titleView = view.findViewById(R.id.country_title);
        RecyclerView list = view.findViewById(R.id.list_country);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setItemAnimator(new DefaultItemAnimator());
        adapter = new CountryAdapter(getContext());
        // Routes the adapter's item clicks back to onCountrySelected in this fragment.
        adapter.listener = this;
        list.setAdapter(adapter);
        EditText searchText = view.findViewById(R.id.search_text);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int before, int after) {}
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int after) {}
            public void afterTextChanged(final Editable s) {
                // Each edit reruns the adapter's filter with the whole current text, not just the
                // changed part.
                adapter.getFilter().filter(s);
            }
        });
        searchText.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                        Context context = getContext();
                        // Handles both the keyboard's Done action and a hardware Enter key. It
                        // returns true to consume the event after hiding the keyboard; when the
                        // fragment is detached and has no context, it returns false and leaves the
                        // event to the default handling.
                        if (context != null && (actionId == EditorInfo.IME_ACTION_DONE
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                            IDnowCommonUtils.hideSoftKeyboard(context, exampleView);
                            return true;
                        }
                        return false;
                    }
                });

        IDnowCommonUtils.applyTypeface(getContext(), titleView, "regular");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getArguments().getString("title_data");
        position = getArguments().getInt("position_data");
        ArrayList<DataOption> data =  getArguments().getParcelableArrayList("list_country_data");
        // Both fields start as the same list, so before any search the full list is displayed.
        adapter.allItems = data;
        adapter.displayedItems = data;
        adapter.notifyDataSetChanged();
        titleView.setText(title);
    }

    @Override
    public void onCountrySelected(DataOption countryId) {
        // Copies only the picked item's label and value into a fresh DataOption whose first
        // argument is this fragment's position.
        listener.onOptionListClickListener(new DataOption(position, countryId.label, countryId.value));
        // Closes the list synchronously right after reporting, returning to the screen that opened
        // it.
        getFragmentManager().popBackStackImmediate();
    }
}
