/*
 * Exposes an arguments Bundle through one getter, as a fragment does.
 */
package com.pelrevex.audio_play.playlists;

import android.os.Bundle;

public interface HasArguments {
    Bundle getArguments();
}
