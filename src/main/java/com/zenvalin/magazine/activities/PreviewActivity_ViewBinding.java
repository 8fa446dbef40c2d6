/*
 * Wires a PreviewActivity to its layout. The constructor looks up each required view under the
 * source root and casts it into the activity's fields. It attaches debounced click listeners that
 * forward to the four button handlers, and it loads seven strings from the context's resources
 * into the activity. The parent binding runs first through super. unbind() clears the stored
 * target, nulls every view field, detaches each listener and drops the held button views, then
 * lets the parent clear its own bindings; a second call throws.
 */
package com.zenvalin.magazine.activities;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.views.CirclePageIndicator;

/**
 * PreviewActivity_ViewBinding
 * Class binder for {@link PreviewActivity}.
 */
public class PreviewActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Activity whose fields are filled; set to null by unbind() so that a repeated unbind is
     * detected.
     */
    private PreviewActivity target;

    /**
     * Button views are kept only so that unbind() can remove the click listeners attached in the
     * constructor.
     */
    private View buttonCloseView;
    private View buttonActionView;
    private View buttonUpdateView;
    private View buttonDeleteView;

    public PreviewActivity_ViewBinding(PreviewActivity target) {
        // Uses the window's decor view as the root, so every id is searched across the whole
        // activity window.
        this(target, target.getWindow().getDecorView());
    }

    public PreviewActivity_ViewBinding(final PreviewActivity target, View source) {
        super(target, source);
        this.target = target;

        // A required lookup fails with an exception naming this description if the id is absent or
        // the view has another type, instead of leaving the field null.
        target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", RelativeLayout.class);

        View view;
        // The view is looked up once and then cast, because the same view both fills mButtonClose
        // and receives the click listener; the description names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.button_close, "field 'mButtonClose' and method 'closeButtonPressed'");
        target.mButtonClose = Utils.castView(view, R.id.button_close, "field 'mButtonClose'", ImageButton.class);
        buttonCloseView = view;
        // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not
        // run closeButtonPressed twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeButtonPressed(v);
            }
        });

        target.mCoverViewPager = Utils.findRequiredViewAsType(source, R.id.coverViewPager, "field 'mCoverViewPager'", ViewPager.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
        target.mIssuePrice = Utils.findRequiredViewAsType(source, R.id.issuePrice, "field 'mIssuePrice'", TextView.class);
        target.mIssueSize = Utils.findRequiredViewAsType(source, R.id.issueSize, "field 'mIssueSize'", TextView.class);

        view = Utils.findRequiredView(source, R.id.button_action, "field 'mButtonAction' and method 'actionButtonPressed'");
        target.mButtonAction = Utils.castView(view, R.id.button_action, "field 'mButtonAction'", Button.class);
        buttonActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionButtonPressed(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.button_update, "field 'mButtonUpdate' and method 'updateButtonPressed'");
        target.mButtonUpdate = Utils.castView(view, R.id.button_update, "field 'mButtonUpdate'", Button.class);
        buttonUpdateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.updateButtonPressed(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.button_delete, "field 'mButtonDelete' and method 'deleteButtonPressed'");
        target.mButtonDelete = Utils.castView(view, R.id.button_delete, "field 'mButtonDelete'", Button.class);
        buttonDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteButtonPressed(v);
            }
        });

        target.mLayoutIssueInfo = Utils.findRequiredViewAsType(source, R.id.layoutIssueInfo, "field 'mLayoutIssueInfo'", LinearLayout.class);
        target.mIssueTitle = Utils.findRequiredViewAsType(source, R.id.issueTitle, "field 'mIssueTitle'", TextView.class);
        target.mIssueCategory = Utils.findRequiredViewAsType(source, R.id.issueCategory, "field 'mIssueCategory'", TextView.class);
        target.mIssueDescription = Utils.findRequiredViewAsType(source, R.id.issueDescription, "field 'mIssueDescription'", TextView.class);

        // These strings come from the source view's context, so they follow its configuration;
        // they are plain values, and unbind() leaves them in place.
        Resources resources = source.getContext().getResources();
        target.sFree = resources.getString(R.string.PURCHASE_PRODUCT_FREE);
        target.sPurchased = resources.getString(R.string.PURCHASED_TEXT);
        target.sRetrievingPrice = resources.getString(R.string.RETRIEVING_TEXT);
        target.sDownload = resources.getString(R.string.ACTION_REMOTE_TEXT);
        target.sRead = resources.getString(R.string.ACTION_DOWNLOADED_TEXT);
        target.sSubscribe = resources.getString(R.string.SUBSCRIBE_BUTTON_TEXT);
        target.sUnlock = resources.getString(R.string.ACTION_UNLOCK_TEXT);
    }

    @Override
    public void unbind() {
        PreviewActivity target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind call hits the guard above.
        this.target = null;

        target.mLayoutContainer = null;
        target.mButtonClose = null;
        target.mCoverViewPager = null;
        target.mIndicator = null;
        target.mIssuePrice = null;
        target.mIssueSize = null;
        target.mButtonAction = null;
        target.mButtonUpdate = null;
        target.mButtonDelete = null;
        target.mLayoutIssueInfo = null;
        target.mIssueTitle = null;
        target.mIssueCategory = null;
        target.mIssueDescription = null;

        // All four button views were found with required lookups, so they are non-null here and
        // need no null check.
        buttonCloseView.setOnClickListener(null);
        buttonCloseView = null;
        buttonActionView.setOnClickListener(null);
        buttonActionView = null;
        buttonUpdateView.setOnClickListener(null);
        buttonUpdateView = null;
        buttonDeleteView.setOnClickListener(null);
        buttonDeleteView = null;

        // The parent unbind runs last, after this class has cleared its own fields and listeners.
        super.unbind();
    }
}
