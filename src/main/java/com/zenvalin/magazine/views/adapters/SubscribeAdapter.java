/*
 * Builds one list row per subscription JSON object, preferring the store's formatted price and
 * free-trial details from InAppPurchaseManager and falling back to the JSON "price" in a dimmed
 * row when no store price is found. Each getView call inflates a new row and binds this adapter's
 * view fields to it through ButterKnife, so those fields always point at the most recently built
 * row. Whether the user is subscribed is read once from PurchaseManager in the constructor. For a
 * subscribed user, IssueManager decides which rows stay fully opaque. generateTrial turns an ISO
 * 8601 period into localized trial text, and generateDuration rewrites the JSON duration.
 */
package com.zenvalin.magazine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.ProductDetails;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.InAppPurchaseManager;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.managers.PurchaseManager;
import com.zenvalin.magazine.models.Bundle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeAdapter extends ArrayAdapter<JSONObject> {

    private static final String TAG = "SubscribeAdapter";

    // Views
    @BindView(R.id.subscribe_title) TextView mSubscribeTitle;
    @BindView(R.id.subscribe_description) TextView mSubscribeDescription;
    /**
     * Holds the free-trial badge and is hidden when the row has no trial.
     */
    @BindView(R.id.layout_discount) LinearLayout mSubscribeDiscountLayout;
    @BindView(R.id.subscribe_discount) TextView mSubscribeDiscount;
    @BindView(R.id.subscribe_then) TextView mSubscribeThen;
    @BindView(R.id.subscribe_price) TextView mSubscribePrice;
    @BindView(R.id.subscribe_duration) TextView mSubscribeDuration;

    private LayoutInflater mInflater;
    /**
     * This is the same list given to ArrayAdapter. getView reads rows from it by position.
     */
    private List<JSONObject> mSubscriptions;


    @BindString(R.string.SUBSCRIBE_BUTTON_SUBSCRIBED_TEXT) String sSubscribed;
    @BindString(R.string.SUBSCRIBE_DISCOUNT_FREETRIALS) String sSubscribeFreeTrial;

    /**
     * Each unit has a singular and a plural label. The period parsers pick the plural only when
     * the parsed count is greater than 1.
     */
    @BindString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_DAY) String sDiscountPeriodDay;
    @BindString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_DAYS) String sDiscountPeriodDays;
    @BindString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_WEEK) String sDiscountPeriodWeek;
    @BindString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_WEEKS) String sDiscountPeriodWeeks;
    @BindString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_MONTH) String sDiscountPeriodMonth;
    @BindString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_MONTHS) String sDiscountPeriodMonths;
    @BindString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_YEAR) String sDiscountPeriodYear;
    @BindString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_YEARS) String sDiscountPeriodYears;

    /**
     * Recomputed for each row in getView, so it only describes the row being built at that moment.
     */
    private boolean isValid;
    private boolean isPurchased;
    /**
     * Captured at construction. A later change in subscription state is not reflected until a new
     * adapter is created.
     */
    private boolean isSubscribed;

    public SubscribeAdapter(Context context, LayoutInflater inflater, List<JSONObject> subscriptions) {
        super(context, R.layout.view_subscribe_cell, subscriptions);
        mInflater = inflater;
        mSubscriptions = subscriptions;
        isSubscribed = PurchaseManager.getInstance().getIsSubscribed();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Setup view and inject source via butterKnife
        View v = mInflater.inflate(R.layout.view_subscribe_cell, parent, false);
        // Must come before any setText below, because the view fields belong to whichever row was
        // bound last. convertView is ignored, so every call inflates and binds a new view.
        ButterKnife.bind(this, v);

        JSONObject item = mSubscriptions.get(position);

        try {

            // The store product id comes from the "google" key. A missing key throws
            // JSONException, which skips the rest of this setup and returns a partly filled row.
            String productId = item.getString("google");
            ProductDetails productDetail = InAppPurchaseManager.getInstance().getSubscriptionProductDetails(productId);
            String price = null;
            String subscribeDiscount = null;

            // The store price and trial are only looked up when the product has subscription offer
            // details. Otherwise price stays null and the JSON fallback below applies.
            if (productDetail != null && productDetail.getSubscriptionOfferDetails() != null) {
                price = InAppPurchaseManager.getInstance().getProductFormattedPrice(productId);
                if (InAppPurchaseManager.getInstance().isSubscriptionFreeTrial(productId)) {
                    subscribeDiscount = generateTrial(InAppPurchaseManager.getInstance().getSubscriptionFreeTrialPeriod(productId));
                }
            }

            isValid = true;

            // set price
            if (price == null || price.length() == 0) {
                // A row with no store price is marked invalid. It shows the JSON price and is
                // drawn at half opacity.
                isValid = false;
                price = item.getString("price");
            }

            mSubscribePrice.setText(price);

            // set duration
            String duration = item.getString("duration");
            mSubscribeDuration.setText(generateDuration(duration));

            // set description
            String description = item.getString("additional_description");
            // An empty additional_description falls back to the plain description.
            if (description == null || description.length() == 0) {
                description = item.getString("description");
            }

            mSubscribeDescription.setText(description);

            // set title
            String title = item.getString("title");
            mSubscribeTitle.setText(title);

            // dim the cell if no store price is available
            v.setAlpha(isValid ? 1.0f : 0.5f);

            // if user is subscribed, adjust opacity (only half if not for current subscription)
            if (isValid && isSubscribed) {
                v.setAlpha(isSubscribed ? 0.5f : 1.0f);
                // A row whose product has subscription details in IssueManager is drawn at 1.0,
                // and every other valid row at 0.5. So only the current subscription stands out.
                if (IssueManager.getInstance().getSubscriptionDetails(productId) != null) {
                    isPurchased = true;
                }
                else {
                    isPurchased = false;
                }

                v.setAlpha(isPurchased ? 1.0f : 0.5f);
            }

            // The badge colours come from Bundle and are applied to every row, even rows where the
            // badge is hidden.
            mSubscribeDiscountLayout.setBackgroundColor(Bundle.getInstance().getAppSubscriptionTrialBackgroundColor());
            mSubscribeDiscount.setTextColor(Bundle.getInstance().getAppSubscriptionTrialTextColor());

            // subscribeDiscount is set only when the store reports a free trial, so rows that use
            // the JSON fallback never show the badge.
            if (subscribeDiscount != null) {
                mSubscribeDiscount.setText(subscribeDiscount);
                mSubscribeDiscountLayout.setVisibility(View.VISIBLE);
                mSubscribeThen.setVisibility(View.VISIBLE);
            } else {
                mSubscribeDiscount.setText(null);
                mSubscribeDiscountLayout.setVisibility(View.GONE);
                mSubscribeThen.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // The row built so far is still returned, with any fields after the failing key left
            // at their layout defaults.
            e.printStackTrace();
        }

        // Return the view for insertion into the ListView
        return v;
    }

    /**
     * Any "1" in the text becomes "per", e.g. "1 month" becomes "per month". Text without a "1"
     * gets "per " in front, e.g. "3 months" becomes "per 3 months".
     */
    private String generateDuration(String duration) {
        if (duration.contains("1")) {
            duration = duration.replace("1", "per");
            return duration;
        } else {
            return "per " + duration;
        }
    }

    /**
     * Uses the same unit parsing as generateTrial. If the result contains a "1", every "1" and
     * then every space is removed. Example: period "P1M" and price "$4.99" give values "1 " plus
     * the month label, which becomes "$4.99/" followed by that label with its spaces removed.
     */
    private String generateSubscriptionPrice(String period, String price) {
        // specifications for ISO 8601 not predetermined so find numbers followed by Y, M, W, or D
        String remainder = period.replace("P", "");

        String values = null;

        if (remainder.contains("Y")) {
            Integer year = Integer.valueOf(remainder.substring(0, remainder.indexOf("Y")));
            String indexPeriod = remainder.substring(0, remainder.indexOf("Y") + 1);
            remainder = remainder.replace(indexPeriod, "");
            values = indexPeriod.substring(0, indexPeriod.indexOf("Y")) + " " + (year > 1 ? sDiscountPeriodYears : sDiscountPeriodYear);
        }

        if (remainder.contains("M")) {
            Integer month = Integer.valueOf(remainder.substring(0, remainder.indexOf("M")));
            String indexPeriod = remainder.substring(0, remainder.indexOf("M") + 1);
            remainder = remainder.replace(indexPeriod, "");
            String string = indexPeriod.substring(0, indexPeriod.indexOf("M")) + " " + (month > 1 ? sDiscountPeriodMonths : sDiscountPeriodMonth);
            if (values != null) {
                values = values + " " + string;
            } else {
                values = string;
            }
        }

        if (remainder.contains("W")) {
            Integer week = Integer.valueOf(remainder.substring(0, remainder.indexOf("W")));
            String indexPeriod = remainder.substring(0, remainder.indexOf("W") + 1);
            remainder = remainder.replace(indexPeriod, "");
            String string = indexPeriod.substring(0, indexPeriod.indexOf("W")) + " " + (week > 1 ? sDiscountPeriodWeeks : sDiscountPeriodWeek);
            if (values != null) {
                values = values + " " + string;
            } else {
                values = string;
            }
        }

        if (remainder.contains("D")) {
            Integer day = Integer.valueOf(remainder.substring(0, remainder.indexOf("D")));
            String indexPeriod = remainder.substring(0, remainder.indexOf("D") + 1);
            String string = indexPeriod.substring(0, indexPeriod.indexOf("D")) + " " + (day > 1 ? sDiscountPeriodDays : sDiscountPeriodDay);
            if (values != null) {
                values = values + " " + string;
            } else {
                values = string;
            }
        }

        if (values.contains("1")) {
            values = values.replace("1", "");

            if (values.contains(" ")) {
                values = values.replace(" ", "");
            }

        }

        return price + "/" + values;
    }

    /**
     * Strips every "P", then reads units in Y, M, W, D order. For each unit, the digits before its
     * letter are parsed and that "nY"-style piece is removed. The next unit can only parse once
     * earlier pieces are gone, so periods must list units in that order. Example: "P1Y2M" leaves
     * "1Y2M", which gives "1" plus the year label, leaves "2M", then appends "2" plus the months
     * label.
     */
    private String generateTrial(String period) {
        // specifications for ISO 8601 not predetermined so find numbers followed by Y, M, W, or D
        String remainder = period.replace("P", "");

        String values = null;

        if (remainder.contains("Y")) {
            Integer year = Integer.valueOf(remainder.substring(0, remainder.indexOf("Y")));
            String indexPeriod = remainder.substring(0, remainder.indexOf("Y") + 1);
            remainder = remainder.replace(indexPeriod, "");
            values = indexPeriod.substring(0, indexPeriod.indexOf("Y")) + " " + (year > 1 ? sDiscountPeriodYears : sDiscountPeriodYear);
        }

        if (remainder.contains("M")) {
            Integer month = Integer.valueOf(remainder.substring(0, remainder.indexOf("M")));
            String indexPeriod = remainder.substring(0, remainder.indexOf("M") + 1);
            remainder = remainder.replace(indexPeriod, "");
            String string = indexPeriod.substring(0, indexPeriod.indexOf("M")) + " " + (month > 1 ? sDiscountPeriodMonths : sDiscountPeriodMonth);
            if (values != null) {
                values = values + " " + string;
            } else {
                values = string;
            }
        }

        if (remainder.contains("W")) {
            Integer week = Integer.valueOf(remainder.substring(0, remainder.indexOf("W")));
            String indexPeriod = remainder.substring(0, remainder.indexOf("W") + 1);
            remainder = remainder.replace(indexPeriod, "");
            String string = indexPeriod.substring(0, indexPeriod.indexOf("W")) + " " + (week > 1 ? sDiscountPeriodWeeks : sDiscountPeriodWeek);
            if (values != null) {
                values = values + " " + string;
            } else {
                values = string;
            }
        }

        if (remainder.contains("D")) {
            // D is the last unit, so remainder is no longer updated. Counts must be plain digits,
            // or Integer.valueOf throws NumberFormatException.
            Integer day = Integer.valueOf(remainder.substring(0, remainder.indexOf("D")));
            String indexPeriod = remainder.substring(0, remainder.indexOf("D") + 1);
            String string = indexPeriod.substring(0, indexPeriod.indexOf("D")) + " " + (day > 1 ? sDiscountPeriodDays : sDiscountPeriodDay);
            if (values != null) {
                values = values + " " + string;
            } else {
                values = string;
            }
        }


        // The joined unit text, e.g. "7" plus the days label for "P7D", fills the placeholder in
        // the free-trial template.
        String price = String.format(sSubscribeFreeTrial, values);
        return price;
    }
}
