/*
 * Cancel button of the week picker screen: it reports RESULT_CANCELED to the caller and closes the
 * screen.
 */
package com.pelrevex.audio_play.playlists;

import android.app.Activity;
import android.view.View;

class WeekSelectorCancelListener implements View.OnClickListener {
    final WeekSelector selector;

    WeekSelectorCancelListener(WeekSelector selector) {
        this.selector = selector;
    }

    public void onClick(View view) {
        // The numweeks preference is left unchanged.
        selector.setResult(Activity.RESULT_CANCELED);
        selector.finish();
    }
}
