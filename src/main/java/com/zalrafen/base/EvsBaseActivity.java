package com.zalrafen.base;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Turns the touchpad's key events into gestures: center and enter tap, right goes forward, left
 * goes backward, and down and back go down.
 */
public class EvsBaseActivity extends Activity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                onTap();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onForward();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                onBackward();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_BACK:
                onDown();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void onTap() {
    }

    public void onForward() {
    }

    public void onBackward() {
    }

    /**
     * Down leaves the activity, then onDownCompleted runs.
     */
    public void onDown() {
        finish();
        onDownCompleted();
    }

    protected void onDownCompleted() {
    }
}
