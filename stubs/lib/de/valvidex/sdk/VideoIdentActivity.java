package de.valvidex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the video-ident session (outside code that can't be had here: the video call with
 * an agent). A plain screen that shows the session's settings and lets the user end it with the
 * result codes the SDK returns to the calling activity: Success 2, Failed 1, Cancel 3 (also Back),
 * Other method 7.
 */
public class VideoIdentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText("Video call " + getIntent().getStringExtra(IDnowSDK.EXTRA_TRANSACTION_TOKEN)
                + " (unified " + getIntent().getStringExtra(IDnowSDK.EXTRA_UNIFIED_TOKEN)
                + ", last product " + getIntent().getBooleanExtra(IDnowSDK.EXTRA_LAST_PRODUCT, false) + ")");
        layout.addView(info);
        addButton(layout, "Success", 2);
        addButton(layout, "Failed", 1);
        addButton(layout, "Cancel", 3);
        addButton(layout, "Other method", 7);
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, final int resultCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> end(resultCode));
        layout.addView(button);
    }

    @Override
    public void onBackPressed() {
        end(3);
    }

    private void end(int resultCode) {
        IDnowSDK.sessionEnded();
        setResult(resultCode);
        finish();
    }
}
