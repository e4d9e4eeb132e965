/*
 * Shows a two-button confirmation view, embedded as a plain Fragment, and reports the choice to a
 * listener. newInstance stores title, message and button texts in the arguments. onAttach looks
 * for the listener first on the host activity and then on the parent fragment. onViewCreated reads
 * the texts back, hides an empty title, and wires the buttons to onConfirm and onCancel.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.R;

public class GenericDialogFragment extends Fragment {

    /**
     * Stays null when neither the activity nor the parent fragment implements
     * GenericDialogListener; both button clicks then do nothing.
     */
    private GenericDialogListener listener;
    private String title;
    private String message;
    private String okButtonText;
    private String cancelButtonText;

    /**
     * The text fields are only ever filled from these argument keys, so the fragment should be
     * built through this method.
     */
    public static GenericDialogFragment newInstance(String title, String message, String okButtonText, String cancelButtonText) {
        GenericDialogFragment fragment = new GenericDialogFragment();
        Bundle args = new Bundle();
        args.putString("alert_title", title);
        args.putString("alert_message", message);
        args.putString("ok_button_text", okButtonText);
        args.putString("cancel_button_text", cancelButtonText);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity takes precedence: if both the activity and the parent fragment implement
        // the interface, only the activity is notified.
        if (context instanceof GenericDialogListener) {
            listener = (GenericDialogListener) context;
        } else if (getParentFragment() != null && getParentFragment() instanceof GenericDialogListener) {
            listener = (GenericDialogListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(de.valvidex.render.R.layout.idnow_fragment_dialog_generic, container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getString with a default returns "" for a missing key or a null value, so a
            // null title passed to newInstance ends up as an empty string and hides the title view
            // below.
            title = getArguments().getString("alert_title", "");
            message = getArguments().getString("alert_message", "");
            okButtonText = getArguments().getString("ok_button_text", "");
            cancelButtonText = getArguments().getString("cancel_button_text", "");
        }

        TextView titleView = view.findViewById(R.id.title_view);
        titleView.setText(title);
        if (title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        }
        TextView messageView = view.findViewById(de.valvidex.render.R.id.message_body_view);
        messageView.setText(message);
        TextView noButton = view.findViewById(de.valvidex.render.R.id.no_button);
        noButton.setText(cancelButtonText);
        noButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        TextView yesButton = view.findViewById(de.valvidex.render.R.id.yes_button);
        yesButton.setText(okButtonText);
        // Only the confirm button gets the primary theme color; the cancel button keeps the
        // layout's color.
        yesButton.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        yesButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });

        IDnowCommonUtils.applyTypeface(getContext(), titleView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), noButton, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), yesButton, "regular");
    }

    public interface GenericDialogListener {
        void onConfirm();
        void onCancel();
    }
}
