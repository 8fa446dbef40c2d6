package com.zenvalin.magazine.activities;

/**
 * Base of the screens shown as a popup over the shelf (profile, redeem, info, forgot password,
 * sign-up, preview, privacy, terms, subscribe, app message). It adds no views of its own, so the
 * subclasses' view bindings extend BaseActivity_ViewBinding directly; on tablets each subclass
 * closes itself when its outer layout_container is tapped.
 */
public class BasePopupActivity extends BaseActivity {
}
