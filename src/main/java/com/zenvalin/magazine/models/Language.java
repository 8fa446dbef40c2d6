package com.zenvalin.magazine.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A language a country offers, from the "languages" of an entry of the countries asset.
 */
public class Language {

    private final String code;
    // A string resource name.
    private final String title;
    // The OAuth "state" parameter for sign-in in this language.
    private final String state;

    public Language(JSONObject languageData) throws JSONException {
        code = languageData.getString("code");
        title = languageData.getString("title");
        state = languageData.optString("state", "");
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }
}
