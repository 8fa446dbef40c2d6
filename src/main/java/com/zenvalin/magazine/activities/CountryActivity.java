/*
 * Shows a list of either countries or languages, chosen by the "listType" intent extra, and
 * applies the user's pick. onCreate binds the views and then runs layout, view and data setup in
 * that order. The adapters call back into onCountryChanged or onLanguageChanged. Each callback
 * deletes stored articles when the country code differs from the saved one, saves the country and
 * language codes, switches the app locale, finishes the screen and then logs the event.
 */
package com.zenvalin.magazine.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ArticleManager;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.managers.LocaleManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.CountryContent;
import com.zenvalin.magazine.models.Language;
import com.zenvalin.magazine.models.LanguageContent;
import com.zenvalin.magazine.views.adapters.CountryAdapter;
import com.zenvalin.magazine.views.adapters.LanguageAdapter;

public class CountryActivity extends AppCompatActivity implements CountryAdapter.CountryAdapterListener, LanguageAdapter.LanguageAdapterListener {

    /**
     * Values for the "listType" intent extra; any other value falls through to the country list.
     */
    public static final int LIST_TYPE_COUNTRY = 0;
    public static final int LIST_TYPE_LANGUAGE = 1;

    @BindView(R.id.layout_container) ConstraintLayout mLayoutContainer;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    @BindView(R.id.textViewTitle) TextView mTextViewTitle;

    private int listType = LIST_TYPE_COUNTRY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        // Binding must come before setup, because every setup step uses the bound fields.
        ButterKnife.bind(this);
        setup();
    }

    private void setup() {
        setupLayout();
        setupViews();
        setupData();
    }

    private void setupLayout() {
        // The container takes the system window insets as top and bottom padding and keeps its own
        // left and right padding; consuming the insets stops child views from receiving them
        // again.
        mLayoutContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                view.setPadding(view.getPaddingLeft(), insets.getSystemWindowInsetTop(), view.getPaddingRight(), insets.getSystemWindowInsetBottom());
                return insets.consumeSystemWindowInsets();
            }
        });
        // Requests an inset pass now, so the listener runs on first layout.
        mLayoutContainer.requestApplyInsets();
    }

    private void setupViews(){
        // Setup recycler view.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(CountryActivity.this));
    }

    private void setupData(){
        // The country list is used when the caller passes no extra.
        listType = getIntent().getIntExtra("listType", LIST_TYPE_COUNTRY);
        setupAdapter();
    }

    private void setupAdapter(){
        // Only LIST_TYPE_LANGUAGE shows languages; for example a listType of 5 shows the country
        // list.
        if (listType == LIST_TYPE_LANGUAGE) {
            mTextViewTitle.setText(R.string.COUNTRY_LANGUAGE_TITLE);
            LanguageContent languageContent = new LanguageContent();
            LanguageAdapter languageAdapter = new LanguageAdapter(languageContent.items, CountryActivity.this);
            mRecyclerView.setAdapter(languageAdapter);
        } else {
            mTextViewTitle.setText(R.string.COUNTRY_TITLE);
            CountryContent countryContent = new CountryContent();
            CountryAdapter countryAdapter = new CountryAdapter(countryContent.items, CountryActivity.this);
            mRecyclerView.setAdapter(countryAdapter);
        }
    }

    /**
     * The codes are saved before the locale is updated, and finish comes last; the calling method
     * goes on running after finish.
     */
    private void saveSelectedCountryAndLanguage(String countryCode, String languageCode){
        CountryManager.getInstance().saveSelectedCountryAndLanguage(countryCode, languageCode);

        // Update locale with new selected language.
        LocaleManager.getInstance().updateLanguage(languageCode);
        finish();
    }

    /**
     * Compares by code only: if the saved country is "FR" and the picked one is "FR", articles are
     * kept; if the picked one is "DE", they are deleted.
     */
    private void invalidateLocalArticleWithCountryAndLanguage(Country country, Language language){
        CountryManager countryManager = CountryManager.getInstance();
        Country selectedCountry = countryManager.getSelectedCountry();

        // Only invalidate the data if the selected country has changed.
        if (!selectedCountry.getCode().equals(country.getCode())) {
            ArticleManager.getInstance().deleteArticles();
        }
    }

    @OnClick(R.id.buttonClose)
    public void close(View view) {
        finish();
    }

    // CountryAdapterListener
    @Override
    public void onCountryChanged(Country country) {
        // A country pick uses the language that country already has selected.
        Language selectedLanguage = country.getSelectedLanguage();

        // Must run before saving, because it compares against the previously saved country.
        invalidateLocalArticleWithCountryAndLanguage(country, selectedLanguage);
        saveSelectedCountryAndLanguage(country.getCode(), selectedLanguage.getCode());

        String eventMessage = "selectCountry: country code = " + country.getCode() + ", language code = " + selectedLanguage.getCode();
        LogManager.getInstance().addLog("info", "Country", eventMessage);
    }

    // LanguageAdapterListener
    @Override
    public void onLanguageChanged(Language language) {
        // A language pick keeps the saved country and only replaces the language code.
        Country selectedCountry = CountryManager.getInstance().getSelectedCountry();

        invalidateLocalArticleWithCountryAndLanguage(selectedCountry, selectedCountry.getSelectedLanguage());
        saveSelectedCountryAndLanguage(selectedCountry.getCode(), language.getCode());

        String eventMessage = "selectLanguage: country code = " + selectedCountry.getCode() + ", language code = " + language.getCode();
        LogManager.getInstance().addLog("info", "Language", eventMessage);
    }
}
