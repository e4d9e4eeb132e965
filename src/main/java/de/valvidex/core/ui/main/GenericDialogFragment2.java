/*
 * Shows a two-button dialog as an ordinary fragment placed in a container the caller chooses. show
 * packs the four texts into the argument bundle under fixed keys, and onViewCreated reads them
 * back under the same keys before filling the views. The cancel button only removes the fragment.
 * The confirm button removes it and then opens the system details page for this app's own
 * settings.
 */
package de.valvidex.core.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.R;

public class GenericDialogFragment2 extends Fragment {

  /**
   * These four fields are filled from the arguments in onViewCreated and stay null when the
   * fragment has no arguments.
   */
  private String title;
  private String message;
  private String okAction;
  private String cancelAction;

  /**
   * static method to show the dialog
   *
   * @param appCompatActivity the activity to add fragment
   * @param containerId the id of container to add the fragment
   */
  public static void show(BaseActivity appCompatActivity, int containerId, String title, String message, String okAction,
                          String cancelAction) {
    // These keys must match the ones read in onViewCreated; a key that doesn't match falls back to
    // the empty-string default there.
    Bundle data = new Bundle();
    data.putString("title", title);
    data.putString("message", message);
    data.putString("okAction", okAction);
    data.putString("cancelAction", cancelAction);
    FragmentNavigator.showFragmentInContainer(appCompatActivity, containerId, GenericDialogFragment2.class, data, true, 0, 0);
  }

  /**
   * managed by ui stack
   */
  public GenericDialogFragment2() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.idnow_fragment_dialog_generic, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Each getString falls back to "" when its key is absent, so a missing text shows as an empty
    // label.
    if (getArguments() != null) {
      title = getArguments().getString("title", "");
      message = getArguments().getString("message", "");
      okAction = getArguments().getString("okAction", "");
      cancelAction = getArguments().getString("cancelAction", "");
    }

    TextView titleView = view.findViewById(R.id.title_view);
    titleView.setText(title);

    TextView messageView = view.findViewById(R.id.message_body_view);
    messageView.setText(message);

    TextView negativeButton = view.findViewById(R.id.no_button);
    negativeButton.setText(cancelAction);
    // Removal looks the fragment up by class rather than using this instance.
    negativeButton.setOnClickListener(
        view1 -> FragmentNavigator.removeFragment((BaseActivity) requireActivity(), GenericDialogFragment2.class));

    TextView positiveButton = view.findViewById(R.id.yes_button);
    positiveButton.setText(okAction);
    positiveButton.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
    positiveButton.setOnClickListener(view12 -> {
      // close the dialog and open the app's system settings page
      FragmentNavigator.removeFragment((BaseActivity) requireActivity(), GenericDialogFragment2.class);
      // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package" URI naming the target app; here that
      // is the host activity's own package name.
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
      startActivity(intent);
    });

    // All four views get the same "regular" typeface after their texts are set.
    IDnowCommonUtils.applyTypeface(getContext(), titleView, "regular");
    IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");
    IDnowCommonUtils.applyTypeface(getContext(), negativeButton, "regular");
    IDnowCommonUtils.applyTypeface(getContext(), positiveButton, "regular");
  }
}
