/*
 * Headless fragment that holds one object across activity recreation. findOrCreate returns the
 * fragment already registered under the tag, or adds a new one. setRetainInstance keeps the same
 * instance, with its data, when the activity is rebuilt.
 */
package com.pelrevex.audio_play.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class RetainedFragment extends Fragment {

    private Object data;

    public static RetainedFragment findOrCreate(FragmentActivity activity, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        RetainedFragment fragment = (RetainedFragment) manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainedFragment();
            // commit is asynchronous, so the new fragment is registered only once the transaction
            // runs.
            manager.beginTransaction().add(fragment, tag).commit();
        }
        return fragment;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
