/*
 * Shows the OCR check screen: a greeting with the recognized first name, the recognized fields in
 * a list, and retry and proceed buttons that send a capture event to the activity. showWithResults
 * puts the result list into a static ObjectStore and passes only its long key in the arguments.
 * onActivityCreated fetches the list by that key, and onDestroy removes it unless a state save has
 * been seen. The buttons stay disabled while the list can still scroll down, through
 * LayoutListener and ResultsScrollListener, and they also follow connectivity through the adapter.
 * Retry and proceed both show a loading overlay that this class never hides.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.store.ObjectStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OcrResultFragment extends Fragment implements OcrResultAdapter.OcrResultListener {
    /**
     * Static, so stored lists outlive each fragment instance; entries are keyed by the long kept
     * in the arguments.
     */
    private static ObjectStore resultStore = new ObjectStore();
    /**
     * Set in onActivityCreated and read by the helper listeners; before that,
     * CancelClickListener's type check fails and the tap does nothing.
     */
    Activity activity;
    /**
     * Kept so onDestroyView can pass this exact listener to clearConnectivityListener.
     */
    private ConnectionListener connectivityListener;
    private OcrResultAdapter adapter;
    private LinearLayout buttonBar;
    /**
     * Package-private, like proceedButton and resultList, so the helper listener classes in this
     * package can reach it.
     */
    IDnowGhostButton cancelButton;
    private TextView helloTitle;
    private LottieAnimationView loadingAnimation;
    private ConstraintLayout loadingLayout;
    IDnowPrimaryButton proceedButton;
    RecyclerView resultList;
    private List<OcrResult> results;
    private TextView resultTitle;
    private View titleLine;

    /**
     * Only the key goes into the Bundle, so the list itself never has to be written to it.
     */
    public static void showWithResults(BaseActivity baseActivity, List<OcrResult> list) {
        Bundle bundle = new Bundle();
        bundle.putLong("ocr_result_data_key", resultStore.put(list));
        FragmentNavigator.showFragment(baseActivity, OcrResultFragment.class, bundle);
    }

    public static void remove(BaseActivity baseActivity) {
        FragmentNavigator.removeFragment(baseActivity, OcrResultFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.idnow_fragment_ocr_result, viewGroup, false);
        this.loadingLayout = view.findViewById(R.id.idnow_loading_layout);
        this.loadingAnimation = view.findViewById(R.id.image_loading);
        LottieAnimationView lottieAnimationView = view.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(lottieAnimationView, "animation_close.json", R.raw.idnow_animation_close_button);
        RelativeLayout relativeLayout = view.findViewById(R.id.ocr_result_root);
        this.resultList = view.findViewById(R.id.list_result);
        this.resultList.setHasFixedSize(true);
        lottieAnimationView.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        this.resultList.setLayoutManager(linearLayoutManager);
        this.resultList.setItemAnimator(new DefaultItemAnimator());
        this.buttonBar = view.findViewById(R.id.ocr_result_buttons);
        this.cancelButton = this.buttonBar.findViewById(R.id.ocr_id_cancel);
        this.proceedButton = this.buttonBar.findViewById(R.id.ocr_id_ok);
        this.helloTitle = view.findViewById(R.id.hello_title);
        IDnowCommonUtils.applyTypeface(getContext(), this.helloTitle, "bold");
        this.titleLine = view.findViewById(R.id.title_line);
        this.resultTitle = view.findViewById(R.id.ocr_result_title);
        // The root and loading overlay get no-op handlers so taps on them have no effect; the
        // close animation opens the cancel dialog.
        relativeLayout.setOnClickListener(new EmptyClickListener(this));
        this.loadingLayout.setOnClickListener(new LoadingClickListener(this));
        lottieAnimationView.setOnClickListener(new CancelClickListener(this));
        IDnowCommonUtils.applyTypeface(getContext(), this.resultTitle, "regular");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.activity = getActivity();
        // After the process was killed the static store is empty, and the screen shows no results.
        this.results = (List) resultStore.get(getResultKey());
        // A missing entry becomes an empty list, so the greeting loop and the adapter still work.
        if (this.results == null) {
            this.results = new ArrayList();
        }
        ((IDnowActivity) this.activity).connectivityListener = connectivityListener = new ConnectionListener() {
            @Override // de.valvidex.core.network.ConnectionListener
            public final void onConnected() {
                if (OcrResultFragment.this.adapter != null) {
                    OcrResultFragment.this.adapter.setButtonsEnabled(true);
                }
            }

            @Override // de.valvidex.core.network.ConnectionListener
            public final void onDisconnected() {
                if (OcrResultFragment.this.adapter != null) {
                    OcrResultFragment.this.adapter.setButtonsEnabled(false);
                }
            }
        };
        // The localized hello text plus a space is used as a MessageFormat pattern with the first
        // name as argument 0, so single quotes in that text act as quote marks. For example, the
        // pattern "Hi {0}" with first name F gives "Hi F "; with no first-name field the name is
        // empty and a comma is added, giving "Hi  ,".
        String str = LocalizedStrings.getLocalizedString("idnow.platform.ocr.v2.checkscreen.hello") + " ";
        String str2 = "";
        String str3 = ",";
        Iterator<OcrResult> it = this.results.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            OcrResult next = it.next();
            // Matches any field type that contains "firstname"; the first match wins and ends the
            // loop.
            if (next.getFieldType().contains("firstname")) {
                str2 = next.getPlainText();
                str3 = "";
                break;
            }
        }
        this.helloTitle.setText(MessageFormat.format(str, str2) + str3);
        this.resultTitle.setText(LocalizedStrings.getLocalizedString("idnow.platform.ocr.v2.checkscreen.instructions"));
        this.helloTitle.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_HEADER));
        this.titleLine.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_HEADER));
        this.resultTitle.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_HEADER));
        // The adapter is built only after the views and results exist; its constructor sets the
        // button texts and listeners in the bar.
        this.adapter = new OcrResultAdapter(this.activity, this, this.buttonBar);
        this.resultList.setAdapter(this.adapter);
        OcrResultAdapter ocrResultAdapter = this.adapter;
        // Hands over the same list, not a copy; notifyDataSetChanged makes the list bind it.
        ocrResultAdapter.results = this.results;
        ocrResultAdapter.notifyDataSetChanged();
        // The layout listener sets the button state after the first layout, and the scroll
        // listener enables the buttons once the end is reached.
        this.resultList.addOnScrollListener(new ResultsScrollListener(this));
        this.resultList.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        InsightsTracker.recordEvent("OCR_Result screen shown");
        InsightsTracker.startEvent("TS_OCR result Screen");
    }

    /**
     * If the arguments lack the key, getLong returns 0.
     */
    private Long getResultKey() {
        return Long.valueOf(getArguments().getLong("ocr_result_data_key"));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ObjectStore objectStore = resultStore;
        objectStore.stateSaved = true;// keeps the stored results when this fragment is destroyed
    }

    /**
     * Shows the loading overlay, whose no-op click listener stops taps on it from doing anything.
     */
    private void showLoading() {
        this.loadingLayout.setVisibility(0);
        LottieHelper.loadAnimation(this.loadingAnimation, "animation_loading.json", R.raw.idnow_animation_loading);
    }

    @Override // de.valvidex.core.ui.main.OcrResultAdapter.OcrResultListener
    public final void onRetry() {
        InsightsTracker.recordEvent("OCR_Result_Retry button");
        showLoading();
        ((IDnowActivity) this.activity).sendCaptureEvent(false);
    }

    @Override // de.valvidex.core.ui.main.OcrResultAdapter.OcrResultListener
    public final void onProceed() {
        InsightsTracker.recordEvent("OCR_Result_Continue button");
        showLoading();
        ((IDnowActivity) this.activity).sendCaptureEvent(true);
    }

    @Override
    public void onDestroy() {
        ObjectStore objectStore = resultStore;
        Long resultKey = getResultKey();
        if (!objectStore.stateSaved) {
            objectStore.objects.remove(resultKey);
        }
        InsightsTracker.endEvent("TS_OCR result Screen");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IDnowActivity.clearConnectivityListener(getActivity(), connectivityListener);
        this.buttonBar = null;
        this.loadingLayout = null;
        this.loadingAnimation = null;
        this.proceedButton = null;
        this.cancelButton = null;
    }
}
