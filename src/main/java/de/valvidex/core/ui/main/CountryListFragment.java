/*
 * Lists the countries offered for document selection in a RecyclerView and forwards the chosen
 * country code to a listener set by the owner. newInstance places the country-to-options map in a
 * static ObjectStore and puts only the returned long key in the arguments. onActivityCreated reads
 * the map back, builds the name list from its keys and gives that list to both a DocumentRequest
 * and the adapter. The RecyclerView must already exist by then, which the lifecycle order of
 * onCreateView before onActivityCreated provides.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.core.data.DocumentRequest;
import de.valvidex.core.store.ObjectStore;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Fragment to display the list of countries to pick.
 */
public final class CountryListFragment extends Fragment implements CountryAdapter2.OnCountrySelectedListener {

    CountryAdapter2 adapter;
    /**
     * The owner sets this before any selection, because onCountrySelected calls it without a null
     * check.
     */
    CountrySelectionListener listener;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ArrayList<String> countryNames;
    private Map<String, DocumentOption> documentOptions;
    private DocumentRequest countryData;

    /**
     * The store is static, so any instance can reach the map passed to newInstance through its
     * key.
     */
    private static ObjectStore objectStore = new ObjectStore();

    public static CountryListFragment newInstance(Map<String, DocumentOption> documentOptions) {
        CountryListFragment fragment = new CountryListFragment();

        Bundle args = new Bundle();
        // Only the key goes into the Bundle, so the map itself is never parcelled.
        long key = objectStore.put(documentOptions);
        args.putLong("document_option_data", key);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing entry yields null, which becomes an empty map, so the list shows no rows
        // instead of failing.
        documentOptions = (Map<String, DocumentOption>) objectStore.get(getArguments().getLong("document_option_data"));
        if (documentOptions == null) {
            documentOptions = new HashMap<>();
        }
        countryData = new DocumentRequest();
        Set<String> names = documentOptions.keySet();
        // The rows follow the iteration order of the stored map's keys.
        countryNames = new ArrayList<>(names);
        countryData.documentNames = countryNames;

        if (documentOptions != null && countryNames != null && countryNames.size() > 0)
        {
            documentOptions.get(countryNames.get(0)).getDocumentTypes();
        }

        adapter = new CountryAdapter2(getContext(), countryData, documentOptions);
        adapter.selectionListener = this;
        recyclerView.setAdapter(adapter);

        // allCountries, displayedCountries and countryData.documentNames all refer to one list
        // object, so a change to one is seen by the others.
        adapter.allCountries = adapter.displayedCountries = countryNames;
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idnow_fragment_country_list, container, false);

        recyclerView = view.findViewById(R.id.list_country);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onCountrySelected(String countryCode) {
        // pass on to our own listener
        listener.onCountryChosen(countryCode);
        // The keyboard is hidden after the selection has been passed to the listener.
        IDnowCommonUtils.hideSoftKeyboard(getContext(), recyclerView);
    }

    public interface CountrySelectionListener {

        void onCountryChosen(String countryCode);
    }
}
