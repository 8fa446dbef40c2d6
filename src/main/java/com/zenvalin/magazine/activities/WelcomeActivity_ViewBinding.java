/*
 * Wires the welcome screen to a WelcomeActivity. Four buttons are found by id and stored in the
 * activity's button fields, and each gets a click listener that calls the activity's showCountry,
 * showLanguage, skip or login method. Three strings are also read into the activity's string
 * fields. The constructor does all of this in one pass and keeps its own reference to each button
 * view. unbind undoes the button wiring and throws if it is called a second time.
 */
package com.zenvalin.magazine.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class WelcomeActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * The bound activity. unbind sets it to null, which is how a repeated unbind is detected.
     */
    private WelcomeActivity target;

    /**
     * This class keeps its own copy of the button so unbind can still detach the listener after
     * the activity field has been nulled.
     */
    private View countryButtonView;

    private View languageButtonView;

    private View skipButtonView;

    private View loginButtonView;

    public WelcomeActivity_ViewBinding(WelcomeActivity activity) {
        // Searching from the window's decor view means the buttons may sit anywhere in the
        // activity's content.
        this(activity, activity.getWindow().getDecorView());
    }

    public WelcomeActivity_ViewBinding(final WelcomeActivity target, View view) {
        super(target, view);

        this.target = target;

        View countryButton;
        // findRequiredView throws if the id is missing from the tree; the description text only
        // names the field and method in that error.
        countryButton = Utils.findRequiredView(view, R.id.buttonCountry, "field 'mButtonCountry' and method 'showCountry'");
        target.mButtonCountry = Utils.castView(countryButton, R.id.buttonCountry, "field 'mButtonCountry'", Button.class);
        this.countryButtonView = countryButton;
        // The debouncing listener ignores rapid repeat clicks, so a quick double tap reaches
        // showCountry only once.
        countryButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.showCountry(clicked);
            }
        });
        View languageButton;
        languageButton = Utils.findRequiredView(view, R.id.buttonLanguage, "field 'mButtonLanguage' and method 'showLanguage'");
        target.mButtonLanguage = Utils.castView(languageButton, R.id.buttonLanguage, "field 'mButtonLanguage'", Button.class);
        this.languageButtonView = languageButton;
        languageButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.showLanguage(clicked);
            }
        });
        View skipButton;
        skipButton = Utils.findRequiredView(view, R.id.buttonSkip, "field 'mButtonSkip' and method 'skip'");
        target.mButtonSkip = Utils.castView(skipButton, R.id.buttonSkip, "field 'mButtonSkip'", Button.class);
        this.skipButtonView = skipButton;
        skipButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.skip(clicked);
            }
        });
        View loginButton;
        loginButton = Utils.findRequiredView(view, R.id.buttonLogin, "field 'mButtonLogin' and method 'login'");
        target.mButtonLogin = Utils.castView(loginButton, R.id.buttonLogin, "field 'mButtonLogin'", Button.class);
        this.loginButtonView = loginButton;
        loginButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.login(clicked);
            }
        });

        // The strings come from the bound view's context, so they reflect the resources in effect
        // when binding ran.
        Context context = view.getContext();
        Resources resources = context.getResources();
        target.sLanguageTitle = resources.getString(R.string.LANGUAGE_TITLE);
        target.sBack = resources.getString(R.string.TITLE_BACK);
        target.sContinue = resources.getString(R.string.SIGNIN_BUTTON_CONTINUE);
    }

    @Override
    public void unbind() {
        WelcomeActivity target = this.target;
        // target is cleared right after this check, so any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mButtonCountry = null;
        target.mButtonLanguage = null;
        target.mButtonSkip = null;
        target.mButtonLogin = null;

        // Detaching the listeners releases the anonymous classes, which hold the activity through
        // their captured target.
        this.countryButtonView.setOnClickListener(null);
        this.countryButtonView = null;
        this.languageButtonView.setOnClickListener(null);
        this.languageButtonView = null;
        this.skipButtonView.setOnClickListener(null);
        this.skipButtonView = null;
        this.loginButtonView.setOnClickListener(null);
        this.loginButtonView = null;

        // Base cleanup runs after this class has released its own references.
        super.unbind();
    }
}
