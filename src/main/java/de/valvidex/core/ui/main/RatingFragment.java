/*
 * Shows an app-rating prompt with localized texts. "No thanks" removes the prompt and asks the
 * host activity for its network dialog with false. "Rate now" tries to open this app's store page
 * through a market: URI, then removes the prompt whether or not that worked.
 */
package de.valvidex.core.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

public class RatingFragment extends Fragment {
    final static String TAG = "RatingFragment";

    public RatingFragment() {
    }

    /**
     * Returns the found instance, or null when none is found.
     */
    public static RatingFragment find(BaseActivity activity) {
        Fragment fragment = FragmentNavigator.findFragment(activity, RatingFragment.class);
        return (fragment != null) ? ((RatingFragment) fragment) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idnow_popup_rating, container, false);
        TextView textView = view.findViewById(R.id.title_view);
        textView.setText(LocalizedStrings.getLocalizedString("idnow.platform.rating.title"));
        textView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY_HEADER));
        TextView textView2 = view.findViewById(R.id.message_body_view);
        textView2.setText(LocalizedStrings.getLocalizedString("idnow.platform.rating.message"));
        textView2.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_1));
        TextView textView3 = view.findViewById(R.id.no_button);
        textView3.setText(LocalizedStrings.getLocalizedString("idnow.platform.rating.button.nothanks"));
        // If the fragment is detached and getActivity is null, the tap does nothing.
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                IDnowActivity activity = (IDnowActivity) RatingFragment.this.getActivity();
                if (activity != null) {
                    FragmentNavigator.removeFragment(activity, RatingFragment.class);
                    activity.showNetworkDialog(false);
                }
            }
        });
        TextView textView4 = view.findViewById(R.id.yes_button);
        textView4.setText(LocalizedStrings.getLocalizedString("idnow.platform.rating.button.ratenow"));
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    RatingFragment.this.getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + RatingFragment.this.getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No app on the device can open the store page; just close the prompt.
                }
                // Runs after the try, so the prompt closes even when no app could open the URI.
                IDnowActivity activity = (IDnowActivity) RatingFragment.this.getActivity();
                if (activity != null) {
                    FragmentNavigator.removeFragment(activity, RatingFragment.class);
                }
            }
        });
        IDnowCommonUtils.applyTypeface(getContext(), textView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), textView2, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), textView4, "regular");
        return view;
    }

    /**
     * Adds the prompt through FragmentNavigator with no arguments.
     */
    public static void show(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, RatingFragment.class, null);
    }
}
