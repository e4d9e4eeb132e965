/*
 * Collects extra user input for the current document type. onActivityCreated turns the session
 * store's UserInputField list into AdditionalInput items and gives that same list to an
 * AddressAdapter, whose AddressSelectionListener routes dropdown taps to
 * UserInputListener.onOptionSelected and edits to continue-button checks. Pressing continue turns
 * each item into a UserInputResult, hands them to onContinue and shows a loading animation. While
 * the view exists, a connection listener on the IDnowActivity disables the button when offline and
 * re-enables it a second after reconnecting; onDestroyView unregisters it.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.core.data.AdditionalInput;
import de.valvidex.core.data.DataOption;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.List;

public class UserInputFragment extends Fragment {
    public static final String TAG = "UserInputFragment";
    public IDnowPrimaryButton continueButton;
    public AddressAdapter addressAdapter;
    /**
     * Must be set by the owner before the user taps a dropdown row or continue, as both paths call
     * it directly.
     */
    public UserInputListener listener;
    RecyclerView listView;
    /**
     * Shared with addressAdapter.items, so text typed in the rows lands in these objects and the
     * continue handler reads it from here.
     */
    List<AdditionalInput> items = new ArrayList();
    private ConnectionListener connectivityListener;
    private TextView titleView;
    private ConstraintLayout loadingLayout;
    private LottieAnimationView loadingAnimation;
    /**
     * Replaced with a new list on each continue tap, so results from an earlier tap are not mixed
     * in.
     */
    private List<UserInputResult> results = new ArrayList();
    private String titleKey;

    public interface UserInputListener {
        void onOptionSelected(int position, String title, List<DataOption> options);

        void onContinue(List<UserInputResult> results);
    }

    public static void show(BaseActivity baseActivity) {
        // No arguments are passed; everything the screen shows comes from IDnowSessionStore in
        // onActivityCreated.
        FragmentNavigator.showFragmentWithAnimations(baseActivity, UserInputFragment.class, null, R.anim.idnow_slide_in_right, R.anim.idnow_no_change);
    }

    public static void hide(BaseActivity baseActivity) {
        FragmentNavigator.removeFragment(baseActivity, UserInputFragment.class);
    }

    /**
     * Returns null when FragmentNavigator finds no attached instance.
     */
    public static UserInputFragment find(BaseActivity baseActivity) {
        Fragment findFragment = FragmentNavigator.findFragment(baseActivity, UserInputFragment.class);
        if (findFragment != null) {
            return (UserInputFragment) findFragment;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.idnow_fragment_addition_adress, viewGroup, false);
        this.titleView = inflate.findViewById(R.id.address_title);
        this.titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
        IDnowCommonUtils.applyTypeface(getContext(), this.titleView, "regular");
        this.listView = inflate.findViewById(R.id.address_list_info);
        this.continueButton = inflate.findViewById(R.id.btn_continue);
        this.loadingLayout = inflate.findViewById(R.id.idnow_loading_layout);
        this.loadingAnimation = inflate.findViewById(R.id.image_loading);
        IDnowCommonUtils.applyTypeface(getContext(), this.titleView, "regular");
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The document type of the document component is used as the header key for the title.
        this.titleKey = IDnowSessionStore.getInstance().documentType;
        // Cleared first so a recreated view does not append a second copy of the fields; a null
        // field list leaves the screen with no rows.
        this.items.clear();
        List<UserInputField> list = IDnowSessionStore.getInstance().userInputFields;
        if (list != null) {
            for (UserInputField additionalInput : list) {
                this.items.add(new AdditionalInput(additionalInput));
            }
        }
        this.titleView.setText(LocalizedStrings.getLocalizedString(LocalizedStrings.getHeaderKey(this.titleKey)));
        this.continueButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.documentcapture.v2.userInput.continueButton"));
        this.addressAdapter = new AddressAdapter(getActivity());
        this.addressAdapter.listener = new AddressSelectionListener(this);
        this.listView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.listView.setLayoutManager(linearLayoutManager);
        this.listView.setItemAnimator(new DefaultItemAnimator());
        this.listView.setAdapter(this.addressAdapter);
        AddressAdapter addressAdapter = this.addressAdapter;
        // Assigned before notifyDataSetChanged so the adapter counts and binds the fresh items.
        addressAdapter.items = this.items;
        addressAdapter.notifyDataSetChanged();
        this.continueButton.setOnClickListener(view -> {
            this.results = new ArrayList();
            for (AdditionalInput additionalInput : this.items) {
                // Sends text, not value; for typed rows the text watcher sets both to the same
                // trimmed string.
                this.results.add(new UserInputResult(additionalInput.field.getFieldType(), additionalInput.text));
            }
            this.listener.onContinue(this.results);
            // Visibility 0 is VISIBLE; the loading overlay stays up after onContinue, and nothing
            // in this class hides it again.
            this.loadingLayout.setVisibility(0);
            LottieHelper.loadAnimation(this.loadingAnimation, "animation_loading.json", R.raw.idnow_animation_loading);
            InsightsTracker.recordEvent("User_Input_Continue button");
        });
        ((IDnowActivity) requireActivity()).connectivityListener = connectivityListener = new ConnectionListener() {
            @Override
            public final void onConnected() {
                if (UserInputFragment.this.continueButton != null) {
                    // The one-second delay starts at reconnect; the getView check skips enabling
                    // when the view was destroyed in the meantime.
                    UserInputFragment.this.continueButton.postDelayed(() -> {
                        if (UserInputFragment.this.getView() != null) {
                            UserInputFragment.this.continueButton.setEnabled(true);
                        }
                    }, 1000L);
                }
            }

            @Override
            public final void onDisconnected() {
                if (UserInputFragment.this.continueButton != null) {
                    UserInputFragment.this.continueButton.setEnabled(false);
                }
            }
        };
        InsightsTracker.recordEvent("User_Input screen shown");
        InsightsTracker.startEvent("TS_User input Screen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IDnowActivity.clearConnectivityListener(getActivity(), connectivityListener);
        InsightsTracker.endEvent("TS_User input Screen");
    }
}
