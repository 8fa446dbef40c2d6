/*
 * Shows the subscription products in a popup list and hands the user's choice to the shelf
 * screen's purchase flow. onCreate binds views, styles the action bar and, on tablets, lets a tap
 * on the outer container close the popup. setup then wires the header, the footer and its buttons,
 * and loadData builds the adapter once and refreshes the footer's subscription state. Products
 * come from the app bundle's subscription JSON, and each entry's "google" id is resolved through
 * InAppPurchaseManager. The ShelfActivity reference obtained in setup is shared by the login,
 * restore and subscribe actions, and purchase verification events re-run loadData so the footer
 * follows the result.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.billingclient.api.ProductDetails;
import com.bumptech.glide.Glide;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AppPageManager;
import com.zenvalin.magazine.managers.InAppPurchaseManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.PurchaseManager;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.events.PurchaseVerifyCompleteEvent;
import com.zenvalin.magazine.utils.events.PurchaseVerifyErrorEvent;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.magazine.views.adapters.SubscribeAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActivity extends BasePopupActivity {
    private static final String TAG = "SubscribeActivity";
    //Widgets
    @BindView(R.id.layout_container)
    RelativeLayout mLayoutContainer;
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.imageView)
    ImageView mImageView;
    @BindString(R.string.SUBSCRIBE_BUTTON_SUBSCRIBED_TEXT)
    String sSubscribed;
    @BindString(R.string.SUBSCRIBE_INVALID)
    String sSubscribeProductInvalid;
    @BindString(R.string.SUBSCRIBE_SUBSCRIBED)
    String sSubscribeSubscribed;

    /**
     * Footer widgets live in the separately inflated footer view, so they are looked up in setup
     * rather than bound in onCreate, and they stay null until setup has run.
     */
    private Button mButtonRestore;
    private Button mButtonLogin;
    private Button mButtonTerms;
    private Button mButtonPolicy;
    private LinearLayout mLayoutContainerLogin;
    private TextView mTextSubscriptionStatus;

    //Adapter
    private SubscribeAdapter subscribeAdapter;

    /**
     * Null when ActivityManager holds no shelf reference or the referent is gone; every use checks
     * it, so login, restore and subscribe then do nothing on the shelf.
     */
    private ShelfActivity shelfActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // Binding must come before the setup calls, which read mListView and mLayoutContainer.
        ButterKnife.bind(this);

        setupActionBar();
        setupAction();
        // setup must run before loadData, because loadData touches footer widgets that setup
        // creates.
        setup();
        loadData();
    }

    private void setup() {
        WeakReference<ShelfActivity> wShelfActivity = ActivityManager.getInstance().getShelfActivityInstance();
        if (wShelfActivity != null) {
            // get() can still return null here, which leaves shelfActivity null.
            shelfActivity = wShelfActivity.get();
        }

        View headerView = getLayoutInflater().inflate(R.layout.view_header_subscription, null);
        // Passing false makes the header non-selectable, and it shifts every product row's list
        // position up by one.
        mListView.addHeaderView(headerView, null, false);

        View footerView = getLayoutInflater().inflate(R.layout.view_footer_subscription, null);
        mLayoutContainerLogin = (LinearLayout) footerView.findViewById(R.id.layout_container_login);
        mTextSubscriptionStatus = (TextView) footerView.findViewById(R.id.label_subscription_status);
        mButtonLogin = (Button) footerView.findViewById(R.id.button_login);
        mButtonRestore = (Button) footerView.findViewById(R.id.button_restore);
        mButtonTerms = (Button) footerView.findViewById(R.id.button_terms);
        mButtonPolicy = (Button) footerView.findViewById(R.id.button_policy);

        // Header and footer are both in place before loadData calls setAdapter.
        mListView.addFooterView(footerView, null, false);

        mButtonLogin.setOnClickListener(v -> {
            // The popup closes first, and the shelf then opens its sign-in screen.
            finish();

            if(shelfActivity != null) {
                shelfActivity.openSignInScreen();
            }
        });
        mButtonRestore.setOnClickListener(v -> {
            if(shelfActivity != null) {
                shelfActivity.restorePurchases();
            }
        });
        mButtonTerms.setOnClickListener(v -> {
            startActivity(new Intent(this, TermsAndPrivacyActivity.class));
        });
        mButtonPolicy.setOnClickListener(v -> {
            startActivity(new Intent(this, PrivacyAndPolicyActivity.class));
        });

        // Show / hide terms if not available
        String terms = com.zenvalin.magazine.models.Bundle.getInstance().getAppTermsOfService();
        // The button shows only for non-empty text, so both null and "" hide it with GONE.
        mButtonTerms.setVisibility(terms != null && terms.length() > 0 ? View.VISIBLE : View.GONE);

        // Show / hide policy if not available
        String policy = com.zenvalin.magazine.models.Bundle.getInstance().getAppPrivacyPolicy();
        mButtonPolicy.setVisibility(policy != null && policy.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        // The click listener is created only on the first call and keeps the value read at that
        // time, while the footer below uses the value from every call.
        boolean isSubscribed = PurchaseManager.getInstance().getIsSubscribed();

        // Later calls skip this block and only refresh the footer and notify the adapter.
        if (subscribeAdapter == null) {
            final List<JSONObject> products = generateSubscriptionDetailProducts();
            subscribeAdapter = new SubscribeAdapter(this, getLayoutInflater(), products);
            mListView.setAdapter(subscribeAdapter);
            mListView.setOnItemClickListener((parent, view, position, id) -> {
                // position includes the header view
                JSONObject product = products.get(position - 1);
                try {
                    // A missing "google" key throws JSONException, and the tap is then only logged
                    // below.
                    String productIdentifier = product.getString("google");
                    // Null means no details are loaded for this id, which produces the
                    // invalid-product toast.
                    ProductDetails productDetail = InAppPurchaseManager.getInstance().getSubscriptionProductDetails(productIdentifier);
                    if (productDetail != null) {
                        if (isSubscribed) {
                            //User is subscribed
                            this.showToast(
                                    sSubscribeSubscribed,
                                    Toast.LENGTH_LONG
                            );
                        } else {
                            // With no offer details, the tap does nothing and shows no toast.
                            if (productDetail.getSubscriptionOfferDetails() != null) {
                                // An empty formatted price counts as an invalid product, so the
                                // purchase is not started.
                                boolean isFormattedPriceValid = InAppPurchaseManager.getInstance().getProductFormattedPrice(productIdentifier).length() != 0;
                                if (isFormattedPriceValid) {
                                    if(shelfActivity != null) {
                                        shelfActivity.subscribe(productIdentifier);
                                    }
                                } else {
                                    this.showToast(
                                            sSubscribeProductInvalid,
                                            Toast.LENGTH_LONG);
                                }
                            }
                        }
                    }else{
                        this.showToast(
                                sSubscribeProductInvalid,
                                Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }

        // When subscribed, the status label shows, restore is disabled and the login prompt is
        // hidden.
        if (isSubscribed) {
            mTextSubscriptionStatus.setVisibility(View.VISIBLE);
            mButtonRestore.setEnabled(false);
            mLayoutContainerLogin.setVisibility(View.GONE);
        }else{
            mTextSubscriptionStatus.setVisibility(View.GONE);
            mButtonRestore.setEnabled(true);
            // Login is offered only if the bundle enables both login and account and no user
            // session exists.
            mLayoutContainerLogin.setVisibility(com.zenvalin.magazine.models.Bundle.getInstance().getIsAppShowLogin()
                    && com.zenvalin.magazine.models.Bundle.getInstance().getIsShowAccount()
                    && !Reader.getInstance().isUserSession() ? View.VISIBLE : View.GONE);
        }
        // This redraws the rows so they reflect the current subscription state.
        subscribeAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the bundle's subscription array into a list in order. A null array gives an empty
     * list, and entries that are not JSON objects are skipped after logging.
     */
    private List<JSONObject> generateSubscriptionDetailProducts() {
        final List<JSONObject> products = new ArrayList<>();
        JSONArray JSONProducts = com.zenvalin.magazine.models.Bundle.getInstance().getAppSubscriptionsDetail();
        if (JSONProducts != null) {
            for (int i = 0; i < JSONProducts.length(); i++) {
                try {
                    JSONObject product = JSONProducts.getJSONObject(i);
                    products.add(product);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return products;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor()));
            ToolbarHelper.colorizeActionbar(actionBar, com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), this);
        }
    }

    private void setupAction() {
        // Only on tablets does a tap on the surrounding container dismiss the popup, using a fade.
        if (AppConfiguration.getDeviceType().equals("tablet")) {
            mLayoutContainer.setOnClickListener(view -> {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
            });
        }
    }

    private void setupImageBackground() {
        String modalBackgroundImage = com.zenvalin.magazine.models.Bundle.getInstance().getAppModalBackgroundImage();
        if (modalBackgroundImage != null) {
            modalBackgroundImage = "http://cdn.publisher.example/" + modalBackgroundImage;
            Glide.with(this).load(modalBackgroundImage).into(mImageView);
        }
    }

    @Optional
    @OnClick(R.id.button_close)
    public void closeButtonPressed(View view) {
        finish();
    }

    /**
     * Events
     */

    @Subscribe
    public void onEventMainThread(PurchaseVerifyCompleteEvent event) {
        // The refresh runs first, so the footer shows the new state before AppPageManager reacts.
        loadData();

        AppPageManager.getInstance().showPageOnSubscribe();
    }

    @Subscribe
    public void onEventMainThread(PurchaseVerifyErrorEvent event) {
        // The refresh resets the footer, for example re-enabling restore when not subscribed.
        loadData();

        Log.e(TAG, "Subscribe failed = " + event.getThrowable().getMessage());
        LogManager.getInstance().addLog("warning", "Subscribe", "subscribe: failed with error = " + event.getThrowable().getLocalizedMessage());
    }
}
