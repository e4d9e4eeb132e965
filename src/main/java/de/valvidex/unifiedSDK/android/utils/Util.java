package de.valvidex.unifiedSDK.android.utils;

import android.app.AlertDialog;
import android.content.Context;

import de.valvidex.unifiedSDK.android.R;

/**
 * The app's helpers: the network check is Util_Util's (isNetworkConnected), joined here under the
 * name the app calls.
 */
public class Util extends Util_Util {

    public static void showNoConnectionDialog(Context context, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.network_connection_failure)
                .setCancelable(cancelable)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
