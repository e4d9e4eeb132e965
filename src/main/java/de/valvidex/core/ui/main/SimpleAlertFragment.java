/*
 * Shows a one-button alert whose title, message and button label come from fragment arguments.
 * newInstance packs them, onCreate unpacks them into fields and onViewCreated binds them to the
 * layout. The OK tap goes to an AlertListener picked in onAttach from the host context or, failing
 * that, from the parent fragment.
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

import de.valvidex.render.R;

public class SimpleAlertFragment extends Fragment {

    private AlertListener listener;

    private String title;
    private String message;
    private String buttonText;

    /**
     * Values travel in the arguments Bundle rather than in fields, so they are still present when
     * the framework recreates the fragment.
     */
    public static SimpleAlertFragment newInstance(String title, String message, String buttonText) {
        SimpleAlertFragment fragment = new SimpleAlertFragment();
        Bundle args = new Bundle();
        args.putString("alert_title", title);
        args.putString("alert_message", message);
        args.putString("button_text", buttonText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context wins; the parent fragment is used only when the context is not a
        // listener. With neither, listener stays null and OK does nothing.
        if (context instanceof AlertListener) {
            listener = (AlertListener) context;
        } else if (getParentFragment() instanceof AlertListener) {
            listener = (AlertListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when created through the constructor, all three fields
        // stay null and the views show empty text.
        if (getArguments() != null) {
            title = getArguments().getString("alert_title");
            message = getArguments().getString("alert_message");
            buttonText = getArguments().getString("button_text");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.idnow_fragment_simple_alert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleView = view.findViewById(R.id.title_view);
        titleView.setText(title);

        TextView messageView = view.findViewById(R.id.message_body_view);
        messageView.setText(message);

        TextView okButton = view.findViewById(R.id.ok_button);
        okButton.setText(buttonText);
        okButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOkClicked();
            }
        });
    }

    /**
     * Implemented by the host activity or parent fragment to receive the OK tap.
     */
    public interface AlertListener {
        void onOkClicked();
    }
}
