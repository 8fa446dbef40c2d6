package com.zenvalin.magazine.models;

import com.zenvalin.magazine.managers.CountryManager;

import java.util.List;

/**
 * The languages of the selected country, listed by CountryActivity.
 */
public class LanguageContent {

    public final List<Language> items = CountryManager.getInstance().getSelectedCountry().getLanguages();
}
