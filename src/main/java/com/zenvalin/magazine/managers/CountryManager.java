/*
 * Keeps the list of supported countries, read once from a development or production JSON asset and
 * sorted by name, and decides which country and language are selected. The choice comes from a
 * small JSON file in app-private storage that holds optional country and language codes. When that
 * file is empty or has no country, the device country and language from AppConfiguration are used.
 * Setup runs in order: the countries load, the cache file is created as an empty object if absent,
 * then the selection is resolved against the loaded list. Every save merges into the stored file
 * and resolves the selection again.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;

import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.Language;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryManager {
    /**
     * Eager singleton: the asset and the cache file are read when the class is first initialized,
     * which needs ApplicationManager's context.
     */
    private static final CountryManager ourInstance = new CountryManager();

    private static final String SOURCE_DATA_COUNTRY_DEVELOPMENT_FILE = "Countries-Development.json";
    private static final String SOURCE_DATA_COUNTRY_PRODUCTION_FILE = "Countries-Production.json";

    private static final String LOCAL_DATA_COUNTRY_FILE = "local-country.json";
    private static final String KEY_LOCAL_DATA_COUNTRY = "country";
    private static final String KEY_LOCAL_DATA_LANGUAGE = "language";

    private List<Country> countries;
    private Country selectedCountry;
    /**
     * Only stored and returned; the selection logic in this class never reads it.
     */
    private Country initialCountry;

    public static CountryManager getInstance() {
        return ourInstance;
    }

    private CountryManager() {
        setup();
    }

    /**
     * Readies country manager
     */
    private void setup() {
        loadCountries();
        setupLocalCache();
        // Must run after loadCountries, because resolving the selection searches the loaded list.
        setupSelectedCountry();
    }

    /**
     * Loads list of available countries and corresponding languages
     */
    private void loadCountries() {
        countries = new ArrayList<>();
        try {
            JSONArray jsonCountries = loadCountriesData();

            List<JSONObject> tempCountries = new ArrayList<>();
            for (int i = 0; i < jsonCountries.length(); i++) {
                final JSONObject jsonObject = jsonCountries.getJSONObject(i);
                if (jsonObject != null) tempCountries.add(jsonObject);
            }
            // Sorting uses the raw name field before Country objects are built; a JSON error in
            // the comparator treats the pair as equal.
            Collections.sort(tempCountries, (j1, j2) -> {
                try {
                    return j1.getString("name").compareTo(j2.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return 0;
            });
            for (JSONObject jsonObject: tempCountries) {
                Country country = new Country(jsonObject);
                countries.add(country);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads JSON source data from appropriate asset file
     */
    private JSONArray loadCountriesData() throws IOException, JSONException {
        String sourceFile = Settings.getInstance().isDevelopmentApp() ?
                SOURCE_DATA_COUNTRY_DEVELOPMENT_FILE : SOURCE_DATA_COUNTRY_PRODUCTION_FILE;
        InputStream inputStream = ApplicationManager.getInstance().getAssets().open(sourceFile);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String line = reader.readLine();
        while(line != null){
            stringBuilder.append(line);
            line = reader.readLine();
        }
        inputStream.close();
        return new JSONArray(stringBuilder.toString());
    }

    /**
     * Creates local cache if it does not already exists
     */
    private void setupLocalCache() {
        createFileIfMissing();
    }

    /**
     * Determines the selected country and language
     */
    private void setupSelectedCountry() {
        JSONObject jsonObject = getLocalSelectedCountryData();
        String countryCode = null;
        String languageCode = null;
        // An empty object, as written by createFileIfMissing, falls through to the device values.
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                if (jsonObject.has(KEY_LOCAL_DATA_COUNTRY)) countryCode = jsonObject.getString(KEY_LOCAL_DATA_COUNTRY);
                if (jsonObject.has(KEY_LOCAL_DATA_LANGUAGE)) languageCode = jsonObject.getString(KEY_LOCAL_DATA_LANGUAGE);
                if (countryCode != null) {
                    selectedCountry = getSelectedCountryFrom(countryCode, languageCode);
                } else {
                    selectedCountry = getSelectedCountryFrom(AppConfiguration.getDeviceCountry(), AppConfiguration.getDeviceLanguage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            selectedCountry = getSelectedCountryFrom(AppConfiguration.getDeviceCountry(), AppConfiguration.getDeviceLanguage());
        }
    }

    /**
     * Returns selected country and language JSON instance from local data
     */
    private JSONObject getLocalSelectedCountryData() {
        try {
            String jsonString = loadLocalDataCountryFile();
            // Returns null when the file is missing or does not parse.
            if (jsonString != null) return new JSONObject(jsonString);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads local data selected country and language file
     */
    private String loadLocalDataCountryFile() throws IOException {
        if (isLocalCacheAvailable()) {
            FileInputStream fis = ApplicationManager.getInstance().getApplicationContext().openFileInput(LOCAL_DATA_COUNTRY_FILE);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            StringBuilder stringBuilder = new StringBuilder();
            // Closing the reader also closes the file stream beneath it.
            try (BufferedReader reader = new BufferedReader(inputStreamReader)) {
                String line = reader.readLine();
                while(line != null){
                    stringBuilder.append(line);
                    line = reader.readLine();
                }
            }
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Returns a country and language combination from country and language code
     */
    private Country getSelectedCountryFrom(String countryCode, String languageCode) {
        Country country = null;
        // With both codes null, the default country is returned with its first language.
        if (countryCode == null && languageCode == null) return getDefaultCountry();
        if (countryCode != null) for (Country tempCountry: countries) {
            if (tempCountry.getCode().equals(countryCode)) {
                country = tempCountry;
                break;
            }
        }

        // An unknown country code falls back to the default country, and the language code is then
        // matched against that country's languages; ("zz", "de") gives the default country with
        // de, if it offers de.
        if (country == null) country = getDefaultCountry();
        if (languageCode != null) {
            for (Language language : country.getLanguages()) {
                if (language.getCode().equals(languageCode)) {
                    country.setSelectedLanguage(language);
                    break;
                }
            }
        }
        // Countries are shared list entries that keep their selected language between calls. An
        // unmatched language code therefore leaves the previously selected language in place, and
        // only a country that has none yet gets its first language.
        if (country.getSelectedLanguage() == null) {
            country.setSelectedLanguage(country.getLanguages().get(0));
        }
        return country;
    }

    /**
     * Returns default country (Austria)
     */
    private Country getDefaultCountry() {
        return getDefaultCountryWithCode("at");
    }

    /**
     * Returns default country with code
     */
    private Country getDefaultCountryWithCode(String countryCode) {
        // Unlike the lookup above, this resets the selected language to the first one. If no
        // country has the code, the first entry of the name-sorted list is used; an empty list or
        // a country without languages throws.
        for (Country country: countries) {
            if (country.getCode().equals(countryCode)) {
                country.setSelectedLanguage(country.getLanguages().get(0));
                return country;
            }
        }
        Country country = countries.get(0);
        country.setSelectedLanguage(country.getLanguages().get(0));
        return country;
    }

    /**
     * Creates a cache file if it does not exist
     */
    private void createFileIfMissing() {
        // Writing {} means the first launch resolves from the device, and later reads still find a
        // file that parses.
        if (!isLocalCacheAvailable()) {
            JSONObject jsonObject = new JSONObject();
            try (FileOutputStream fos = ApplicationManager.getInstance().getApplicationContext().openFileOutput(LOCAL_DATA_COUNTRY_FILE, Context.MODE_PRIVATE)) {
                fos.write(jsonObject.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true if cache file exists
     */
    private boolean isLocalCacheAvailable() {
        File selectedCountryFile = getLocalDataCountryFile();
        return selectedCountryFile != null && selectedCountryFile.exists();
    }

    /**
     * Returns cache file
     */
    private File getLocalDataCountryFile() {
        return ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(LOCAL_DATA_COUNTRY_FILE);
    }

    /**
     * Save cache file
     */
    private void saveLocalCache(JSONObject jsonObject) {
        if (jsonObject != null) {
            // openFileOutput in MODE_PRIVATE replaces the file's previous contents.
            try (FileOutputStream fos = ApplicationManager.getInstance().getApplicationContext().openFileOutput(LOCAL_DATA_COUNTRY_FILE, Context.MODE_PRIVATE)) {
                fos.write(jsonObject.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Save provided country as the initial country
     */
    public void setInitialCountry(Country country) {
        initialCountry = country;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public Country getInitialCountry() {
        return initialCountry;
    }

    public void saveSelectedCountry(String countryCode) {
        saveSelectedCountryAndLanguage(countryCode, null);
    }

    public void saveSelectedLanguage(String languageCode) {
        saveSelectedCountryAndLanguage(null, languageCode);
    }

    /**
     * Merges into the stored object, and a null argument keeps the existing key. For example,
     * stored country at with language de, followed by saveSelectedCountry("ch"), gives country ch
     * with language de, and de is then looked up among ch's languages. The selection is resolved
     * again from the file right after writing.
     */
    public void saveSelectedCountryAndLanguage(String countryCode, String languageCode) {
        JSONObject jsonObject = getLocalSelectedCountryData();
        if (jsonObject == null) jsonObject = new JSONObject();
        try {
            if (countryCode != null) jsonObject.put(KEY_LOCAL_DATA_COUNTRY, countryCode);
            if (languageCode != null) jsonObject.put(KEY_LOCAL_DATA_LANGUAGE, languageCode);
            saveLocalCache(jsonObject);
            setupSelectedCountry();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
