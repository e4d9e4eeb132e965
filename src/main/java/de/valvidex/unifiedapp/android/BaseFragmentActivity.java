/*
 * Provides a FragmentActivity base whose setupUI walks a view tree and makes each view that is not
 * an EditText or ViewPager perform a click when the finger lifts.
 */
package de.valvidex.unifiedapp.android;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

public class BaseFragmentActivity extends FragmentActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Recurses depth-first: the view itself gets the listener first, unless it is an EditText or
     * ViewPager, and then each child of a ViewGroup is processed the same way with the same
     * rootView.
     */
    public void setupUI(View view, final View rootView) {
        if (!(view instanceof EditText) && !(view instanceof ViewPager)) {
    
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_UP calls performClick and consumes the event; down, move and
                    // other actions return false, so this listener does not consume them.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();                        
                        return true;
                    }
                    return false;
                }
            });
        }  
            //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView, rootView);
            }
        }
    }
}
