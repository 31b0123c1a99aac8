/*
 * Repeats a button's action: each run calls doRepeat(false), then reposts itself after
 * repeatInterval for as long as the button stays pressed.
 */
package com.pelrevex.audio_play;

class RepeatingPressRunnable implements Runnable {
    final RepeatingImageButton button;

    RepeatingPressRunnable(RepeatingImageButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.doRepeat(false);

        if (button.isPressed()) {
            button.postDelayed(this, button.repeatInterval);
        }
    }
}
