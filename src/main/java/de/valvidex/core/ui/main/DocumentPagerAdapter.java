/*
 * Supplies the two pages of the ID selection pager: a country list at position 0 and a
 * document-type list at position 1. It also relays choices between those pages and the owning
 * fragment. When the country page reports a country, the adapter looks up that country's
 * DocumentOption, tells the SelectionListener (which moves the pager to page 1), groups the
 * country's document types and fills the type page's list. A chosen document type is passed
 * straight on to the listener. Both page fragments use this adapter as their listener.
 */
package de.valvidex.core.ui.main;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DocumentPagerAdapter extends FragmentStatePagerAdapter implements CountryListFragment.CountrySelectionListener, DocumentTypeFragment.DocumentTypeListener {

    /**
     * Must be set before any page reports a choice, because both callbacks call it without a null
     * check.
     */
    SelectionListener listener;
    private String selectedCountryCode;
    private List<DocumentType> documentTypes = new ArrayList<>();
    /**
     * Keyed by country name, which is the same value the country page passes to onCountryChosen.
     */
    private Map<String, DocumentOption> documentOptions;
    CountryListFragment countryListFragment;
    private DocumentTypeFragment groupFragment;

    public DocumentPagerAdapter(FragmentManager fm, Map<String, DocumentOption> documentOptions) {
        super(fm);
        this.documentOptions = documentOptions;
        countryListFragment = CountryListFragment.newInstance(documentOptions);
        groupFragment = DocumentTypeFragment.newInstance();
        // Wired here so that pages returned from getItem already report to this adapter.
        countryListFragment.listener = this;
        groupFragment.listener = this;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return countryListFragment;
        }
        return groupFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After state restoration, FragmentStatePagerAdapter can return a re-created fragment
        // instead of the instance from getItem. The fields and listener are therefore refreshed to
        // the live instance on every call.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            countryListFragment = (CountryListFragment) fragment;
            countryListFragment.listener = this;
        } else {
            groupFragment = (DocumentTypeFragment) fragment;
            groupFragment.listener = this;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public interface SelectionListener {
        void onCountrySelected(String countryCode, String countryName);

        void onDocumentTypeSelected(DocumentType selectedDocumentType);
    }

    @Override
    public void onCountryChosen(String countryName) {
        // The country code and the document types come from the same option entry, and the code is
        // reported to the listener before the type list is built.
        selectedCountryCode = documentOptions.get(countryName).getCountryCode();
        documentTypes = documentOptions.get(countryName).getDocumentTypes();
        listener.onCountrySelected(selectedCountryCode, countryName);
        DocumentTypeFilter filter = new DocumentTypeFilter(documentTypes);
        // Group the available document types, keyed by their localization keys
        LinkedHashMap documentGroups = new LinkedHashMap<>();
        // Each call passes a pair of DocumentType values (a plain and a paper variant, or PASSPORT
        // twice) and one localization key. Because the map is a LinkedHashMap, the insertion order
        // fixes the group order: passport, driver's license, residence permit, ID card.
        DocumentTypeFilter.putIfNotEmpty(documentGroups, filter.filterDocumentTypes(new ArrayList<>(), DocumentType.PASSPORT, DocumentType.PASSPORT),
                "idnow.platform.classification.idselection.typegroup.passport");
        DocumentTypeFilter.putIfNotEmpty(documentGroups, filter.filterDocumentTypes(new ArrayList<>(), DocumentType.DRIVERS_LICENSE, DocumentType.DRIVERS_LICENSE_PAPER),
                "idnow.platform.classification.idselection.typegroup.license.driver");
        DocumentTypeFilter.putIfNotEmpty(documentGroups, filter.filterDocumentTypes(new ArrayList<>(), DocumentType.RESIDENCE_PERMIT, DocumentType.RESIDENCE_PERMIT_PAPER),
                "idnow.platform.classification.idselection.typegroup.residence.permit");
        DocumentTypeFilter.putIfNotEmpty(documentGroups, filter.filterDocumentTypes(new ArrayList<>(), DocumentType.IDCARD, DocumentType.IDCARD_PAPER),
                "idnow.platform.classification.idselection.typegroup.id.document");
        groupFragment.documentsByGroup = documentGroups;
        // groups holds the keys in that same order, so list positions line up with the map
        // entries.
        groupFragment.groups = new ArrayList(documentGroups.keySet());
        // Needs groupFragment attached with its view created, because listView and getActivity()
        // are used directly.
        groupFragment.adapter = new DocumentTypeAdapter(groupFragment.getActivity(), groupFragment.groups, documentGroups);
        groupFragment.listView.setAdapter(groupFragment.adapter);
    }

    @Override
    public void onDocumentTypeSelected(DocumentType selectedDocument) {
        listener.onDocumentTypeSelected(selectedDocument);
    }

    public void setInteractive(boolean interactive) {
        // Forwards the connection state to the type page's ready flag.
        groupFragment.ready = interactive;
    }
}
