/*
 * Maps layout resource ids to binding objects for four layouts, each with a default, large and
 * xlarge variant. A layout id is first turned into a small local code through a lookup table, and
 * the view's tag string then picks which of three binding classes to build for that code. The
 * reverse lookups turn a tag back into its layout id and a property id back into its name. A
 * single base adapters mapper is reported as a dependency.
 */
package com.zenvalin.magazine;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvalin.magazine.databinding.ActivityShelfBindingImpl;
import com.zenvalin.magazine.databinding.ActivityShelfBindingLargeImpl;
import com.zenvalin.magazine.databinding.ActivityShelfBindingXlargeImpl;
import com.zenvalin.magazine.databinding.AppBarReactBindingImpl;
import com.zenvalin.magazine.databinding.AppBarReactBindingLargeImpl;
import com.zenvalin.magazine.databinding.AppBarReactBindingXlargeImpl;
import com.zenvalin.magazine.databinding.AppBarShelfBindingImpl;
import com.zenvalin.magazine.databinding.AppBarShelfBindingLargeImpl;
import com.zenvalin.magazine.databinding.AppBarShelfBindingXlargeImpl;
import com.zenvalin.magazine.databinding.ContentReactBindingImpl;
import com.zenvalin.magazine.databinding.ContentReactBindingLargeImpl;
import com.zenvalin.magazine.databinding.ContentReactBindingXlargeImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because a failed SparseIntArray lookup returns 0, which getDataBinder
   * reads as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYSHELF = 1;

  private static final int LAYOUT_APPBARREACT = 2;

  private static final int LAYOUT_APPBARSHELF = 3;

  private static final int LAYOUT_CONTENTREACT = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    // Each layout resource id maps to one local code; for example, R.layout.app_bar_shelf gives 3.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_shelf, LAYOUT_ACTIVITYSHELF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_bar_react, LAYOUT_APPBARREACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_bar_shelf, LAYOUT_APPBARSHELF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_react, LAYOUT_CONTENTREACT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any layout id not in the table yields 0, so the method skips the switch and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag carries a folder-qualified layout name, and only the tag decides which variant
      // class is built; a missing tag throws instead of falling back to the default.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case LAYOUT_ACTIVITYSHELF: {
          // For example, the tag "layout-xlarge/activity_shelf_0" fails the large test and builds
          // ActivityShelfBindingXlargeImpl; the three checks are exact string matches, so their
          // order does not change the result.
          if ("layout-large/activity_shelf_0".equals(tag)) {
            return new ActivityShelfBindingLargeImpl(component, view);
          }
          if ("layout-xlarge/activity_shelf_0".equals(tag)) {
            return new ActivityShelfBindingXlargeImpl(component, view);
          }
          if ("layout/activity_shelf_0".equals(tag)) {
            return new ActivityShelfBindingImpl(component, view);
          }
          // A tag for another layout, or one with a different suffix, does not fall back to the
          // default class but throws here.
          throw new IllegalArgumentException("The tag for activity_shelf is invalid. Received: " + tag);
        }
        case  LAYOUT_APPBARREACT: {
          if ("layout-large/app_bar_react_0".equals(tag)) {
            return new AppBarReactBindingLargeImpl(component, view);
          }
          if ("layout-xlarge/app_bar_react_0".equals(tag)) {
            return new AppBarReactBindingXlargeImpl(component, view);
          }
          if ("layout/app_bar_react_0".equals(tag)) {
            return new AppBarReactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for app_bar_react is invalid. Received: " + tag);
        }
        case  LAYOUT_APPBARSHELF: {
          if ("layout-large/app_bar_shelf_0".equals(tag)) {
            return new AppBarShelfBindingLargeImpl(component, view);
          }
          if ("layout-xlarge/app_bar_shelf_0".equals(tag)) {
            return new AppBarShelfBindingXlargeImpl(component, view);
          }
          if ("layout/app_bar_shelf_0".equals(tag)) {
            return new AppBarShelfBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for app_bar_shelf is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTREACT: {
          if ("layout-large/content_react_0".equals(tag)) {
            return new ContentReactBindingLargeImpl(component, view);
          }
          if ("layout-xlarge/content_react_0".equals(tag)) {
            return new ContentReactBindingXlargeImpl(component, view);
          }
          if ("layout/content_react_0".equals(tag)) {
            return new ContentReactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_react is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id has no local code, since every case returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This array form never builds a binding: it throws for an untagged first view of a known
    // layout and otherwise returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the rest of the array is not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 for a null or unknown tag, and the three tags of one layout all give the same
    // layout id.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for an id with no entry, for example 16, so callers may receive
    // null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The list holds exactly one mapper, the library's base adapters mapper, and is sized for that
    // single entry.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeping each static table in a nested class means it is built only when a lookup method first
   * touches it.
   */
  private static class InnerBrLookup {
    /**
     * Ids 0 to 15 and their names match the constants in BR one for one.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(16);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "accessToken");
      sKeys.put(2, "appBanners");
      sKeys.put(3, "appIcon");
      sKeys.put(4, "appId");
      sKeys.put(5, "appNavBackgroundColor");
      sKeys.put(6, "appNavButtonColor");
      sKeys.put(7, "appNavTitleColor");
      sKeys.put(8, "appSideBarBackgroundColor");
      sKeys.put(9, "appSideBarIconColor");
      sKeys.put(10, "appSideBarTextColor");
      sKeys.put(11, "appSubscriptions");
      sKeys.put(12, "bundle");
      sKeys.put(13, "emailReplyTo");
      sKeys.put(14, "emailSenderName");
      sKeys.put(15, "hash");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Twelve entries: three tag strings (default, large, xlarge) for each of the four layouts.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout-large/activity_shelf_0", R.layout.activity_shelf);
      sKeys.put("layout-xlarge/activity_shelf_0", R.layout.activity_shelf);
      sKeys.put("layout/activity_shelf_0", R.layout.activity_shelf);
      sKeys.put("layout-large/app_bar_react_0", R.layout.app_bar_react);
      sKeys.put("layout-xlarge/app_bar_react_0", R.layout.app_bar_react);
      sKeys.put("layout/app_bar_react_0", R.layout.app_bar_react);
      sKeys.put("layout-large/app_bar_shelf_0", R.layout.app_bar_shelf);
      sKeys.put("layout-xlarge/app_bar_shelf_0", R.layout.app_bar_shelf);
      sKeys.put("layout/app_bar_shelf_0", R.layout.app_bar_shelf);
      sKeys.put("layout-large/content_react_0", R.layout.content_react);
      sKeys.put("layout-xlarge/content_react_0", R.layout.content_react);
      sKeys.put("layout/content_react_0", R.layout.content_react);
    }
  }
}
