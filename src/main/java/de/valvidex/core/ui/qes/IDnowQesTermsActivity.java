/*
 * Shows the QES terms screen, where a checkbox, also toggled by tapping the header text, controls
 * the proceed button, which is enabled only while the terms are accepted and the network is
 * connected. Proceeding starts IDnowActivity for a result, and any result then finishes this
 * screen. The cancel label and the abort, quit and feedback fragment listeners end in cancel(),
 * which cancels the orchestrator session and hands it a CANCELLED result. A network callback,
 * active from onResume to onStop, keeps the button in step with connectivity, and termsAccepted is
 * the flag every path reads.
 */
package de.valvidex.core.ui.qes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.CancelFeedbackFragment;
import de.valvidex.core.ui.main.IdentAbortedFragment;
import de.valvidex.core.ui.main.QuitFragment;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

/**
 * Presents the qes term of services ui
 */
public class IDnowQesTermsActivity extends BaseActivity {

	IDnowLottieCheckBox termsCheckBox;

	IDnowPrimaryButton startIdentButton;
	private TextView documentHeader;

	/**
	 * Mirrors the checkbox state. It is written by the change listener and by state restore, and
	 * read by the proceed click and both network callbacks.
	 */
	boolean termsAccepted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idnow_activity_qes_terms);
		TextView consentScreenHeader = findViewById(R.id.consentScreenHeader);
		consentScreenHeader.setText("Terms & Conditions");
		IDnowCommonUtils.applyTypeface(this, consentScreenHeader, "regular");

		TextView cancel = findViewById(R.id.cancel);
		cancel.setText(LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.cancel"));
		cancel.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2));
		IDnowCommonUtils.applyTypeface(this, cancel, "regular");
		// Replaces the plain colour set above with a state list, which takes the first entry that
		// matches. A pressed label shows PRIMARY, and the empty state set catches every other
		// state with GRAY_2.
		cancel.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[]{}},new int[]{ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY),ThemeColors.getColor(ThemeColors.ColorKey.GRAY_2)}));

		documentHeader = findViewById(R.id.checkScreenDocumentHeader);
		documentHeader.setText("I agree to the Terms of Service and Privacy Policy of IDnow and Namirial.");
		documentHeader.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.TEXT));
		IDnowCommonUtils.applyTypeface(this, documentHeader, "regular");

		final LottieAnimationView closeAnimation = findViewById(R.id.idnow_close_button);
		LottieHelper.loadAnimation(closeAnimation, "animation_close.json", R.raw.idnow_animation_close_button);
		LottieHelper.addColorFilter(closeAnimation, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));
		closeAnimation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIdentFragment();
			}
		});
		closeAnimation.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));

		termsCheckBox = findViewById(R.id.privacy_item_body_checkbox);
		termsCheckBox.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.checkbox.unchecked"));
		LottieHelper.setAnimationNoPlay(termsCheckBox, "animation_checkbox.json", R.raw.idnow_animation_checkbox);
		termsCheckBox.setOnCheckedChangeListener(new IDnowLottieCheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(final boolean checked) {
				termsAccepted = checked;
				// Connectivity is sampled at the moment of the toggle. For example, checking the
				// box while offline leaves the button disabled until onAvailable fires.
				final boolean networkConnected = IDnowCommonUtils.isNetworkConnected(IDnowQesTermsActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// startIdentButton is assigned only after this listener is registered, so
						// the guard covers a change that fires before that assignment.
						if (startIdentButton != null) {
							startIdentButton.setEnabled(termsAccepted && networkConnected);
						}
					}
				});
			}
		});

		documentHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling goes through the checkbox, so its change listener still updates
				// termsAccepted and the button.
				termsCheckBox.toggle();
			}
		});

		startIdentButton = findViewById(R.id.buttonStartIdent);
		// Disabled at first because termsAccepted starts false and no check has run yet.
		startIdentButton.setEnabled(false);
		startIdentButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.consent.v2.proceedButton"));
		startIdentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InsightsTracker.recordEvent("TnC_Continue Button");

				// Both conditions are checked again on click, since the enabled state can lag
				// behind a connectivity change.
				if (termsAccepted) {
					if (IDnowCommonUtils.isNetworkConnected(IDnowQesTermsActivity.this)) {
						Intent identFlowIntent;
						identFlowIntent = new Intent(IDnowQesTermsActivity.this, IDnowActivity.class);

						// Prefer starting the ident flow from the orchestrator's activity when one is set
						Activity managedActivity = IDnowOrchestrator.getInstance().activity;
						// When the orchestrator holds an activity, that activity receives the
						// result, so this screen's onActivityResult runs only for the fallback
						// branch.
						if (managedActivity != null) {
							managedActivity.startActivityForResult(identFlowIntent, 0);
						} else {
							startActivityForResult(identFlowIntent, 0);
						}
					} else {
						showErrorDialog(getResources().getString(R.string.idnow_platform_error_noConnection));
					}
				}

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel("USER_CANCELLATION_TERMS_DENIED");
			}
		});

		ThemeColors.applyStatusBarColor(this);

		setNetworkCallback(new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (startIdentButton != null) {
							// Network is available, so the button follows termsAccepted alone.
							startIdentButton.setEnabled(termsAccepted && true);
						}
					}
				});
			}

			@Override
			public void onLost(Network network) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (startIdentButton != null) {
							startIdentButton.setEnabled(termsAccepted && false);
						}
					}
				});
				// The error dialog appears on every lost network, whether or not the terms were
				// accepted.
				showErrorDialog(getResources().getString(R.string.idnow_platform_error_noConnection));
			}
		});
	}


   @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onRestoreInstanceState reads.
        outState.putBoolean("term_of_service_data", termsCheckBox.isChecked());
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			termsAccepted = savedInstanceState.getBoolean("term_of_service_data");
			// Only a true value is applied, so a saved false leaves the freshly inflated checkbox
			// as it is.
			if (termsAccepted) {
				termsCheckBox.setChecked(true);
			}
		}
	}
	@Override
	protected void onStart() {
      super.onStart();
      InsightsTracker.onActivityStart(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Network monitoring starts here and is removed in onStop, so callbacks only reach the
		// button while the screen is at least started.
		registerNetwork();
	}

	@Override
	protected void onStop() {
      InsightsTracker.onActivityStop();
      unregisterNetwork();
		super.onStop();
	}

	/**
	 * Picks the quit dialog for unified ident and the abort popup otherwise. The visibility check
	 * keeps a second copy from being stacked on one that is already showing.
	 */
	final void showIdentFragment() {
		if ( IDnowSDK.isUnifiedIdent() ) {
			QuitFragment quitFragment = QuitFragment.find(this);
			if (quitFragment == null || !quitFragment.isVisible()) {
				QuitFragment.showWithId(this, R.id.qes_terms_root);
			}
		} else {

			AbortPopupFragment fragment = AbortPopupFragment.findFragment(this);
			if (fragment == null || !fragment.isVisible()) {
				AbortPopupFragment.showInContainer(this, R.id.qes_terms_root);
			}
		}
	}

	/**
	 * The session is cancelled first, then the orchestrator gets a CANCELLED result carrying the
	 * same reason and shows it in the qes_terms_root container.
	 */
	private void cancel(String reason) {
		IDnowOrchestrator.getInstance().cancelSession(reason);
		IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, reason);
		IDnowOrchestrator.getInstance().handleResult(this, R.id.qes_terms_root, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes on every result, whatever the request or result code, so returning from the
		// ident flow never lands back on the terms screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back while the feedback fragment is visible closes it, unless flash is enabled, in which
		// case back does nothing. Back while the aborted fragment is visible is ignored, and
		// otherwise it opens the quit or abort popup.
		CancelFeedbackFragment cancelFeedbackFragment = CancelFeedbackFragment.find(this);
		if (cancelFeedbackFragment != null && cancelFeedbackFragment.isVisible()) {
			if (!CustomerConfig.getInstance().isFlashEnabled()) {
				CancelFeedbackFragment.remove(this);
			}
			return;
		}
		IdentAbortedFragment updateFragment = IdentAbortedFragment.find(this);
		if (updateFragment != null && updateFragment.isVisible()) {
			return;
		}

		showIdentFragment();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Listeners are attached whenever a fragment attaches, which includes fragments re-created
		// after a configuration change, so callbacks always point at the current activity.
		if (fragment instanceof AbortPopupFragment) {
			((AbortPopupFragment)fragment).listener = new AbortPopupFragment.AbortListener(){
				@Override
				public void cancelAbortProcess(Boolean abord) {
					// The popup is removed whatever the choice, and only a true abort choice
					// cancels the session.
					AbortPopupFragment.remove(IDnowQesTermsActivity.this);
					if (abord) {
						cancel("USER_CANCELLATION_TERMS_DENIED");
					}
				}
			};
		} else if (fragment instanceof QuitFragment) {
			((QuitFragment)fragment).listener = new QuitFragment.QuitListener() {
				@Override
				public void onQuitChosen(Boolean fullQuit) {
					QuitFragment.show(IDnowQesTermsActivity.this);
					if (fullQuit) {
						cancel("USER_CANCELLATION_TERMS_DENIED");
					}
				}

				@Override
				public void onTryAnotherMethod() {
					// Uses a separate reason so the orchestrator can tell switching methods apart
					// from denying the terms.
					cancel("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
				}
			};
		} else if (fragment instanceof CancelFeedbackFragment) {
			((CancelFeedbackFragment)fragment).listener = new CancelFeedbackFragment.CancelFeedbackListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onFinish(String rating) {
					// The feedback rating string is passed on as the cancellation reason.
					cancel(rating);
				}
			};
		}
	}
}
