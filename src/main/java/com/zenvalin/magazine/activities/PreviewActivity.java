/*
 * Shows one magazine issue as a popup: a swipeable pager of screenshots or the cover, the title,
 * price label, size, categories and description, and buttons whose visibility follows the issue's
 * state. onCreate reads the intent extras, looks up the issue by id in IssueManager, and then runs
 * initialize, setupAction and setupLayout in that order. The action, update and delete buttons
 * hand the issue to the shelf activity obtained from ActivityManager and then close this screen.
 * Tapping a cover, or the isShowPreviewPage extra, opens IssuePreviewActivity for a result, and
 * RESULT_OK from it runs the same issue action as the action button.
 */
package com.zenvalin.magazine.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.magazine.views.CirclePageIndicator;
import com.zenvalin.magazine.views.adapters.CoverAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BasePopupActivity implements CoverAdapter.OnItemClickListener {
  @BindView(R.id.layout_container) RelativeLayout mLayoutContainer;
  @BindView(R.id.layoutIssueInfo)  LinearLayout mLayoutIssueInfo;
  @BindView(R.id.button_close) ImageButton mButtonClose;

  @BindView(R.id.coverViewPager) ViewPager mCoverViewPager;
  @BindView(R.id.indicator)      CirclePageIndicator mIndicator;

  @BindView(R.id.issueTitle) TextView mIssueTitle;
  @BindView(R.id.issuePrice) TextView mIssuePrice;
  @BindView(R.id.issueSize) TextView mIssueSize;

  @BindView(R.id.issueDescription) TextView mIssueDescription;
  @BindView(R.id.issueCategory)    TextView mIssueCategory;

  @BindView(R.id.button_action) Button mButtonAction;
  @BindView(R.id.button_update) Button mButtonUpdate;
  @BindView(R.id.button_delete) Button mButtonDelete;

  @BindString(R.string.ACTION_REMOTE_TEXT)     String sDownload;
  @BindString(R.string.PURCHASED_TEXT)         String sPurchased;
  @BindString(R.string.ACTION_DOWNLOADED_TEXT) String sRead;
  @BindString(R.string.SUBSCRIBE_BUTTON_TEXT)  String sSubscribe;
  @BindString(R.string.ACTION_UNLOCK_TEXT)     String sUnlock;
  @BindString(R.string.RETRIEVING_TEXT)        String sRetrievingPrice;
  @BindString(R.string.PURCHASE_PRODUCT_FREE)  String sFree;

  private static final String TAG = "PreviewActivity";

  private String mActionButtonTitle;
  private Issue mIssue;
  private Boolean isShowPreviewPage;
  private String[] mPreviewUrls;

  /**
   * Used both to start IssuePreviewActivity and to recognise its answer in onActivityResult.
   */
  static final int ISSUE_PREVIEW_ACTIVITY_REQUEST_CODE = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so that it is already set while the base class's onCreate
    // runs.
    screenTitle = "screen_preview";
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview);
    ButterKnife.bind(this);

    Intent intent = getIntent();
    // initialize replaces this value with the issue's own action label.
    mActionButtonTitle = intent.getStringExtra("actionButtonTitle");
    String issueId     = intent.getStringExtra("issueId");
    // An unknown or missing id leaves mIssue null. Each use below checks for that and falls back
    // to empty labels and hidden buttons.
    mIssue = IssueManager.getInstance().getIssueById(issueId);
    isShowPreviewPage = intent.getBooleanExtra("isShowPreviewPage", false);
    mPreviewUrls = intent.getStringArrayExtra("previewUrls");

    initialize();
    setupAction();
    setupLayout();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Other request codes and cancelled previews are ignored.
    if (requestCode == ISSUE_PREVIEW_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      issueAction();
    }
  }

  private void setupLayout() {
    // The container takes the system bar heights as its top and bottom padding and consumes the
    // insets, so its children are not padded again.
    mLayoutContainer.setOnApplyWindowInsetsListener((view, inset) -> {
      view.setPadding(view.getPaddingLeft(), inset.getSystemWindowInsetTop(), view.getPaddingRight(), inset.getSystemWindowInsetBottom());

      return inset.consumeSystemWindowInsets();
    });

    // Asks for an insets pass now, so the listener runs for the current window.
    mLayoutContainer.requestApplyInsets();
  }

  /**
   * Computes the pager's side padding in pixels so that a 234dp cover sits centred with its
   * neighbours peeking in. On a 1080 px phone at density 3, 234dp is 702 px, so the result is
   * (1080 - 702) / 2 + 16 = 205. Extra-large tablets use a fixed 488dp width instead, and other
   * tablets subtract 216 px. The added 16 is in pixels, not dp. A screen narrower than 234dp gives
   * a negative value before the 16 is added.
   */
  private int getPadding() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    if (AppConfiguration.getDeviceType().equals("tablet")) {
      int screenWidth = displayMetrics.widthPixels;
      if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 488, getResources().getDisplayMetrics());
      } else {
        screenWidth -= 216;
      }

      // center a 234dp wide cover in the available width
      int padding = (screenWidth - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 234, getResources().getDisplayMetrics())) / 2;

      padding = padding + 16;

      return padding;
    }

    int screenWidth = displayMetrics.widthPixels;
    int padding = (screenWidth - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 234, getResources().getDisplayMetrics())) / 2;

    padding = padding + 16;
    return padding;
  }

  private void initialize() {
    // With clipping off, the padding area still draws the neighbouring pages.
    mCoverViewPager.setClipToPadding(false);
    int dpWidthInPx  = getPadding();
    mCoverViewPager.setPadding(dpWidthInPx, 0, dpWidthInPx, 0);
    mCoverViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
      @Override
      public void transformPage(View page, float position) {

        // Positions are clamped to -1..1. The left side scales linearly up from 0.8 at -1, and the
        // right side starts from 1.3 - position. The centred page at 0 gets 0.8 + 1.3 * 0.2 =
        // 1.06, a page at 1 gets 0.86 and a page at -0.5 gets 0.9.
        if (position < -1) {
          position = -1;
        } else if (position > 1) {
          position = 1;
        }
        float tempScale = position < 0 ? 1 + position : 1.3f - position;
        float slope = 1.0f - 0.8f;
        float scaleValue = 0.8f + tempScale * slope;

        page.setScaleX(scaleValue);
        page.setScaleY(scaleValue);

      }
    });
    // An issue without price information yields an empty string, which leaves the label blank.
    String labelPrice = getLabelPriceForIssue().toUpperCase();
    mIssuePrice.setText(labelPrice);

    if (mIssue != null) {
      List<String> catsList = new ArrayList<>(mIssue.getCategories());

      // Categories are joined as "A, B", and an empty list shows a dash.
      String cats = catsList.size() == 0
              ? "-"
              : TextUtils.join(", ", catsList);

      mIssueCategory.setText(cats);


      List<String> screenShotsArray;
      // Without screenshots the cover becomes the only page, which also hides the page indicator
      // below.
      if (mIssue.getScreenShots() != null && mIssue.getScreenShots().size() > 0) {
        screenShotsArray = new ArrayList<>(mIssue.getScreenShots());
      } else {
        screenShotsArray = new ArrayList<>();
        screenShotsArray.add(0, mIssue.getCover());
      }

      if (screenShotsArray.size() == 1) {
        mIndicator.setVisibility(View.INVISIBLE);
      }

      // Cover clicks come back through onItemClick, which opens the preview.
      CoverAdapter coverAdapter = new CoverAdapter(this, mCoverViewPager, screenShotsArray);
      coverAdapter.setOnItemClickListener(this);
      mIndicator.setViewPager(mCoverViewPager);

      mIssueTitle.setText(mIssue.getTitle());
      mIssueDescription.setText(mIssue.getInfo());

      long sizeFile = mIssue.getSize();
      mIssueSize.setText(formatterFileSize(sizeFile));
      // A size of 0 hides the label instead of showing "0".
      mIssueSize.setVisibility(sizeFile == 0 
                                  ? View.GONE 
                                  : View.VISIBLE);
    }


    mActionButtonTitle = getLabelActionForIssue();

    // Update starts hidden and is shown only when an action label exists and the issue reports an
    // available update.
    mButtonUpdate.setVisibility(View.GONE);
    // No action label means neither the action button nor the delete button is shown.
    if (mActionButtonTitle.length() == 0) {
      mButtonAction.setVisibility(View.GONE);
      mButtonDelete.setVisibility(View.GONE);
    } else {
      mButtonAction.setText(mActionButtonTitle);
      mButtonUpdate.setText(R.string.ACTION_UPDATE_TEXT);
      if (mIssue != null) {
        mButtonUpdate.setVisibility(mIssue.isUpdateAvailable() 
                                    ? View.VISIBLE 
                                    : View.GONE);
      }

      mButtonDelete.setText(R.string.ACTION_DELETE_TEXT);
      // Delete appears only when the action label matches the downloaded-issue label, ignoring
      // case.
      mButtonDelete.setVisibility(mActionButtonTitle.toLowerCase().equals(getResources().getString(R.string.ACTION_DOWNLOADED_TEXT).toLowerCase()) 
                                  ? View.VISIBLE 
                                  : View.GONE);
    }

    // Pre-installed issues never offer delete, overriding the choice above.
    if (mIssue != null && mIssue.isPreInstall()) {
      mButtonDelete.setVisibility(View.GONE);
    }

    // Opens the preview at once when the caller asks for it, though it still needs preview URLs.
    if (isShowPreviewPage) {
      issuePreview();
    }
  }

  /**
   * Picks the unit from the base-1024 logarithm. For 1,572,864 bytes the log is 2.07, so the digit
   * group is 2, and 1,572,864 / 1024² = 1.5 gives "1.5 MB". 1,000 bytes stays in group 0 as "1,000
   * B". Zero or negative sizes return "0".
   */
  private String formatterFileSize(long size) {
    if (size <= 0) return "0";
    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
    int digitGroups = (int)(Math.log10(size)/Math.log10(1024));
    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
  }

  private String getLabelPriceForIssue() {
    String priceString = "";
    if (mIssue != null) {
      String status = mIssue.getIssueStatus();

      if (mIssue.getUnlockType() != null) {
        String unlockType = mIssue.getUnlockType();
        // Unlock type "free" shows the free label, and any type other than "paid" is shown as it
        // is. A paid issue with a price shows the purchased label if its status is "purchased",
        // and otherwise the price itself.
        if (unlockType.equals("free")) {
          //case app free
          return sFree;
        }
        if (!unlockType.equals("paid")) {
          return mIssue.getUnlockType();
        }
        if (mIssue.getPrice() != null) {
          //case app purchased
          if (status != null && status.equals("purchased")) {
            return sPurchased;
          }
          return mIssue.getPrice();
        }
      }

      // paid issues without a price fall back to the status label
      if (status != null) {
        // A null unlock type also lands here, and a status not listed below leaves the string
        // empty.
        if (status.equals("remote")) {
          //case app free
          priceString = sFree;
        } else if (status.equals("purchased")) {
          //case app purchased
          priceString = sPurchased;
        } else if (status.equals("unpriced") || status.equals("purchasable")) {
          //case app not purchased
          priceString = sRetrievingPrice;
        }
      }
    }

    return priceString;
  }

  /**
   * An empty result hides the action and delete buttons in initialize.
   */
  private String getLabelActionForIssue() {
    String actionString = "";

    if (mIssue != null) {
      String issueAction = mIssue.getIssueAction();
      if (issueAction != null) {
        actionString = issueAction;
      }
    }

    return actionString;
  }

  private void setupAction() {
    // On tablets, a tap on the container closes the popup as cancelled.
    if (AppConfiguration.getDeviceType().equals("tablet")) {
      mLayoutContainer.setOnClickListener(view -> {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();

        // Called right after finish so that the exit uses these fade animations instead of the
        // default ones.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
      });
    }
  }

  private void issueAction() {
    if (mIssue != null) {
      // Hands the issue to the shelf activity's triggerIssueAction and closes the popup. Nothing
      // happens when there is no issue.
      ActivityManager.getInstance().getShelfActivityInstance().get().triggerIssueAction(mIssue);
      finish();
    }


  }

  private void issueUpdate() {
    if (mIssue != null) {
      ActivityManager.getInstance().getShelfActivityInstance().get().updateIssue(mIssue);
      finish();
    }
  }

  private void issueDelete() {
    if (mIssue != null) {
      ActivityManager.getInstance().getShelfActivityInstance().get().deleteIssue(mIssue);
      finish();
    }
  }

  @OnClick(R.id.button_action)
  public void actionButtonPressed(View view) {
    issueAction();
  }

  @OnClick(R.id.button_update)
  public void updateButtonPressed(View view) {
    issueUpdate();
  }

  @OnClick(R.id.button_delete)
  public void deleteButtonPressed(View view) {
    issueDelete();
  }

  @OnClick(R.id.button_close)
  public void closeButtonPressed(View view) {
    // Cancelled with an empty intent, so the caller gets a result but no data.
    Intent intent = new Intent();
    setResult(Activity.RESULT_CANCELED, intent);
    finish();
  }

  @Override
  public void onItemClick() {
    issuePreview();
  }

  private void issuePreview() {
    // The preview opens only when there is an issue and at least one preview URL. Otherwise the
    // click does nothing.
    if (mIssue != null && mPreviewUrls != null && mPreviewUrls.length > 0) {
      Intent intent = new Intent(this, IssuePreviewActivity.class);
      intent.putExtra("issueId", mIssue.getID());
      intent.putExtra("issueActionButton", mActionButtonTitle);
      intent.putExtra("previewUrls", mPreviewUrls);

      // Started for a result, so RESULT_OK comes back through onActivityResult and runs the issue
      // action.
      startActivityForResult(intent, ISSUE_PREVIEW_ACTIVITY_REQUEST_CODE);
    }
  }
}
