/*
 * Shows a recolored logo animation in light mode, then opens MainActivity after a fixed delay and
 * closes itself. The delayed launch is posted on a Handler created here, and onDestroy clears that
 * handler's queue so the launch does not fire once the activity is gone.
 */
package de.valvidex.unifiedapp.android;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.unifiedSDK.android.utils.Util_Util;

public class SplashActivity extends Activity {

    // Animation View
    LottieAnimationView used_logo_gif;
    // Handler
    Handler handler;
    private UiModeManager uiModeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        //Update to lightMode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
        int uiMode = getResources().getConfiguration().uiMode;

        // Handler
        handler = new Handler();
        used_logo_gif = findViewById(R.id.used_logo_gif);
        //Lottie Animation
        used_logo_gif.setAnimation("animate_logo.json");
        used_logo_gif.playAnimation();
        // Calls the helper twice, each time with a color and a name ('Primary', then 'Dot'), after
        // the animation has been set and started.
        Util_Util.setColorLottieAnimation(Color.parseColor("#1C1E39"), used_logo_gif,"Primary");
        Util_Util.setColorLottieAnimation(Color.parseColor("#FF6B40"), used_logo_gif,"Dot");

        final Runnable runnable = new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // finish removes the splash from the back stack, so pressing back in MainActivity
                // does not return here.
                finish();
            }
        };

        // open the start screen after 2700 milliseconds
        handler.postDelayed(runnable, 2700);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, which cancels
        // the launch if the splash is destroyed before the delay ends.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
