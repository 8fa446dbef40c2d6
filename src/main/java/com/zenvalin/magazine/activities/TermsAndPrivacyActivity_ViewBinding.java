/*
 * Connects TermsAndPrivacyActivity's layout container, WebView and close-button click to a root
 * view, and detaches them in unbind. The container and WebView are required and throw if missing.
 * The close button is wired only when present and goes through DebouncingOnClickListener to
 * closeButtonPressed. A second unbind throws IllegalStateException because target is cleared on
 * the first.
 */
package com.zenvalin.magazine.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class TermsAndPrivacyActivity_ViewBinding extends BaseActivity_ViewBinding {

    private TermsAndPrivacyActivity target;
    private View buttonCloseView;


    @UiThread
    public TermsAndPrivacyActivity_ViewBinding(TermsAndPrivacyActivity target) {
        // The window decor view is used as the root when none is given.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TermsAndPrivacyActivity_ViewBinding(final TermsAndPrivacyActivity target, View view) {
        super(target, view);
        this.target = target;

        target.mLayoutContainer = Utils.findRequiredViewAsType(view, R.id.layout_container, "field 'mLayoutContainer'", RelativeLayout.class);
        target.mWebView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'mWebView'", WebView.class);

        View button = view.findViewById(R.id.button_close);
        // A missing close button is allowed, and buttonCloseView then stays null.
        if (button != null) {
            buttonCloseView = button;
            button.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.closeButtonPressed(view);
                }
            });
        }
    }

    @Override
    public void unbind() {
        TermsAndPrivacyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutContainer = null;
        target.mWebView = null;

        // The listener is detached only if it was set during binding.
        if (buttonCloseView != null) {
            buttonCloseView.setOnClickListener(null);
            buttonCloseView = null;
        }

        super.unbind();
    }
}
