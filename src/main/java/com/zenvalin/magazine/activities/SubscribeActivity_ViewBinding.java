/*
 * Connects SubscribeActivity's bound fields, close-button click and strings to a root view, and
 * detaches them in unbind. The three widgets are required: Utils.findRequiredViewAsType throws if
 * an id is absent or has the wrong type. The close button is optional and gets a listener only
 * when found. unbind may run once only, since a second call throws IllegalStateException.
 */
package com.zenvalin.magazine.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class SubscribeActivity_ViewBinding extends BaseActivity_ViewBinding {

    private SubscribeActivity target;
    private View buttonCloseView;

    @UiThread
    public SubscribeActivity_ViewBinding(SubscribeActivity target) {
        // With no root given, the activity's window decor view serves as the root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SubscribeActivity_ViewBinding(final SubscribeActivity target, View view) {
        super(target, view);
        this.target = target;

        target.mLayoutContainer = Utils.findRequiredViewAsType(view, R.id.layout_container, "field 'mLayoutContainer'", RelativeLayout.class);
        target.mListView = Utils.findRequiredViewAsType(view, R.id.listView, "field 'mListView'", ListView.class);
        target.mImageView = Utils.findRequiredViewAsType(view, R.id.imageView, "field 'mImageView'", ImageView.class);

        // A plain findViewById is used here because the button may be missing; a null result
        // leaves buttonCloseView null.
        View button = view.findViewById(R.id.button_close);
        if (button != null) {
            buttonCloseView = button;
            // DebouncingOnClickListener ignores rapid repeat clicks before calling
            // closeButtonPressed.
            button.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.closeButtonPressed(view);
                }
            });
        }

        Context context = view.getContext();
        Resources resources = context.getResources();
        // Strings are resolved once from the view's context resources and are not cleared by
        // unbind.
        target.sSubscribed = resources.getString(R.string.SUBSCRIBE_BUTTON_SUBSCRIBED_TEXT);
        target.sSubscribeProductInvalid = resources.getString(R.string.SUBSCRIBE_INVALID);
        target.sSubscribeSubscribed = resources.getString(R.string.SUBSCRIBE_SUBSCRIBED);
    }

    @Override
    public void unbind() {
        SubscribeActivity target = this.target;
        // Clearing target makes a second unbind fail here instead of touching fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutContainer = null;
        target.mListView = null;
        target.mImageView = null;

        // The listener is removed only if the button was found and wired during binding.
        if (buttonCloseView != null) {
            buttonCloseView.setOnClickListener(null);
            buttonCloseView = null;
        }
        super.unbind();
    }
}
