/*
 * Hosts the manual ID selection screen: a header, a country search field, a close button and a
 * two-page pager (country list, then document types for that country). onCreate reads the
 * document-not-allowed flag, and onCreateView builds the views and attaches the listener classes.
 * onActivityCreated then fetches the document options, creates the DocumentPagerAdapter and
 * registers a connection listener that locks the controls while offline. A chosen country moves
 * the pager to page 1, and a chosen document type is passed with the country code to the hosting
 * IDnowActivity. Several fields are package-visible because the listener classes read and write
 * them.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.store.ObjectStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.SwipeDisabledViewPager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

import java.util.Map;

public class IdSelectionFragment extends Fragment implements DocumentPagerAdapter.SelectionListener {

    public static final String TAG = "IdSelectionFragment";

    private static final String KEY_DOCUMENT_OPTION_DATA = "document_option_data";

    private static final String KEY_DOCUMENT_NOT_ALLOWED = "document_not_allowed";

    /**
     * Set by onCountrySelected, and reset to an empty string by PageChangeListener whenever page 0
     * is shown.
     */
    String countryCode;
    String countryName;
    private boolean documentNotAllowed;
    private boolean ready;
    private TextView headerText;
    private ConnectionListener connectionListener;

    /**
     * Static, so one store is shared by every instance. newInstance puts the options map into it
     * and keeps only the returned long key in the arguments Bundle; onActivityCreated fetches the
     * map back by that key.
     */
    private static ObjectStore objectStore = new ObjectStore();
    private Map<String, DocumentOption> documentOptions;

    /*UI Controls*/
    private TextView notListedButton;
    LottieAnimationView searchIcon;

    TextView titleText;
    EditText searchText;
    SwipeDisabledViewPager viewPager;
    DocumentPagerAdapter adapter;

    /**
     * Passes the selection fragment class to the navigator's remove call.
     *
     * @param activity the {@link BaseActivity} instance
     */
    public static void show(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, IdSelectionFragment.class);
    }

    /**
     * Prepares arguments to be passed to the fragment.
     *
     * @param documentOptions document options
     * @return instance of the {@link IdSelectionFragment}
     */
    public static IdSelectionFragment newInstance(Map<String, DocumentOption> documentOptions, boolean documentNotAllowed) {
        final IdSelectionFragment fragment = new IdSelectionFragment();
        final Bundle args = new Bundle();
        args.putLong(KEY_DOCUMENT_OPTION_DATA, objectStore.put(documentOptions));
        args.putBoolean(KEY_DOCUMENT_NOT_ALLOWED, documentNotAllowed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate because onCreateView, which runs after it, uses this flag to choose
            // the header text and the not-listed button's visibility. Without arguments the flag
            // stays false.
            if (getArguments().containsKey(KEY_DOCUMENT_NOT_ALLOWED)) {
                documentNotAllowed = getArguments().getBoolean(KEY_DOCUMENT_NOT_ALLOWED);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen starts out interactive; the connection listener below flips this flag with
        // the network state.
        ready = true;
        connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                // Re-enabling waits one second (1 * 1000 ms). It is skipped if the view has been
                // destroyed by then, since the posted runnable can outlive the view.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            ready = true;
                            searchIcon.setClickable(true);
                            adapter.setInteractive(true);
                        }
                    }
                }, 1 * 1000);
            }

            @Override
            public void onDisconnected() {
                // A disconnect locks the search icon and the document-type page at once, with no
                // delay.
                ready = false;
                searchIcon.setClickable(false);
                adapter.setInteractive(false);
            }
        };
        ((IDnowActivity) getActivity()).connectivityListener = connectionListener;
        documentOptions = (Map<String, DocumentOption>) objectStore.get(getArguments().getLong(KEY_DOCUMENT_OPTION_DATA));
        // Runs after onCreateView, so viewPager already exists. The pages are managed by the
        // activity's fragment manager, not a child manager.
        adapter = new DocumentPagerAdapter(getActivity().getSupportFragmentManager(), documentOptions);
        adapter.listener = this;
        viewPager.setAdapter(adapter);
        InsightsTracker.recordEvent("ID_Selection screen shown");
        InsightsTracker.startEvent("TS_ID selection Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.idnow_fragment_manual_classification, container, false);
        viewPager = rootLayout.findViewById(R.id.viewpager);
        headerText = rootLayout.findViewById(R.id.id_selection_header);
        notListedButton = rootLayout.findViewById(R.id.btn_country_not_listed);
        // When the previous document was rejected, the header says so and the not-listed button is
        // made visible so the user can cancel. Otherwise the button keeps the visibility set in
        // the layout.
        if (documentNotAllowed) {
            headerText.setText(LocalizedStrings.getLocalizedString("idnow.platform.userfeedback.document.not.allowed.title"));
            notListedButton.setVisibility(View.VISIBLE);
        } else {
            headerText.setText(LocalizedStrings.getLocalizedString("idnow.platform.classification.idselection.userfeedback"));
        }

        titleText = rootLayout.findViewById(R.id.id_selection_title);
        titleText.setText(LocalizedStrings.getLocalizedString("idnow.platform.classification.idselection.select.issuing.country"));

        searchText = rootLayout.findViewById(R.id.search_text);
        searchText.setHint(LocalizedStrings.getLocalizedString("idnow.platform.classification.idselection.select.issuing.country.hint"));
        notListedButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.userfeedback.document.not.allowed.abort", "My country/document is not listed"));
        notListedButton.setOnClickListener(new NotListedClickListener(this));

        searchIcon = rootLayout.findViewById(R.id.country_search_icon);
        searchIcon.setAnimation(R.raw.idnow_static_ic_icons_search);
        IDnowCommonUtils.applyTypeface(getContext(), headerText, "bold");
        IDnowCommonUtils.applyTypeface(getContext(), titleText, "bold");
        IDnowCommonUtils.applyTypeface(getContext(), searchText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), notListedButton, "medium");
        titleText.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        notListedButton.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));

        LottieAnimationView closeButton = rootLayout.findViewById(R.id.idnow_close_button);
        // Load close button animation and change color
        LottieHelper.loadAnimation(closeButton,
                "animation_close.json",
                R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(closeButton,
                "disabledState",
                ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        closeButton.setOnClickListener(new CloseClickListener(this));

        // Listeners are attached last, after every view field they touch has been assigned.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        // The search icon also serves as the back control on page 1 (see ContinueClickListener).
        searchIcon.setOnClickListener(new ContinueClickListener(this));
        return rootLayout;
    }

    @Override
    public void onCountrySelected(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        // An empty code leaves the pager on the country page, although the name is still stored.
        if (!TextUtils.isEmpty(countryCode)) {
            InsightsTracker.recordEvent("ID_Selection_Continue button");
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onDocumentTypeSelected(DocumentType documentType) {
        IDnowActivity activity = (IDnowActivity) getActivity();
        // Uses the countryCode stored by the most recent onCountrySelected.
        activity.onDocumentSelected(countryCode, documentType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener so the activity stops calling into the views of a destroyed
        // fragment, then drops the reference.
        IDnowActivity.clearConnectivityListener(getActivity(), connectionListener);
        connectionListener = null;
        // Pairs with startEvent in onActivityCreated.
        InsightsTracker.endEvent("TS_ID selection Screen");
    }


}
