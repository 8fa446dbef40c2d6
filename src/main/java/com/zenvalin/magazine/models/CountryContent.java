/*
 * Holds the country list obtained from CountryManager's single instance when this object is
 * constructed.
 */
package com.zenvalin.magazine.models;

import com.zenvalin.magazine.managers.CountryManager;

import java.util.List;

/**
 * The countries listed by CountryActivity.
 */
public class CountryContent {

    public final List<Country> items = CountryManager.getInstance().getCountries();
}
