/*
 * Parses one country entry of JSON into fixed fields and a list of Language objects, and holds the
 * one mutable value, the language chosen in that country. code, title, image and languages are
 * required: getString or getJSONArray throws JSONException when one is missing, while the other
 * keys fall back to defaults.
 */
package com.zenvalin.magazine.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country of the countries asset (Countries-Production.json / Countries-Development.json), with
 * its languages and the language currently selected in it.
 */
public class Country {

    private final String code;
    // A string resource name.
    private final String title;
    // A drawable name.
    private final String image;
    // Empty when the country has no sign-in.
    private final String clientId;
    private final String clientApp;
    // 0 means the default login API.
    private final int apiVersion;
    private final List<Language> languages;
    /**
     * Null until setSelectedLanguage is called; the constructor never sets it.
     */
    private Language selectedLanguage;

    public Country(JSONObject countryData) throws JSONException {
        code = countryData.getString("code");
        title = countryData.getString("title");
        image = countryData.getString("image");
        // optString with a default keeps these fields non-null when the key is absent.
        clientId = countryData.optString("client_id", "");
        clientApp = countryData.optString("client_app", "");
        apiVersion = countryData.optInt("api_version", 0);
        languages = new ArrayList<>();
        // Each element becomes a Language in array order; an empty array gives a country with no
        // languages.
        JSONArray languagesData = countryData.getJSONArray("languages");
        for (int i = 0; i < languagesData.length(); i++) {
            languages.add(new Language(languagesData.getJSONObject(i)));
        }
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientApp() {
        return clientApp;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public Language getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(Language selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }
}
