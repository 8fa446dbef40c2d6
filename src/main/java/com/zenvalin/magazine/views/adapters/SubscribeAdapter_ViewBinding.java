/*
 * Fills SubscribeAdapter's view and string fields from a root view when getView calls
 * ButterKnife.bind(this, v). ButterKnife finds this class by the target's class name. The
 * constructor looks up each annotated view by id and loads each string from that view's context
 * resources. unbind later clears the view fields, and may be called only once.
 */
package com.zenvalin.magazine.views.adapters;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class SubscribeAdapter_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind treats null as meaning the bindings are
   * already cleared.
   */
  private SubscribeAdapter target;

  public SubscribeAdapter_ViewBinding(SubscribeAdapter target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the inflated layout or the view has
    // another type. The quoted field name is used in that error message, so every row layout must
    // contain all seven ids.
    target.mSubscribeDiscountLayout = Utils.findRequiredViewAsType(source, R.id.layout_discount, "field 'mSubscribeDiscountLayout'", LinearLayout.class);
    target.mSubscribeDiscount = Utils.findRequiredViewAsType(source, R.id.subscribe_discount, "field 'mSubscribeDiscount'", TextView.class);
    target.mSubscribeTitle = Utils.findRequiredViewAsType(source, R.id.subscribe_title, "field 'mSubscribeTitle'", TextView.class);
    target.mSubscribeDescription = Utils.findRequiredViewAsType(source, R.id.subscribe_description, "field 'mSubscribeDescription'", TextView.class);
    target.mSubscribeThen = Utils.findRequiredViewAsType(source, R.id.subscribe_then, "field 'mSubscribeThen'", TextView.class);
    target.mSubscribePrice = Utils.findRequiredViewAsType(source, R.id.subscribe_price, "field 'mSubscribePrice'", TextView.class);
    target.mSubscribeDuration = Utils.findRequiredViewAsType(source, R.id.subscribe_duration, "field 'mSubscribeDuration'", TextView.class);

    // Strings come from the row view's context, so they follow that context's configuration, such
    // as its locale. They are reloaded each time a row is bound.
    Resources res = source.getContext().getResources();
    target.sSubscribed = res.getString(R.string.SUBSCRIBE_BUTTON_SUBSCRIBED_TEXT);
    target.sSubscribeFreeTrial = res.getString(R.string.SUBSCRIBE_DISCOUNT_FREETRIALS);

    target.sDiscountPeriodDay = res.getString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_DAY);
    target.sDiscountPeriodDays = res.getString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_DAYS);
    target.sDiscountPeriodWeek = res.getString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_WEEK);
    target.sDiscountPeriodWeeks = res.getString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_WEEKS);
    target.sDiscountPeriodMonth = res.getString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_MONTH);
    target.sDiscountPeriodMonths = res.getString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_MONTHS);
    target.sDiscountPeriodYear = res.getString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_YEAR);
    target.sDiscountPeriodYears = res.getString(R.string.SUBSCRIBE_DISCOUNT_PERIOD_YEARS);

  }

  @Override
  public void unbind() {
    SubscribeAdapter target = this.target;
    // A second unbind on the same binding fails at once instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are dropped. The string fields keep their loaded values.
    target.mSubscribeDiscountLayout = null;
    target.mSubscribeDiscount = null;
    target.mSubscribeTitle = null;
    target.mSubscribeDescription = null;
    target.mSubscribeThen = null;
    target.mSubscribePrice = null;
    target.mSubscribeDuration = null;
  }
}
