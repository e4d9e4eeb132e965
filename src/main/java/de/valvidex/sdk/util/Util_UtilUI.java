package de.valvidex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.sdk.R;
import de.valvidex.unifiedSDK.android.utils.Util_Util;

/**
 * UI helpers of the SDK: the proceed button's look, Lottie recolouring and the dialog shown when a
 * REST call fails.
 */
public class Util_UtilUI {

    /**
     * The button is drawn enabled or disabled from one selector, so setEnabled alone switches it.
     */
    public static void setProceedButtonBackgroundSelector(Button button) {
        button.setBackgroundResource(R.drawable.sdk_proceed_button_selector);
    }

    /**
     * The same recolouring as the unified SDK's Util_Util.setColorLottieAnimation.
     */
    public static void setColorLottieAnimation(int iconColor, LottieAnimationView animationView, String keyPath) {
        Util_Util.setColorLottieAnimation(iconColor, animationView, keyPath);
    }

    /**
     * Error dialog of a REST call, not cancelable. The message tells the HTTP status when the server
     * answered (serverAnswered), else that the connection failed; errorId and detail, when given,
     * are added below it. "Retry" dismisses and runs retry. When closable, "Close" also ends the
     * calling activity. The callers always pass false for unusedFlag.
     */
    public static void showRESTCallErrorDialog(final Context context, int statusCode, boolean closable, final Runnable retry,
                                               String errorId, boolean serverAnswered, boolean unusedFlag, String detail) {
        StringBuilder message = new StringBuilder();
        if (!serverAnswered) {
            message.append(Util_Strings.getStringWithDefault(context, "js.mobile.error.connection", R.string.sdk_error_connection));
        } else if (statusCode == 412) {
            message.append(Util_Strings.getStringWithDefault(context, "js.mobile.error.412", R.string.sdk_error_412));
        } else if (statusCode == 500) {
            message.append(Util_Strings.getStringWithDefault(context, "js.mobile.error.500", Util_Strings.LOCAL_KEY_VIDEO_IDENT_ERROR_500));
        } else {
            message.append(context.getString(R.string.sdk_error_http, statusCode));
        }
        if (errorId != null && !errorId.isEmpty()) {
            message.append("\n").append(context.getString(R.string.sdk_error_id, errorId));
        }
        if (detail != null && !detail.isEmpty()) {
            message.append("\n").append(detail);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.sdk_error_title)
                .setMessage(message.toString())
                .setCancelable(false)
                .setPositiveButton(R.string.sdk_error_retry, (dialog, which) -> {
                    dialog.dismiss();
                    retry.run();
                });
        if (closable) {
            builder.setNegativeButton(R.string.sdk_error_close, (dialog, which) -> {
                dialog.dismiss();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            });
        }
        builder.show();
    }
}
