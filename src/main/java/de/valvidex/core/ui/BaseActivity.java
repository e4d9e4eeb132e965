package de.valvidex.core.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.QuitFragment;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

/**
 * Base of the ident's activities: the network callback a screen sets and registers while it is
 * resumed, the error and no-connection dialogs, the cancel popup, and starting the session step
 * of a state.
 */
public class BaseActivity extends AppCompatActivity {

    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean networkRegistered;
    private AlertDialog errorDialog;

    public final void setNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        boolean wasRegistered = networkRegistered;
        unregisterNetwork();
        this.networkCallback = callback;
        if (wasRegistered) {
            registerNetwork();
        }
    }

    /**
     * Registers the callback set with setNetworkCallback as the default-network callback; a
     * second call while registered does nothing.
     */
    public final void registerNetwork() {
        if (networkCallback == null || networkRegistered) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.registerDefaultNetworkCallback(networkCallback);
            networkRegistered = true;
        }
    }

    public final void unregisterNetwork() {
        if (!networkRegistered) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.unregisterNetworkCallback(networkCallback);
        }
        networkRegistered = false;
    }

    /**
     * One dialog at a time: a new message replaces the text of the one on screen. May be called
     * from any thread.
     */
    public void showErrorDialog(final String message) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.setMessage(message);
                return;
            }
            errorDialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(LocalizedStrings.getLocalizedString("idnow.platform.label.close"),
                            (dialog, which) -> dialog.dismiss())
                    .create();
            errorDialog.show();
        });
    }

    /**
     * true shows the no-connection dialog, false takes any error dialog away.
     */
    public void showNetworkDialog(boolean show) {
        if (show) {
            showErrorDialog(getString(R.string.idnow_platform_error_noConnection));
        } else {
            runOnUiThread(() -> {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                    errorDialog = null;
                }
            });
        }
    }

    /**
     * The quit popup in the unified ident, otherwise the abort popup; not a second one while one
     * is on screen.
     */
    public void showCancelDialog() {
        if (IDnowSDK.isUnifiedIdent()) {
            QuitFragment fragment = QuitFragment.find(this);
            if (fragment == null || !fragment.isVisible()) {
                QuitFragment.showBasic(this);
            }
        } else {
            AbortPopupFragment fragment = AbortPopupFragment.findFragment(this);
            if (fragment == null || !fragment.isVisible()) {
                AbortPopupFragment.show(this);
            }
        }
    }

    /**
     * Starts the session step for the state (see SessionMessageHandler.dispatchState).
     */
    public void handleStateTransition(SessionState state) {
        IDnowOrchestrator.getInstance().sendMessage(new StartStateData(state, null));
    }
}
