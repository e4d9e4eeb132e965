/*
 * Shows one popup message at an anchor view and dismisses it after five seconds through a
 * main-looper Handler. While a popup is showing, further calls only restart its timer and keep the
 * first message. The popup is built in a runnable posted to the anchor; if creating or showing the
 * window throws, a short Toast with the message appears instead. dismissPopup cancels the pending
 * timer and drops the window, so the next call builds a new one.
 */
package de.valvidex.core.ui.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public final class PopupToast {
    private PopupWindow popupWindow = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One stored instance lets removeCallbacks cancel exactly the runnable that was posted.
     */
    private final Runnable dismissRunnable = this::dismissPopup;

    private final long displayDurationMs = 5000;

    public final void showPopup(
            Activity activity,
            View anchorView,
            String message,
            String iconAsset
    ) {
        // A showing popup is kept and its timer restarts; the new message and icon are ignored.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                handler.removeCallbacks(dismissRunnable);
                handler.postDelayed(dismissRunnable, displayDurationMs);
                return;
            }
        }
        anchorView.post(() -> {
            View popupView = LayoutInflater.from(activity).inflate(
                    R.layout.idnow_custom_popup_toast,
                    null,
                    false
            );
            View iconBackground = popupView.findViewById(R.id.icon_background);
            LottieAnimationView icon = popupView.findViewById(R.id.popup_icon);
            TextView text = popupView.findViewById(R.id.popup_message);

            IDnowCommonUtils.applyTypeface(activity, text, "regular");

            Drawable background = iconBackground.getBackground();

            // Only a GradientDrawable background is tinted with the ERROR color; any other
            // background stays as inflated.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(
                        ThemeColors.getColor(ThemeColors.ColorKey.ERROR)
                );
            }

            text.setText(message);

            LottieHelper.loadAnimation(icon, iconAsset, R.raw.idnow_static_exclamation_error);
            LottieHelper.addColorFilter(
                    icon,
                    "attention",
                    ThemeColors.getColor(ThemeColors.ColorKey.WHITE)
            );

            // For a finishing activity nothing is shown, and no Toast replaces the popup.
            if (activity.isFinishing()) {
                return;
            }

            // An earlier posted build may already have shown a popup; keep it and restart its timer.
            if (popupWindow != null && popupWindow.isShowing()) {
                handler.removeCallbacks(dismissRunnable);
                handler.postDelayed(dismissRunnable, displayDurationMs);
                return;
            }

            try {
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setAnimationStyle(R.style.CustomPopupAnimationStyle);

                // measure(0, 0) passes UNSPECIFIED for both sides, so getMeasuredHeight gives the
                // content's natural height.
                popupView.measure(0, 0);

                Resources resources = anchorView.getContext().getResources();
                int height = resources.getDimensionPixelSize(R.dimen.idnow_di_45dp);
                // Moves the popup up from below the anchor: a 120 px popup, a 300 px anchor and a
                // 90 px dimension give offsetY = -120 - 300 + 90 = -330.
                int offsetY = -popupView.getMeasuredHeight() - anchorView.getMeasuredHeight() + height;

                popupWindow.showAsDropDown(anchorView, 0, offsetY, Gravity.BOTTOM);
                handler.postDelayed(dismissRunnable, displayDurationMs);
            } catch (Exception e) {
                // This fallback posts no dismiss timer and leaves no popupWindow showing.
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public final void dismissPopup() {
        handler.removeCallbacks(dismissRunnable);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
