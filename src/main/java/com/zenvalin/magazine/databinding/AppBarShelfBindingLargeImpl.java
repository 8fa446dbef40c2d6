package com.zenvalin.magazine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The layout-large variant binds the same views as the default one.
 */
public class AppBarShelfBindingLargeImpl extends AppBarShelfBindingImpl {

    public AppBarShelfBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
