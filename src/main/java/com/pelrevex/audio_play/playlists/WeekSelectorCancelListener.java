package com.pelrevex.audio_play.playlists;

import android.view.View;

class WeekSelectorCancelListener implements View.OnClickListener {
    final WeekSelector selector;

    WeekSelectorCancelListener(WeekSelector selector) {
        this.selector = selector;
    }

    public void onClick(View view) {
        // 0 is RESULT_CANCELED. The numweeks preference is left unchanged.
        selector.setResult(0);
        selector.finish();
    }
}
