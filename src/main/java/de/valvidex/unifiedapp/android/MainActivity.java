/*
 * Shows the start screen where the user enters a transaction token and launches the SDK flow with
 * it. A text watcher enables the start button whenever the field has text and inserts hyphens as
 * the user types, keeping the previous length in oldTokenTextLength. On click, the token is
 * cleaned and checked against two formats, then network access is checked, and only then is the
 * SDK initialized and started. The field can also be prefilled from a stored token at creation, or
 * filled from a new intent.
 */
package de.valvidex.unifiedapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.unifiedSDK.android.UnifiedSDK;
import de.valvidex.unifiedSDK.android.utils.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity {

	private EditText editTextTokenCode;
	private Button buttonStart;
	private LottieAnimationView main_logo;
	private Context context;
	private UiModeManager uiModeManager;
	/**
	 * Length of the field after the last text change; it lets the watcher tell typing forward from
	 * deleting back over an auto-inserted hyphen.
	 */
	private int oldTokenTextLength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the framework only accepts window features
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);

		 //Update to lightMode
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
        // Every branch sets the same light default, so the result is light mode whatever the
        // current night flag is.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }

		editTextTokenCode = findViewById(R.id.editTextCode);
		editTextTokenCode.setBackgroundResource(de.valvidex.unifiedSDK.android.R.drawable.rounded_background_grey);
		buttonStart = findViewById(R.id.buttonStart);
		
		UnifiedSDK.setNewBrand(true);		
		UnifiedSDK.setProceedButtonBackgroundSelector(buttonStart);
		
		// Stays disabled until the watcher sees text, so an empty field can't be submitted.
		buttonStart.setEnabled(false);

		main_logo = findViewById(R.id.main_logo);

		main_logo.setAnimation(R.raw.static_logo);

		context = this;


		editTextTokenCode.addTextChangedListener(new TextWatcher() {


			@Override
			public void afterTextChanged(Editable s) {

			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {


			}

			public void onTextChanged(CharSequence s, int start, int before,  int count) {

				if (!s.toString().equals("")) {

					if (!buttonStart.isEnabled()) {
						buttonStart.setEnabled(true);
					}

					// Appends a hyphen when the length reaches 3 or 10, unless the previous length
					// was one more, which means the user just deleted that hyphen. Example: typing
					// C after 'AB' gives 'ABC' (old 2), which becomes 'ABC-'; backspacing 'ABC-'
					// to 'ABC' (old 4) leaves it alone.
					if(editTextTokenCode.getText().length() == 3 && getOldTokenLength()!=4 ||
							   editTextTokenCode.getText().length() == 10 && getOldTokenLength()!=11)
					{
						// setText fires this watcher again with the longer text; that nested pass
						// adds nothing and records the new length. setSelection then puts the
						// cursor after the hyphen.
						editTextTokenCode.setText(s.toString().concat("-"));
						editTextTokenCode.setSelection(editTextTokenCode.getText().length());
					}

				} else {
					buttonStart.setEnabled(false);
				}
				// Runs on every change, including when the field is cleared, so the next
				// comparison uses this length.
				updateOldTokenLength();
			}
		});

		buttonStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The SDK is initialized and started only when both the format and the network
				// checks pass. Exceptions are printed and shown in a dialog.
				if (checkTransactionNumberForInvalidCharacters()){
					if (Util.isNetworkConnected(context)) {
						try {
							// initialize is called before start, and both run inside the try, so a
							// failure in either one reaches the dialog.
							UnifiedSDK.getInstance().initialize(MainActivity.this, "");
							UnifiedSDK.getInstance().start(editTextTokenCode.getText().toString());
						} catch (Exception e) {
							e.printStackTrace();
							new AlertDialog.Builder(context)
								.setMessage(e.toString())
								.setPositiveButton("Ok", null)
								.show();
						}
					}else {
						Util.showNoConnectionDialog(context,true);
					}
				}
			}
		});
		
		// A stored token prefills the field; setText triggers the watcher, which enables the
		// button.
		if(!UnifiedSDK.getTransactionToken(context).equals("")) {
			editTextTokenCode.setText(UnifiedSDK.getTransactionToken(context));
		}
	}


	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Intent i = getIntent();
	}

	@Override
	protected void onNewIntent(Intent i)
	{
		super.onNewIntent(i);

		// Lets the SDK fill the field from an intent delivered to this already running activity.
		UnifiedSDK.fillTokenField(editTextTokenCode, i);
	}

	private void updateOldTokenLength() {
		oldTokenTextLength = editTextTokenCode.getText().length();
	}

	private int getOldTokenLength() {
		return  oldTokenTextLength;
	}

	/**
	 * Returns true only when the cleaned text fully matches one of the two formats, and then
	 * writes that text back to the field; otherwise it shows the error dialog and leaves the field
	 * as typed.
	 */
	private boolean checkTransactionNumberForInvalidCharacters() {
		String unifiedNumber = editTextTokenCode.getText().toString();
		String newUnifiedNumber;

		// Removes every character other than ASCII letters, digits and hyphens; for example,
		// 'AB1-CD E12' becomes 'AB1-CDE12'.
		newUnifiedNumber = unifiedNumber.replaceAll("[^a-zA-Z0-9-]+", "");

		// matches() must cover the whole string, so these accept 3 and 5 characters around one
		// hyphen (9 in total) or 3, 6 and 2 characters around two hyphens (13 in total).
		Pattern patternMRTDFormat = Pattern.compile(".{3}-.{5}$", 0 | 0);
		Pattern patternDETokenFormat = Pattern.compile(".{3}-.{6}-.{2}$", 0 | 0);

		Matcher isMRTDFormat = patternMRTDFormat.matcher(newUnifiedNumber);
		Matcher isDETokenFormat = patternDETokenFormat.matcher(newUnifiedNumber);

		if (!(isMRTDFormat.matches()) && !(isDETokenFormat.matches())) {
			this.showWrongTokenFormatDialog();
			return false;
		} else {
			// Writing the text back triggers the watcher again before start reads the field.
			editTextTokenCode.setText(newUnifiedNumber);
			return true;
		}
	}

	/**
	 * The OK button only dismisses the dialog; nothing else changes.
	 */
	private void showWrongTokenFormatDialog() {
        new AlertDialog.Builder(context)
            .setTitle(getString(R.string.start_screen_wrong_format_dialog_title))
            .setMessage(getString(R.string.start_screen_wrong_format_dialog_content))
            .setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                        DialogInterface dialog,
                        int id
                    ) {
                        dialog.dismiss();
                    }
                }
            ).setIcon(de.valvidex.sdk.R.drawable.ic_launcher).show();
    }
}
