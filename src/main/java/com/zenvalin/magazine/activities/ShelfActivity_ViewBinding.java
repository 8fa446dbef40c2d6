/*
 * Connects ShelfActivity's drawer, side menu, tab bar, tutorial and error panel views to its
 * fields and hooks five buttons to their handlers. It also loads 26 display strings when
 * constructed, and unbind clears the view fields and listeners. Both b_account and button_account
 * call onAccountClick. Every listener view comes from a required lookup, so all five are non-null
 * during unbind. skeletonFrame is the only field that may be left null.
 */
package com.zenvalin.magazine.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.views.ViewTutorial;

public class ShelfActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ShelfActivity target;

  /**
   * Views that got a listener here, kept so unbind can detach it. On this screen view7f0a004c is a
   * required close button and is never null after construction.
   */
  private View view7f0a01b1;

  private View view7f0a0147;

  private View view7f0a004c;

  private View view7f0a02d4;

  private View view7f0a01b5;

  @androidx.annotation.UiThread
  public ShelfActivity_ViewBinding(ShelfActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @androidx.annotation.UiThread
  public ShelfActivity_ViewBinding(final ShelfActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Plain findViewById with no required-view error, so skeletonFrame stays null when the layout
    // lacks that id.
    target.skeletonFrame = source.findViewById(R.id.skeletonFrame);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mLayoutProgressIndicator = Utils.findRequiredViewAsType(source, R.id.layout_view_progress_indicator, "field 'mLayoutProgressIndicator'", RelativeLayout.class);
    // b_account is stored as mButtonAccount and wired to onAccountClick; the same handler is
    // attached again to button_account below.
    view = Utils.findRequiredView(source, R.id.b_account, "field 'mButtonAccount' and method 'onAccountClick'");
    target.mButtonAccount = Utils.castView(view, R.id.b_account, "field 'mButtonAccount'", Button.class);
    view7f0a0147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_language, "field 'mButtonLanguage' and method 'onLanguageClick'");
    target.mButtonLanguage = Utils.castView(view, R.id.button_language, "field 'mButtonLanguage'", Button.class);
    view7f0a01b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLanguageClick(p0);
      }
    });
    target.mRecyclerViewSideMenu = Utils.findRequiredViewAsType(source, R.id.recyler_view_side_menu, "field 'mRecyclerViewSideMenu'", RecyclerView.class);
    target.mLayoutContainerAccount = Utils.findRequiredViewAsType(source, R.id.layout_container_account, "field 'mLayoutContainerAccount'", RelativeLayout.class);
    target.mTextVersion = Utils.findRequiredViewAsType(source, R.id.text_version, "field 'mTextVersion'", TextView.class);
    target.mSeparator = Utils.findRequiredViewAsType(source, R.id.separator, "field 'mSeparator'", ImageView.class);
    target.mLayoutTutorial = Utils.findRequiredViewAsType(source, R.id.layoutTutorial, "field 'mLayoutTutorial'", ViewTutorial.class);
    target.mLayoutTabBar = Utils.findRequiredViewAsType(source, R.id.layoutTabBar, "field 'mLayoutTabBar'", LinearLayout.class);
    target.mLayoutViewErrorInfo = Utils.findRequiredViewAsType(source, R.id.layout_view_error_info, "field 'mLayoutViewErrorInfo'", LinearLayout.class);
    // label_title and label_message are searched across the whole tree, not only inside
    // mLayoutViewErrorInfo, and findViewById returns the first match it reaches.
    target.mLabelTitleErrorInfo = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitleErrorInfo'", TextView.class);
    target.mLabelMessageErrorInfo = Utils.findRequiredViewAsType(source, R.id.label_message, "field 'mLabelMessageErrorInfo'", TextView.class);
    // Required here, unlike the optional close button on the popup screens, so a shelf layout
    // without button_close fails to bind.
    view = Utils.findRequiredView(source, R.id.button_close, "method 'closeButtonPressed'");
    view7f0a004c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_try_again, "method 'tryAgainButtonPressed'");
    view7f0a02d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgainButtonPressed(p0);
      }
    });
    // Second entry point to onAccountClick. This view is not stored on the activity, only in
    // view7f0a01b5 for unbind.
    view = Utils.findRequiredView(source, R.id.button_account, "method 'onAccountClick'");
    view7f0a01b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountClick(p0);
      }
    });

    // All 26 strings are resolved once from the source view's context at bind time, so they hold
    // the text for the configuration active when binding ran.
    Context context = source.getContext();
    Resources res = context.getResources();

    target.sDownloaded = res.getString(R.string.ACTION_DOWNLOADED_TEXT);
    target.sUpdate = res.getString(R.string.ACTION_UPDATE_TEXT);
    target.sUpdateAlertTitle = res.getString(R.string.UPDATE_ALERT_TITLE);
    target.sUpdateAlertMessage = res.getString(R.string.UPDATE_ALERT_MESSAGE);
    target.sConfirmation = res.getString(R.string.DELETE_ALERT_TITLE);
    target.sConfirmationDelete = res.getString(R.string.DELETE_ALERT_MESSAGE);
    target.sDelete = res.getString(R.string.DELETE_ALERT_BUTTON_OK);
    target.sNo = res.getString(R.string.TITLE_CANCEL);
    target.sOk = res.getString(R.string.TITLE_OK);
    target.sClose = res.getString(R.string.TITLE_CLOSE);
    target.sPurchaseComplete = res.getString(R.string.ISSUE_PURCHASE_SUCCESSFUL_MESSAGE);
    target.sErrorPurchase = res.getString(R.string.ISSUE_PURCHASE_FAILED_TITLE);
    target.sInfoPurchaseUnlocked = res.getString(R.string.INFO_PURCHASES_UNLOCKED);
    target.sErrorDownload = res.getString(R.string.ERROR_DOWNLOAD_TASK_IO);
    target.sRestoreIssueSuccess = res.getString(R.string.RESTORE_ISSUE_SUCCESS);
    target.sRestoreIssueFailed = res.getString(R.string.RESTORE_FAILED_TITLE);
    target.sReedemCode = res.getString(R.string.SIDE_MENU_REDEEM);
    target.sMyAccount = res.getString(R.string.SIDE_MENU_MY_ACCOUNT);
    target.sLogin = res.getString(R.string.SIDE_MENU_SIGN_IN);
    target.sLogout = res.getString(R.string.SIDE_MENU_SIGN_OUT);
    target.sVersion = res.getString(R.string.SIDE_MENU_VERSION);
    target.sViewErrorTitle = res.getString(R.string.VIEW_ERROR_TITLE);
    target.sViewErrorMessage = res.getString(R.string.VIEW_ERROR_MESSAGE);
    target.sContactUs = res.getString(R.string.SIDE_MENU_CONTACT);
    target.sAllCategories = res.getString(R.string.ALL_CATEGORIES_TITLE);
    target.sFree = res.getString(R.string.PURCHASE_PRODUCT_FREE);
  }

  @Override
  public void unbind() {
    ShelfActivity target = this.target;
    // The target field doubles as the bound flag: after the first unbind it is null, and a repeat
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // skeletonFrame is cleared like the other fields even though it may already be null.
    target.skeletonFrame = null;
    target.mDrawerLayout = null;
    target.mLayoutProgressIndicator = null;
    target.mButtonAccount = null;
    target.mButtonLanguage = null;
    target.mRecyclerViewSideMenu = null;
    target.mLayoutContainerAccount = null;
    target.mTextVersion = null;
    target.mSeparator = null;
    target.mLayoutTutorial = null;
    target.mLayoutTabBar = null;
    target.mLayoutViewErrorInfo = null;
    target.mLabelTitleErrorInfo = null;
    target.mLabelMessageErrorInfo = null;

    // No null checks are needed, because each of these views came from a required lookup in the
    // constructor.
    view7f0a0147.setOnClickListener(null);
    view7f0a0147 = null;
    view7f0a01b1.setOnClickListener(null);
    view7f0a01b1 = null;
    view7f0a004c.setOnClickListener(null);
    view7f0a004c = null;
    view7f0a02d4.setOnClickListener(null);
    view7f0a02d4 = null;
    view7f0a01b5.setOnClickListener(null);
    view7f0a01b5 = null;

    // Base bindings are released after this class's own fields and listeners.
    super.unbind();
  }
}
