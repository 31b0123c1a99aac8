/*
 * Tracks the music service binding for MusicUtils, then forwards each callback to an optional
 * wrapped connection.
 */
package com.pelrevex.audio_play.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrevex.audio_play.IMusicService;

class ServiceConnectionDelegate implements ServiceConnection {
    ServiceConnection delegate;

    ServiceConnectionDelegate(ServiceConnection servConn) {
        delegate = servConn;
    }

    public void onServiceConnected(ComponentName componentName, IBinder ibinder) {
        // The static service is set before the delegate runs, so the delegate can already use it.
        MusicUtils.service = IMusicService.Stub.asInterface(ibinder);
        MusicUtils.onServiceBound();
        if (delegate != null) {
            delegate.onServiceConnected(componentName, ibinder);
        }
    }

    public void onServiceDisconnected(ComponentName componentName) {
        if (delegate != null) {
            delegate.onServiceDisconnected(componentName);
        }
        // The service is cleared only after the delegate is told, so the delegate still sees the
        // old reference.
        MusicUtils.service = null;
    }
}
