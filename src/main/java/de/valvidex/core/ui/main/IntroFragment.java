/*
 * Builds the intro screen: a title, a close button that opens the cancel dialog, and a ready
 * button that asks the activity to connect its WebSocket. Once the list container is first laid
 * out with a height, the session's intro items are sorted by display order and addNextItem adds
 * one row per second, each sized from the container height and faded in, and a second after the
 * last row the ready button fades in. onActivityCreated puts a connection listener on the host
 * activity that enables the ready button a second after connecting and disables it with an error
 * dialog on disconnect. onDestroy clears that listener and ends the timing event started in
 * onActivityCreated.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntroFragment extends Fragment {
    public static final String TAG = "IntroFragment";
    private ConnectionListener connectivityListener;
    private View listContainer;
    private LinearLayout itemLayout;
    private IDnowIntroItemData currentItem;
    /**
     * Index of the next item addNextItem will add; plus one, it is the step number shown for that
     * row.
     */
    int currentIndex = 0;
    Button nextButton;
    /**
     * Removes any IntroFragment through FragmentNavigator; showDefault is the call that displays
     * it.
     */
    public static void show(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, IntroFragment.class);
    }

    List<IDnowIntroItemData> introItems = new ArrayList<>();
    /**
     * Cached item count that addNextItem uses both for row heights and to know when to stop.
     */
    int itemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idnow_fragment_intro, container, false);
        itemLayout = view.findViewById(R.id.intro_list_item_layout);
        listContainer = view.findViewById(R.id.intro_list_linear);
        // Items are added only once the container has been laid out with a height
        listContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            // Ensures the rows are built once, even though layout changes can fire repeatedly.
            private boolean firstLayout = true;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A zero height means the container is not laid out yet, and addNextItem divides
                // that height among the rows.
                if(firstLayout && (bottom - top) > 0) {
                    firstLayout = false;
                    currentIndex = 0;
                    introItems = IDnowSessionStore.getInstance().introItems;

                    if (introItems != null) {
                        // Sorts the store's own list in place, since introItems refers to the same
                        // object.
                        Collections.sort(introItems,(o1, o2) -> Integer.compare(o1.getDisplayOrder(),o2.getDisplayOrder()));
                        itemCount = introItems.size();
                        // An empty list adds no rows, so the branch that makes nextButton visible
                        // is never reached.
                        if (introItems.size() > 0) {
                            addNextItem();
                        }
                    }
                }
            }
        });

        TextView title = view.findViewById(R.id.intro_title);
        title.setText(LocalizedStrings.getLocalizedString("idnow.platform.intro.header"));
        IDnowCommonUtils.applyTypeface(getContext(), title , "medium");

        LottieAnimationView closeButton = view.findViewById(R.id.idnow_close_button);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
        LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.GRAY_1));
        closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));

        nextButton = view.findViewById(R.id.intro_instruction_start);
        nextButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.intro.button.ready"));

        // Only acts when the host is an IDnowActivity; otherwise the tap does nothing.
        closeButton.setOnClickListener(v -> {
            Activity a = getActivity();
            if (a instanceof IDnowActivity) {
                InsightsTracker.recordEvent("Intro_Cancel Button");
                ((IDnowActivity) a).showCancelDialog();
            }
        });

        nextButton.setOnClickListener(v -> {
            Activity a = getActivity();
            if (a instanceof IDnowActivity) {
                InsightsTracker.recordEvent("Intro_Ready Button");
                ((IDnowActivity) a).connectWebSocket();
            }
        });

        return view;
    }

    public static void showDefault(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, IntroFragment.class, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity a = getActivity();
        ((IDnowActivity) a).connectivityListener = connectivityListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                if (nextButton != null) {
                    nextButton.postDelayed(() -> {
                        // Checked again because the view may have changed during the one-second
                        // delay.
                        if (nextButton != null)
                            nextButton.setEnabled(true);
                    }, 1000);
                }
            }

            @Override
            public void onDisconnected() {
                if (nextButton != null) {
                    // Disabling stops the ready button from starting a WebSocket connection while
                    // offline.
                    nextButton.setEnabled(false);
                    ((IDnowActivity) a).showErrorDialog(getResources().getString(R.string.idnow_platform_error_noConnection));
                }
            }
        };

        InsightsTracker.recordEvent("Introduction screen shown");
        InsightsTracker.startEvent("TS_Introduction Screen");
    }

    /**
     * Each call posts a task one second later that adds one row and then calls this method again,
     * so rows appear one per second; with 3 items the last row comes at about 3 s and the button
     * at about 4 s.
     */
    final void addNextItem() {
        itemLayout.postDelayed(() -> {
            // If the fragment lost its activity or view during the delay, the chain stops here and
            // no further rows are scheduled.
            if (getActivity() != null && getView() != null) {
                // With a 900 px container: 2 items give 900/2 = 450, replaced by 900/3 = 300; 3
                // items give 300; 4 give 225; 6 give 900/4 - 20 = 205.
                int itemHeight = listContainer.getHeight() / itemCount;
                if (itemCount < 3) {
                    itemHeight = listContainer.getHeight() / 3;
                }

                if (itemCount > 4) {
                    itemHeight = listContainer.getHeight() / 4 - 20;
                }
                ConstraintLayout itemLayout2 = (ConstraintLayout) getLayoutInflater().inflate(R.layout.idnow_intro_list_item, itemLayout, false);

                currentItem = introItems.get(currentIndex);

                TextView textView = itemLayout2.findViewById(R.id.intro_item_instruction);
                textView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.BLACK));
                textView.setText(LocalizedStrings.getLocalizedString(currentItem.getTitle()));
                IDnowCommonUtils.applyTypeface(getContext(), textView , "regular");

                LottieAnimationView step = itemLayout2.findViewById(R.id.intro_item_step);
                int newId = 0;
                // Step animations exist only for positions 1 to 9; beyond that newId stays 0 and
                // the load below is skipped, so the step view keeps its layout default.
                switch (currentIndex + 1) {
                    case 1:
                        newId = R.raw.idnow_intro_step_1;
                        break;
                    case 2:
                        newId = R.raw.idnow_intro_step_2;
                        break;
                    case 3:
                        newId = R.raw.idnow_intro_step_3;
                        break;
                    case 4:
                        newId = R.raw.idnow_intro_step_4;
                        break;
                    case 5:
                        newId = R.raw.idnow_intro_step_5;
                        break;
                    case 6:
                        newId = R.raw.idnow_intro_step_6;
                        break;
                    case 7:
                        newId = R.raw.idnow_intro_step_7;
                        break;
                    case 8:
                        newId = R.raw.idnow_intro_step_8;
                        break;
                    case 9:
                        newId = R.raw.idnow_intro_step_9;
                        break;
                    default:
                        break;
                }

                if (newId != 0) {
                    LottieHelper.loadAnimationWithProperty(step, "", newId, "[PRIMARY-VARIANT]", ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_VARIANT));
                }

                LottieAnimationView imageView = itemLayout2.findViewById(R.id.intro_item_image);

                String lottieAnimationName = currentItem.getLottieName();

                // Without an animation name the image area is filled with a transparent colour.
                if (TextUtils.isEmpty(lottieAnimationName)) {
                    imageView.setImageResource(android.R.color.transparent);
                } else {
                    newId = 0;
                    // An unmatched name leaves the resource id at 0, and that id is passed
                    // together with the file name to LottieHelper.
                    switch (lottieAnimationName) {
                        case "animation_intro_bank_transfer.json":
                            newId = R.raw.idnow_animation_intro_bank_transfer;
                            break;
                        case "animation_intro_id_doc.json":
                            newId = R.raw.idnow_animation_intro_id_doc;
                            break;
                        case "animation_intro_lighting.json":
                            newId = R.raw.idnow_animation_intro_lighting;
                            break;
                        case "animation_intro_selfie.json":
                            newId = R.raw.idnow_animation_intro_selfie;
                            break;
                        case "animation_intro_sign_document.json":
                            newId = R.raw.idnow_animation_intro_sign_document;
                            break;
                        default:
                            break;
                    }

                    LottieHelper.loadAnimationWithProperty(imageView, lottieAnimationName, newId, "[PRIMARY]", ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
                }

                itemLayout.addView(itemLayout2);
                ViewGroup.LayoutParams layoutParams = itemLayout2.getLayoutParams();
                // Overrides the height from the item layout file with the share computed from the
                // container height above.
                layoutParams.height = itemHeight;
                itemLayout2.setLayoutParams(layoutParams);

                // Incremented after the row is built, so currentItem and the step number above
                // both use the old value.
                currentIndex++;

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.idnow_fade_in);
                itemLayout2.startAnimation(animation);
                if (currentIndex < itemCount) {
                    addNextItem();
                } else {
                    // After the last row, the ready button fades in one further second later,
                    // again only while the fragment is still attached.
                    nextButton.postDelayed(() -> {
                        if (getActivity() != null && getView() != null) {
                            Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.idnow_fade_in);
                            nextButton.startAnimation(animation2);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                }
            }

        }, 1000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onActivityCreated: removes the connection listener from the activity and ends
        // the "TS_Introduction Screen" timing event.
        IDnowActivity.clearConnectivityListener(getActivity(), connectivityListener);

        InsightsTracker.endEvent("TS_Introduction Screen");
    }
}
