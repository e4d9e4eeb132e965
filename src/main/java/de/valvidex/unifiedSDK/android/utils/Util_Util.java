/*
 * Static helpers for the unified flow. They choose the backend server by writing
 * Config.CURRENT_SERVER, check network and NFC availability, tint Lottie animations, and show a
 * blocking dialog that sends the user to the NFC settings. Only server selection touches shared
 * state. The NFC dialog requires its context to be an EntryUnified_Activity.
 */
package de.valvidex.unifiedSDK.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.view.ContextThemeWrapper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.valvidex.android.eid.util.Util_Photo;
import de.valvidex.sdk.R;
import de.valvidex.unifiedSDK.android.Activities.EntryUnified_Activity;
import de.valvidex.unifiedSDK.android.Config;
import de.valvidex.unifiedSDK.android.UnifiedSDK;

public class Util_Util {


    /**
     * This is a compile-time constant, so the classes that reference it inline its value when they
     * are built.
     */
    public final static String CLIENT_VERSION = "ANDROIDSDK,2.5.1.1";

    /**
     * Chooses the server by case-insensitive prefix; for example, "dv3-x" upper-cases to "DV3-X"
     * and selects DV3. Branches are tried in order, and the first matching prefix wins.
     */
    public static void handleServerselection(String server) {
        // An environment already set on UnifiedSDK takes priority and server is ignored. Only in
        // this case may server be null, because every later branch calls toUpperCase on it.
        if(UnifiedSDK.getEnvironment() != null) {
            Config.CURRENT_SERVER = UnifiedSDK.getEnvironment();
    	} else if (server.toUpperCase().startsWith("DEV")) {
    		Config.CURRENT_SERVER = UnifiedSDK.Server.DEV;
            Util_Log.i(Util_Photo.LOGTAG, "select dev server");
        } else if (server.toUpperCase().startsWith("DV2")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.DEV2;
            Util_Log.i(Util_Photo.LOGTAG, "select dev2 server");
        } else if (server.toUpperCase().startsWith("DV3")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.DV3;
            Util_Log.i(Util_Photo.LOGTAG, "select dev3 server");
        } else if (server.toUpperCase().startsWith("DV4")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.DV4;
            Util_Log.i(Util_Photo.LOGTAG, "select dev4 server");
        } else if (server.toUpperCase().startsWith("DV5")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.DV5;
            Util_Log.i(Util_Photo.LOGTAG, "select dev5 server");
        } else if (server.toUpperCase().startsWith("DV7")) {
            // DV7, like TST below, is selected without writing a log line.
            Config.CURRENT_SERVER = UnifiedSDK.Server.DV7;
        } else if (server.toUpperCase().startsWith("DV0")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.DV0;
            Util_Log.i(Util_Photo.LOGTAG, "select dev0 server");
        } else if (server.toUpperCase().startsWith("DV1")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.DV1;
            Util_Log.i(Util_Photo.LOGTAG, "select dev1 server");
        } else if (server.toUpperCase().startsWith("TST")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.TEST;
    	} else if (server.toUpperCase().startsWith("TS1")) {
    		Config.CURRENT_SERVER = UnifiedSDK.Server.TEST1;
            Util_Log.i(Util_Photo.LOGTAG, "select test1 server");
        } else if (server.toUpperCase().startsWith("TS2")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.TEST;
            Util_Log.i(Util_Photo.LOGTAG, "select test server");
        } else if (server.toUpperCase().startsWith("TS3")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.TEST3;
            Util_Log.i(Util_Photo.LOGTAG, "select test3 server");
        } else if (server.toUpperCase().startsWith("SG1")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.SG1;
            Util_Log.i(Util_Photo.LOGTAG, "select staging1 server");
        } else if (server.toUpperCase().startsWith("INT")) {
            Config.CURRENT_SERVER = UnifiedSDK.Server.INT;
            Util_Log.i(Util_Photo.LOGTAG, "select contoso server");
        } else {
    		Config.CURRENT_SERVER = UnifiedSDK.Server.LIVE;
            Util_Log.i(Util_Photo.LOGTAG, "select live server");
        }

    }

    /**
     * Returns true whenever the system reports an active network, without inspecting that
     * network's state; null means offline.
     */
    public static boolean isNetworkConnected(Context context) {
    	ConnectivityManager ConnectionManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ConnectionManager.getActiveNetworkInfo() == null) {
        	de.valvidex.sdk.util.Util_Log.i(Util_Photo.LOGTAG, "offline");
            return false;
        } else {
            return true;
        }
    }

	/**
	 * Check if NFC is enabled.
	 */
	public static boolean checkNFCenabled(Context activity) {
		NfcManager manager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
		NfcAdapter adapter = manager.getDefaultAdapter();
		// Devices without NFC have no default adapter, so they yield false instead of reaching
		// isEnabled.
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Tints every layer whose name matches keyPath at any nesting depth (the "**" segment), then
	 * starts playback. SRC_ATOP paints iconColor only where the layer already has pixels, which
	 * keeps the layer's shape and transparency.
	 */
	public static void setColorLottieAnimation(final int iconColor, LottieAnimationView animationView, String keyPath) {
		animationView.addValueCallback(
				new KeyPath("**", keyPath),
				LottieProperty.COLOR_FILTER,
				new SimpleLottieValueCallback<ColorFilter>() {
					@Override
					public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
						return new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
					}
				}
		);
		animationView.playAnimation();
	}

	public static void dialog_nfc(final Context context){
		Dialog dialog = new Dialog(context);
		dialog.setTitle(de.valvidex.sdk.util.Util_Strings.getStringWithDefault(context.getApplicationContext(), "js.mobile.eid.nfc.required.title", de.valvidex.sdk.util.Util_Strings.LOCAL_EID_NFC_REQUIRED_TITLE));
		// Texts come from the sdk-level Util_Strings, each using a server key with a local
		// resource fallback and resolved through the application context.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.IDnowAlertDialogStyle));
		builder.setTitle(de.valvidex.sdk.util.Util_Strings.getStringWithDefault(context.getApplicationContext(), "js.mobile.eid.nfc.required.title", de.valvidex.sdk.util.Util_Strings.LOCAL_EID_NFC_REQUIRED_TITLE));
		builder.setMessage(de.valvidex.sdk.util.Util_Strings.getStringWithDefault(context.getApplicationContext(), "js.mobile.eid.nfc.required.message", de.valvidex.sdk.util.Util_Strings.LOCAL_EID_NFC_REQUIRED_MESSAGE));
		// Back presses and outside taps cannot dismiss the alert, so the positive button is the
		// only way out.
		builder.setCancelable(false);
		builder.setPositiveButton(
				de.valvidex.sdk.util.Util_Strings.getStringWithDefault(
						context.getApplicationContext(),
						"js.mobile.eid.nfc.required.button.text",
						de.valvidex.sdk.util.Util_Strings.LOCAL_EID_NFC_REQUIRED_BUTTON_NEXT
				),
				new DialogInterface.OnClickListener() {

					// The cast requires the context passed to dialog_nfc to be an
					// EntryUnified_Activity; any other context throws ClassCastException when the
					// button is tapped.
					@Override
					public void onClick(DialogInterface dialog, int id) {
							((EntryUnified_Activity)context).openNfcSettings();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

}
