/*
 * Binds PrivacyAndPolicyActivity's container and web view as required views, and wires the close
 * button only when the layout contains one. Because that button is optional, both the constructor
 * and unbind() check it for null. Layouts without it bind and unbind without error. unbind() nulls
 * the target first, so a second call throws.
 */
package com.zenvalin.magazine.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

/**
 * PrivacyAndPolicyActivity_ViewBinding
 * Class binder for {@link PrivacyAndPolicyActivity}.
 */
public class PrivacyAndPolicyActivity_ViewBinding extends BaseActivity_ViewBinding {

    private PrivacyAndPolicyActivity target;

    private View buttonCloseView;

    public PrivacyAndPolicyActivity_ViewBinding(PrivacyAndPolicyActivity target) {

        // The decor view root lets the lookups reach every view in the window.
        this(target, target.getWindow().getDecorView());
    }

    public PrivacyAndPolicyActivity_ViewBinding(final PrivacyAndPolicyActivity target, View source) {

        super(target, source);
        this.target = target;

        target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", RelativeLayout.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);

        View view;
        // A plain findViewById is used here rather than a required lookup, matching the @Optional
        // close handler; a missing button leaves buttonCloseView null.
        view = source.findViewById(R.id.button_close);
        if (view != null) {
            buttonCloseView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.closeButtonPressed(v);
                }
            });
        }
    }

    @Override
    public void unbind() {

        PrivacyAndPolicyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutContainer = null;
        target.mWebView = null;

        // Null only when the layout had no close button, so there is no listener to remove.
        if (buttonCloseView != null) {
            buttonCloseView.setOnClickListener(null);
            buttonCloseView = null;
        }


        super.unbind();
    }
}
