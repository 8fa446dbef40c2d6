/*
 * Presents a welcome screen showing the selected country and language, with routes to the country
 * or language picker, to sign-in or to the shelf. setupData reads whether the screen was opened
 * from the shelf and fills the country and language buttons. setupViews then compares the initial
 * and selected countries to choose the skip label and the login button's visibility. The activity
 * registers itself with ActivityManager. Skipping from the shelf after a country change logs a
 * signed-in reader out silently before the shelf opens.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.Language;
import com.zenvalin.magazine.models.Reader;

public class WelcomeActivity extends BaseActivity {

    //Widgets
    @BindView(R.id.buttonCountry) Button mButtonCountry;
    @BindView(R.id.buttonLanguage) Button mButtonLanguage;
    @BindView(R.id.buttonLogin) Button mButtonLogin;
    @BindView(R.id.buttonSkip) Button mButtonSkip;

    @BindString(R.string.LANGUAGE_TITLE) String sLanguageTitle;
    @BindString(R.string.TITLE_BACK) String sBack;
    @BindString(R.string.SIGNIN_BUTTON_CONTINUE)String sContinue;

    //custom
    private boolean isAccessFromShelf;
    /**
     * Set in setupViews and read again in skip, so it reflects the country as it was when the
     * screen was created.
     */
    private boolean isChangedCountry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        // setupData runs first because setupViews depends on isAccessFromShelf.
        setup();

        ActivityManager.getInstance().setWelcomeActivityInstance(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setup() {
        setupData();
        setupViews();
    }

    private void setupViews() {
        Country initalCountry = CountryManager.getInstance().getInitialCountry();
        Country selectedCountry = CountryManager.getInstance().getSelectedCountry();
        // This is an identity comparison, so any different Country object counts as a change.
        isChangedCountry = (initalCountry != selectedCountry);

        // An empty client id hides the login button in both branches below.
        boolean isCountryHidden = selectedCountry.getClientId().length() == 0;

        if (isAccessFromShelf) {
            boolean isLoggedIn = Reader.getInstance().isUserSession();

            // Example: opened from the shelf, logged in and country unchanged gives "Back" with
            // login invisible; a logged-out reader gets "Continue" with login visible unless the
            // client id is empty.
            boolean shouldHideLogin = !isChangedCountry && isLoggedIn;
            mButtonSkip.setText(isLoggedIn && !isChangedCountry ? sBack : sContinue);
            mButtonLogin.setVisibility(shouldHideLogin ? View.INVISIBLE : View.VISIBLE);

            if(isCountryHidden)
                mButtonLogin.setVisibility(View.INVISIBLE);

        }else {
            mButtonSkip.setText(sContinue);
            mButtonLogin.setVisibility(isCountryHidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void setupData() {
        isAccessFromShelf = getIntent().getBooleanExtra("isAccessFromShelf", false);

        setupCountry();
    }

    private void setupCountry() {
        Country selectedCountry = CountryManager.getInstance().getSelectedCountry();

        //Setup title
        String countryTitle = getString(getResources().getIdentifier(selectedCountry.getTitle(), "string", getPackageName()));
        mButtonCountry.setText(countryTitle);

        //Setup drawable
        int imageId = getResources().getIdentifier(selectedCountry.getImage(), "drawable", getPackageName());
        // An id of 0 means no drawable, so the button shows no icon.
        mButtonCountry.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);

        //Setup languages
        setupLanguage();
    }

    private void setupLanguage() {
        Country selectedCountry = CountryManager.getInstance().getSelectedCountry();
        Language selectedLanguage = selectedCountry.getSelectedLanguage();

        String languageTitle = getString(getResources().getIdentifier(selectedLanguage.getTitle(), "string", getPackageName()));
        languageTitle = sLanguageTitle + ": " + languageTitle;
        mButtonLanguage.setText(languageTitle);
    }

    private void showCountryActivityWithListType(int listType) {
        Intent intent = new Intent(this, CountryActivity.class);
        intent.putExtra("listType", listType);
        startActivity(intent);
    }

    @OnClick(R.id.buttonCountry)
    public void showCountry(View view) {
        showCountryActivityWithListType(CountryActivity.LIST_TYPE_COUNTRY);
    }

    @OnClick(R.id.buttonLanguage)
    public void showLanguage(View view) {
        // The language picker opens only when the country offers more than one language, so taps
        // otherwise do nothing.
        if (CountryManager.getInstance().getSelectedCountry().getLanguages().size() > 1) {
            showCountryActivityWithListType(CountryActivity.LIST_TYPE_LANGUAGE);
        }
    }

    @OnClick(R.id.buttonLogin)
    public void login(View view) {
        Intent intent = new Intent(this, SigninActivity.class);
        intent.putExtra("isAccessFromShelf", isAccessFromShelf);
        startActivity(intent);
    }

    @OnClick(R.id.buttonSkip)
    public void skip(View view) {
        // A signed-in reader who changed country from the shelf is logged out before the shelf
        // reopens.
        if (isAccessFromShelf && isChangedCountry && Reader.getInstance().isUserSession()){
            Reader.getInstance().logoutUserWithSilentNotification();
        }

        startActivity(new Intent(this, ShelfActivity.class));
        // Finishing keeps the welcome screen out of the back stack behind the shelf.
        finish();
    }
}
