/*
 * Lets the user enter or confirm the phone number used for signing, prefilled from the session
 * store. onCreateView binds the views and listeners. onActivityCreated splits the stored number
 * into a dial prefix and the rest, then selects the matching spinner row. The text watcher,
 * onResume and a connectivity listener installed on the host activity keep the confirm button
 * enabled only while online with a non-blank number. Confirming opens an alert whose positive
 * button writes the chosen values into the session store and hands control to the activity through
 * a state transition, and onDestroy detaches the listener and ends the timed analytics event.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.Country;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

/**
 * this fragment is used to show the phone number from the session
 */
public class PhoneConfirmFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

  private TextView headerText;
  private TextView mainText;
  private EditText phonePrefix;
  private EditText phoneNumber;
  private AppCompatSpinner countrySpinner;

  private IDnowPrimaryButton confirmButton;

  /**
   * This is the dial prefix shown in phonePrefix. It is set from the session in onActivityCreated
   * and replaced on each country pick, and an empty value stops confirmation with an error dialog.
   */
  private String countryCode;
  /**
   * This is the ISO code of the chosen country, written into the session's language field on
   * confirmation.
   */
  private String countryIso;

  /**
   * The reference is kept so that onDestroy can pass this same instance to
   * clearConnectivityListener.
   */
  private ConnectionListener connectivityListener;

  /**
   * managed by ui stack
   */
  public PhoneConfirmFragment() {
  }

  /**
   * static method to remove the fragment
   *
   * @param appCompatActivity the activity holding the fragment
   */
  public static void close(BaseActivity appCompatActivity) {
    FragmentNavigator.removeFragment(appCompatActivity, PhoneConfirmFragment.class);
  }

  /**
   * static method to show the fragment
   *
   * @param appCompatActivity the activity to add fragment
   */
  public static void show(BaseActivity appCompatActivity) {
    FragmentNavigator.showFragment(appCompatActivity, PhoneConfirmFragment.class, null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.idnow_fragment_qes_confirm_phone, container, false);

    headerText = v.findViewById(R.id.header_text);
    IDnowCommonUtils.applyTypeface(getContext(), headerText, "regular");

    mainText = v.findViewById(R.id.main_text);
    IDnowCommonUtils.applyTypeface(getContext(), mainText, "regular");

    countrySpinner = v.findViewById(R.id.flag_spinner);
    // Spinner rows are shifted by one against the adapter items: row 0 is a header, so row n maps
    // to adapter item n - 1, as onItemSelected shows.
    FlagSpinnerAdapter flags = new FlagSpinnerAdapter(getContext());
    countrySpinner.setAdapter(flags);
    countrySpinner.setOnItemSelectedListener(this);

    phonePrefix = v.findViewById(R.id.phone_prefix);
    IDnowCommonUtils.applyTypeface(getContext(), phonePrefix, "regular");

    phoneNumber = v.findViewById(R.id.phone_number);
    IDnowCommonUtils.applyTypeface(getContext(), phoneNumber, "regular");
    phoneNumber.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The button is rechecked on every edit, so clearing the field disables it at once.
        updateConfirmButton(IDnowCommonUtils.isNetworkConnected(getContext()));
      }
    });

    confirmButton = v.findViewById(R.id.button_confirm);
    confirmButton.setOnClickListener(this);

    LottieAnimationView closeButton = v.findViewById(R.id.idnow_close_button);
    LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
    LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));

    closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
    closeButton.setOnClickListener(this);
    return v;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    headerText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.confirmNumber.header",
        "Confirm number"));
    mainText.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.confirmNumber.message", "To start the signing process, please enter or confirm your phone number for receiving the signing code."));

    // default it from session
    String fullPhoneNumberWithCountryCode = IDnowSessionStore.getInstance().userPhone;
    // The prefix comes from Country.extractDialPrefix, and the rest of the stored string after
    // that many characters becomes the local number.
    String countryCode = Country.extractDialPrefix(fullPhoneNumberWithCountryCode);

    this.countryCode = countryCode;
    phonePrefix.setText(countryCode);

    // The spinner gets this index plus one because of the header row. When the session number is
    // null or empty, header row 0 is selected instead and the number field stays empty.
    int spinnerPosition = Country.findCountryIndex(countryCode);
    boolean isEmpty = CollectionUtils.isNullOrEmpty(fullPhoneNumberWithCountryCode);
    if (isEmpty) {
      countrySpinner.setSelection(0);
    } else {
      // For example, a stored "+4912345" with prefix "+49" drops 3 characters and fills the field
      // with "12345".
      String trimmedPhoneNumber = fullPhoneNumberWithCountryCode.substring(countryCode.length());
      phoneNumber.setText(trimmedPhoneNumber);
      countrySpinner.setSelection(spinnerPosition + 1);
    }

    // The unshifted index is used directly on the flags array, unlike the spinner selection above.
    countryIso = FlagSpinnerAdapter.flags[spinnerPosition].isoCode;

    confirmButton.setText(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.confirmNumber.confirmButton", "Confirm"));

    Activity hostActivity = getActivity();
    // onDisconnected also shows the no-connection error through the captured host activity.
    connectivityListener = new ConnectionListener() {
      @Override
      public void onConnected() {
        updateConfirmButton(true);
      }

      @Override
      public void onDisconnected() {
        updateConfirmButton(false);
        ((IDnowActivity) hostActivity).showErrorDialog(getResources().getString(R.string.idnow_platform_error_noConnection));
      }
    };
    ((IDnowActivity) hostActivity).connectivityListener = connectivityListener;

    InsightsTracker.recordEvent("Confirm number screen shown");
    // This timed event is ended in onDestroy.
    InsightsTracker.startEvent("TS_Confirm name Screen");
  }

  @Override
  public void onResume() {
    super.onResume();
    // Connectivity may have changed while the fragment was paused, so the button state is
    // recomputed on each resume.
    updateConfirmButton(IDnowCommonUtils.isNetworkConnected(getContext()));
  }

  private void updateConfirmButton(boolean isConnected) {
    // This guards calls made before onCreateView has bound both views.
    if (confirmButton == null || phoneNumber == null) {
      return;
    }

    // Input made only of whitespace counts as empty.
    boolean isEnabled = isConnected && phoneNumber.getText().toString().trim().length() != 0;
    confirmButton.setEnabled(isEnabled ? true : false);
  }

  @Override
  public void onClick(View v) {
    IDnowActivity activity = (IDnowActivity) requireActivity();

    if (v.getId() == R.id.button_confirm) {
      // prevent submitting
      if (phoneNumber.getText().toString().trim().length() == 0) {
        // A click with blank input is ignored.
        return;
      }

      // check country code
      if (CollectionUtils.isNullOrEmpty(countryCode)) {
        activity.showErrorDialog(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.confirmNumber.alert.chooseCountry.message", "Please pick your country first!"));
        return;
      }

      // open modal
      String phone = phoneNumber.getText().toString().trim();

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // The title shows the prefix and number separated by a space, for example "+49 12345".
      builder.setTitle(countryCode + " " + phone)
          .setMessage(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.confirmNumber.alert.message", "Please confirm this phone number is correct."))
          .setPositiveButton(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.confirmNumber.alert.confirm", "Confirm"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();

              InsightsTracker.recordEvent("Confirm number_Confirm Button");

              // set user input on session
              IDnowSessionStore.getInstance().country = countryCode;
              // The country field gets the dial prefix, clientId gets the trimmed number without
              // the prefix, and language gets the ISO code. All three are set before
              // handleStateTransition is called.
              IDnowSessionStore.getInstance().clientId = phone;
              IDnowSessionStore.getInstance().language = countryIso;

              activity.handleStateTransition(SessionState.ESIGNING_INPUT_MOBILE_NUMBER);
            }
          })
          .setNegativeButton(LocalizedStrings.getLocalizedStringOrDefault("idnow.platform.qes.contract.confirmNumber.alert.cancel", "Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // Cancelling only closes the alert; the entered values stay in the fields.
              dialog.dismiss();
            }
          });

      builder.create().show();
    } else if (v.getId() == R.id.idnow_close_button) {
      // The close button asks through the activity's cancel dialog instead of removing this
      // fragment directly.
      activity.showCancelDialog();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // This removes the listener stored in onActivityCreated, which is null if that method never
    // ran.
    IDnowActivity.clearConnectivityListener(getActivity(), connectivityListener);
    InsightsTracker.endEvent("TS_Confirm name Screen");
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // first is our custom header
    if (position == 0) {
      // Selecting the header row leaves the previous countryCode and countryIso unchanged.
      return;
    }

    // For example, spinner row 3 reads adapter item 2.
    Country flag = (Country) parent.getItemAtPosition(position - 1);
    countryIso = flag.isoCode;
    countryCode = flag.dialCode;
    phonePrefix.setText(countryCode);

    InsightsTracker.recordEvent("Confirm number_Country Picker clicked");
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
