/*
 * Lets a subclass keep one inflated root view across repeated view creation. The first call to
 * getPersistentView inflates the given layout and caches it, and later calls return the same
 * cached view after detaching it from any parent that still holds it.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class PersistentFragment extends Fragment {

    public boolean hasInitializedRootView = false;
    private View rootView = null;

    public View getPersistentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState, @LayoutRes int layout) {

        Log.d("getPersistentView", "" + rootView);
        // The layout argument is used only on the first call; later calls ignore it and return the
        // cached view.
        if (rootView == null) {
            rootView = inflater.inflate(layout, container, false);
        } else {
            // Reuse the existing view after detaching it from its previous parent
            try {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            } catch (NullPointerException e) {
                // A cached view that has no parent makes getParent return null and the cast call
                // throw; that case is only logged, and the view is still returned.
                Log.e("getPersistentView", e.getMessage());
            }
        }

        return rootView;
    }
}
