/*
 * Shows a WeekPicker set to the saved numweeks value (2 when unset); the ok and cancel buttons are
 * handled by their listener classes.
 */
package com.pelrevex.audio_play.playlists;

import android.app.Activity;
import android.os.Bundle;

import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.util.PrefsHelper;

/**
 * Picks how many weeks back the recently added view reaches (numweeks).
 */
public class WeekSelector extends Activity {
    WeekPicker weekPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week_picker);
        weekPicker = findViewById(R.id.weeks);
        weekPicker.setValue(PrefsHelper.getPrefInt(this, "numweeks", 2));
        findViewById(R.id.ok).setOnClickListener(new WeekSelectorOkListener(this));
        findViewById(R.id.cancel).setOnClickListener(new WeekSelectorCancelListener(this));
    }
}
