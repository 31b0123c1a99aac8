/*
 * OK button of the week picker: it stores the chosen count as the numweeks preference, reports
 * RESULT_OK and closes the screen.
 */
package com.pelrevex.audio_play.playlists;

import android.app.Activity;
import android.view.View;

import com.pelrevex.audio_play.util.PrefsHelper;

class WeekSelectorOkListener implements View.OnClickListener {
    final WeekSelector selector;

    WeekSelectorOkListener(WeekSelector selector) {
        this.selector = selector;
    }

    public void onClick(View view) {
        // The picker position is zero-based, so position 0 saves 1 week.
        int numWeeks = selector.weekPicker.getCurrentSelectedPos() + 1;
        PrefsHelper.putPrefInt(this.selector, "numweeks", numWeeks);
        selector.setResult(Activity.RESULT_OK);
        selector.finish();
    }
}
