/*
 * Shows an already built ReactRootView as the fragment's view instead of inflating a layout. The
 * view is kept in a field set by newInstance, not in fragment arguments, so only instances made
 * there have it.
 */
package com.zenvalin.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactRootView;

/**
 * Hosts the React Native root view built by {@link ReactActivity} in the reactFrame container.
 */
public class ReactFragment extends Fragment {
    private ReactRootView mReactRootView;

    public static ReactFragment newInstance(ReactRootView reactRootView) {
        ReactFragment fragment = new ReactFragment();
        fragment.mReactRootView = reactRootView;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the given root view as is; null means the fragment has no view.
        return mReactRootView;
    }
}
