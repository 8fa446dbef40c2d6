/*
 * Builds the sign-in and sign-out URLs for the selected country, runs the first authorization
 * request on a background thread, and pulls an authorization code, ID token or error out of the
 * redirect URL the login flow ends on. Endpoint settings are read once from a JSON asset chosen by
 * Settings.isDevelopmentApp. The client-app session is kept both in a field and in a
 * LocalDataManager cache file. CountryManager supplies the client id, API version, state and
 * language codes, so its selected country must exist before buildUrl or the version lookup run.
 * Sign-in, refresh and sign-out calls are passed straight through to NetworkManager.
 */
package com.zenvalin.magazine.managers;

import android.net.Uri;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.Language;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationManager {
    /**
     * Eager singleton: the instance is created when the class is first initialized, and its
     * constructor loads the session and the endpoints then, so ApplicationManager and Settings
     * must already be usable at that point.
     */
    private static final AuthenticationManager ourInstance = new AuthenticationManager();

    public static final String AUTHENTICATION_LOGIN_FLOW_AUTHORIZATION_CODE = "authorization_code";
    public static final String AUTHENTICATION_LOGIN_PROVIDER_GLUU = "gluu";
    /**
     * In buildUrl, version 1 selects the plain base and path URLs, and any version of 2 or above
     * selects the provider-specific pair.
     */
    public static final int AUTHENTICATION_LOGIN_API_VERSION_1 = 1;
    public static final int AUTHENTICATION_LOGIN_API_VERSION_2 = 2;
    public static final int AUTHENTICATION_LOGIN_API_VERSION_3 = 3;

    private static final String LOCAL_DATA_SESSION_FILE = "session";
    private static final String KEY_SESSION_CLIENT_APP = "clientApp";
    private static final String SOURCE_DATA_AUTHENTICATION_DEVELOPMENT_FILE = "Authentication-Development.json";
    private static final String SOURCE_DATA_AUTHENTICATION_PRODUCTION_FILE = "Authentication-Production.json";
    private static final String KEY_AUTHENTICATION_BASE_URL = "BASE_URL";
    private static final String KEY_AUTHENTICATION_BASE_URL_GLUU = "BASE_URL_GLUU";
    private static final String KEY_AUTHENTICATION_PATH_URL = "PATH_URL";
    private static final String KEY_AUTHENTICATION_PATH_URL_GLUU = "PATH_URL_GLUU";
    private static final String KEY_AUTHENTICATION_RESPONSE_MODE = "RESPONSE_MODE";
    private static final String KEY_AUTHENTICATION_RESPONSE_TYPE = "RESPONSE_TYPE";
    private static final String KEY_AUTHENTICATION_SCOPE = "SCOPE";
    private static final String KEY_AUTHENTICATION_NONCE = "NONCE";
    private static final String KEY_AUTHENTICATION_REDIRECT_URL = "REDIRECT_URL";
    private static final String KEY_AUTHENTICATION_REDIRECT_URL_LOGOUT = "REDIRECT_URL_LOGOUT";
    private static final String KEY_AUTHENTICATION_URL_SCHEME = "URL_SCHEME";

    /**
     * In-memory copy of the cached session; when it holds no client app, getSession reports null.
     */
    private JSONObject session;

    private String baseUrl;
    private String pathUrl;
    private String baseUrlGluu;
    private String pathUrlGluu;
    private String responseMode;
    private String responseType;
    private String scope;
    private String redirectUrl;
    private String redirectUrlLogout;
    private String urlScheme;

    /**
     * Nonce from the most recent buildUrl call; each call replaces it with a fresh 23-character
     * value.
     */
    private String nonce;

    public static AuthenticationManager getInstance() {
        return ourInstance;
    }

    private AuthenticationManager() {
        initialize();
    }

    private void initialize() {
        loadSession();
        loadAuthentication();
    }

    private void loadSession() {
        session = new JSONObject();

        // The loaded cache replaces the empty object, so session is whatever LocalDataManager
        // returns; saveSession and getSession both handle a null session.
        session = LocalDataManager.getInstance().loadCacheData(LOCAL_DATA_SESSION_FILE);
    }

    /**
     * Stores the client app in the application memory and in the local session cache
     */
    public void saveSession(String clientApp) {
        // A null client app is ignored and leaves memory and cache unchanged; otherwise put
        // replaces any earlier value under the same key.
        if (clientApp == null) return;
        if (session == null) session = new JSONObject();
        try {
            session.put(KEY_SESSION_CLIENT_APP, clientApp);
            // The whole session object is written back, so any other keys already in it are
            // persisted too.
            LocalDataManager.getInstance().saveCacheData(session, LOCAL_DATA_SESSION_FILE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the session in memory and in the local cache with an empty one
     * hence invalidating the user authenticated session
     */
    public void invalidateSession() {
        session = new JSONObject();
        // After this the cache file holds no client app either, so getSession returns null until
        // saveSession runs again.
        LocalDataManager.getInstance().saveCacheData(session, LOCAL_DATA_SESSION_FILE);
    }

    /**
     * Loads authentication provider endpoint urls from Authentication json data file (located in Assets folder)
     */
    private void loadAuthentication() {
        // Settings picks the development or the production asset; either one must carry every key
        // read below.
        String sourceDateFile = Settings.getInstance().isDevelopmentApp() ?
                SOURCE_DATA_AUTHENTICATION_DEVELOPMENT_FILE : SOURCE_DATA_AUTHENTICATION_PRODUCTION_FILE;
        try {
            InputStream inputStream = ApplicationManager.getInstance().getAssets().open(sourceDateFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // Lines are joined without separators, which does not change the parsed result because
            // newlines in JSON are only whitespace.
            String line = reader.readLine();
            while(line != null) {
                stringBuilder.append(line);
                line = reader.readLine();
            }
            inputStream.close();
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());

            // getString throws JSONException at the first missing key. Fields assigned before it
            // keep their values, while that field and every later one stay null; the exception is
            // only logged.
            baseUrl = jsonObject.getString(KEY_AUTHENTICATION_BASE_URL);
            baseUrlGluu = jsonObject.getString(KEY_AUTHENTICATION_BASE_URL_GLUU);
            pathUrl = jsonObject.getString(KEY_AUTHENTICATION_PATH_URL);
            pathUrlGluu = jsonObject.getString(KEY_AUTHENTICATION_PATH_URL_GLUU);
            responseMode = jsonObject.getString(KEY_AUTHENTICATION_RESPONSE_MODE);
            responseType = jsonObject.getString(KEY_AUTHENTICATION_RESPONSE_TYPE);
            scope = jsonObject.getString(KEY_AUTHENTICATION_SCOPE);
            redirectUrl = jsonObject.getString(KEY_AUTHENTICATION_REDIRECT_URL);
            redirectUrlLogout = jsonObject.getString(KEY_AUTHENTICATION_REDIRECT_URL_LOGOUT);
            urlScheme = jsonObject.getString(KEY_AUTHENTICATION_URL_SCHEME);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Authorize application to access user info returned in the callback url
     */
    public void authorizeAppWithCallback(AuthenticationListener listener) {
        // The request runs on a new thread, so both listener methods are called on that background
        // thread and not on the caller's thread.
        Thread thread = new Thread(() -> {
            try {
                URL url = new URL(buildUrl());
                // The cast requires buildUrl to produce an https URL.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                try {
                    // getInputStream sends the request and follows redirects, after which getURL
                    // returns the final location rather than the requested one.
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // Success is reported only when the redirects ended on a different host than
                    // the request. If the response stays on the same host the listener is not
                    // called; an IOException is reported through onAuthorizedFailure.
                    if (!url.getHost().equals(urlConnection.getURL().getHost())) {
                        listener.onAuthorizedSuccess(urlConnection.getURL());
                    }
                } finally {
                    // Disconnect runs after either outcome, including when the listener itself
                    // throws.
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                // Both a malformed URL and a network error arrive here, since
                // MalformedURLException is an IOException.
                e.printStackTrace();
                listener.onAuthorizedFailure(e);
            }
        });
        thread.start();
    }

    /**
     * Returns an integer that indicates which auth login api version to use
     */
    public int getCountryAuthLoginApiVersion() {
        // Falls back to version 1 when the country's version is zero or negative: 0 gives 1, 3
        // gives 3. A null selected country throws here.
        int apiVersion = AUTHENTICATION_LOGIN_API_VERSION_1;
        final Country country = CountryManager.getInstance().getSelectedCountry();
        if (country.getApiVersion() > 0) apiVersion = country.getApiVersion();
        return apiVersion;
    }

    /**
     * Returns the login provider to use, currently always gluu
     */
    public String getCountryAuthLoginProvider() {
        return AUTHENTICATION_LOGIN_PROVIDER_GLUU;
    }

    /**
     * Constructs a URL for authentication
     */
    public String buildUrl() {
        final Country country = CountryManager.getInstance().getSelectedCountry();
        String clientId = country.getClientId();
        Language language = country.getSelectedLanguage();
        String state = language.getState();
        // A fresh nonce is generated and stored on every call, so the field only matches the URL
        // from the latest call.
        nonce = generateNonce();
        getCountryAuthLoginProvider();
        int apiVersion = getCountryAuthLoginApiVersion();
        // Versions below 2 use the plain base and path, and 2 or above use the provider-specific
        // pair; for example, a country version of 3 selects the provider base and path.
        String baseUrl = AppConfiguration.backendUrl(apiVersion < AUTHENTICATION_LOGIN_API_VERSION_2 ? this.baseUrl : this.baseUrlGluu);
        String pathUrl = apiVersion < AUTHENTICATION_LOGIN_API_VERSION_2 ? this.pathUrl : this.pathUrlGluu;
        String responseType = this.responseType;
        boolean isItalyCountry = country.getCode().equals("it");

        // Values are joined as they are and pathUrl is followed directly by response_mode, so the
        // configured path must end with its own query separator and every value, state and client
        // id included, must already be URL-safe.
        String url = baseUrl + pathUrl +
                "response_mode=" + responseMode +
                "&response_type=" + responseType +
                "&scope=" + scope +
                "&nonce=" + nonce +
                "&state=" + state +
                "&redirect_uri=" + redirectUrl +
                "&client_id=" + clientId;
        // Country code, a hyphen, then language code: country at with language de gives
        // &lang=at-de.
        url += "&lang=" + country.getCode() + "-" + language.getCode();

        // The extra app_origin parameter is added only for country code it.
        if (isItalyCountry) {
            url = url + "&app_origin=https://www.shop.example";
        }

        return url;
    }

    /**
     * Constructs a sign out url for authentication
     */
    public String buildUrlSignOut() {
        String clientApp = CountryManager.getInstance().getSelectedCountry().getClientApp();
        // Uses the plain base URL whatever the API version. clientApp comes from the selected
        // country, not from the saved session.
        return AppConfiguration.backendUrl(baseUrl) + "/signout?clientapp=" + clientApp + "&redirect=" + redirectUrlLogout;
    }

    /**
     * Draws 23 characters uniformly from a 62-character alphabet of letters and digits, using
     * SecureRandom.
     */
    private String generateNonce() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(23);
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789";
        for (int i = 0; i < 23; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Get authorization credentials such as id_token and errors
     */
    public void getAuthCredentialsWithCallback(String locationUrl, AuthResultListener authResultListener) {

        // URLs that do not start with redirectUrl are ignored and no listener call is made;
        // locationUrl must not be null.
        if (locationUrl.startsWith(redirectUrl)) {
            // getCountryAuthLoginProvider returns the same constant compared here, so the
            // authorization-code parser handles the URL.
            if (getCountryAuthLoginProvider().equals(AUTHENTICATION_LOGIN_PROVIDER_GLUU)) {
                getAuthorizeCodeWithCallback(locationUrl, authResultListener);
            } else {
                getIdTokenWithCallback(locationUrl, authResultListener);
            }
        }
    }

    private void getIdTokenWithCallback(String locationUrl, AuthResultListener authResultListener) {
        if (locationUrl.startsWith(redirectUrl)) {
            String idToken = extractIdTokenFromString(locationUrl);
            Throwable error = extractErrorFromString(locationUrl);
            // A token wins over an error when both are present; if neither is found the listener
            // is not called.
            if(idToken != null) {
                LogManager.getInstance().addLog("info", "SignIn",
                        "request: signin success with idToken = " + idToken);
                authResultListener.onAuthResult(idToken, null);
            } else if(error != null) {
                authResultListener.onAuthResult(null, error);
            }
        }
    }

    /**
     * Looks only in the URL fragment. It takes the first &-separated part that contains id_token=
     * and strips that prefix, so fragment state=s&id_token=abc.def yields abc.def. If no part
     * contains it, the whole fragment is matched and has to start with id_token=, otherwise the
     * result is null.
     */
    private String extractIdTokenFromString(String locationUrl) {
        String idToken = null;
        if(locationUrl.contains("id_token=")) {
            Uri locationUri = Uri.parse(locationUrl);
            String locationStr = locationUri.getFragment();
            if (locationStr == null) return null;
            String[] params = locationStr.split("&");
            for(String param : params) {
                if(param.contains("id_token=")) {
                    locationStr = param;
                    break;
                }
            }
            if(locationStr != null) {
                Pattern pattern = Pattern.compile("id_token=(.*)");
                Matcher matcher = pattern.matcher(locationStr);
                if(matcher == null) return null;
                else if(matcher.matches()) {
                    if (matcher.group(0) != null) {
                        idToken = matcher.group(0).replace("id_token=", "");
                    }
                }
            }
        }

        return idToken;
    }

    /**
     * Parses the fragment the same way as extractIdTokenFromString. A value containing
     * unmatched_business_in_cspa maps to the country error string, and any other error value maps
     * to the generic string.
     */
    private Throwable extractErrorFromString(String locationUrl) {
        Throwable error = null;

        // handle error case
        if(locationUrl.contains("error=")) {
            Uri locationUri = Uri.parse(locationUrl);
            String locationStr = locationUri.getFragment();
            if (locationStr == null) return null;
            String[] params = locationStr.split("&");
            for(String param : params) {
                if(param.contains("error=")) {
                    locationStr = param;
                    break;
                }
            }
            if(locationStr != null) {
                Pattern pattern = Pattern.compile("error=(.*)");
                Matcher matcher = pattern.matcher(locationStr);
                if(matcher == null) return null;
                else if(matcher.matches()) {
                    if (matcher.group(0) != null) {
                        String errorMessage = matcher.group(0).replace("error=", "");
                        if (errorMessage.contains("unmatched_business_in_cspa")) {
                            error = new Throwable(ApplicationManager.getInstance().getString(R.string.ERROR_MESSAGE_INVALID_LOGIN_COUNTRY));
                        } else {
                            error = new Throwable(ApplicationManager.getInstance().getString(R.string.ERROR_MESSAGE_INVALID_LOGIN_GENERIC));
                        }
                    }
                }
            }
        }
        return error;
    }

    private void getAuthorizeCodeWithCallback(String locationUrl, AuthResultListener authResultListener) {
        // The code is checked first and wins if both code and error appear; with neither, the
        // listener is not called.
        String authorizeCode = extractCodeFromUrlString(locationUrl);
        Throwable error = extractErrorFromUrlString(locationUrl);
        if(authorizeCode != null) {
            authResultListener.onAuthResult(authorizeCode, null);
        } else if(error != null) {
            authResultListener.onAuthResult(null, error);
        }
    }

    /**
     * Scans the whole URL, query and fragment alike, for the first code= followed by lowercase
     * letters, digits or hyphens, and the match stops at any other character:
     * ...?code=ab12-cd&state=x yields ab12-cd.
     */
    private String extractCodeFromUrlString(String locationUrl) {
        String authorizeCode = null;
        if (locationUrl.contains("code=")) {
            Pattern regexp = Pattern.compile("code=([a-z0-9-]+)");
            Matcher matcher = regexp.matcher(locationUrl);
            if (matcher.find()) {
                authorizeCode = matcher.group();
                authorizeCode = authorizeCode.replace("code=", "").replace("&","");
            }
        }
        return authorizeCode;
    }

    /**
     * Takes the first error= followed by lowercase letters and underscores.
     * error=invalid_scope&state=x gives invalid_scope, which maps to the country error string; any
     * other value maps to the generic one.
     */
    private Throwable extractErrorFromUrlString(String locationUrl) {
        Throwable error = null;
        if (locationUrl.contains("error=")) {
            Pattern regexp = Pattern.compile("error=([a-z_]+)");
            Matcher matcher = regexp.matcher(locationUrl);
            if (matcher.find()) {
                String errorMessage = matcher.group();
                errorMessage = errorMessage.replace("error=", "").replace("&","");
                if (errorMessage.equals("invalid_scope")) {
                    error = new Throwable(ApplicationManager.getInstance().getString(R.string.ERROR_MESSAGE_INVALID_LOGIN_COUNTRY));
                } else {
                    error = new Throwable(ApplicationManager.getInstance().getString(R.string.ERROR_MESSAGE_INVALID_LOGIN_GENERIC));
                }
            }
        }
        return error;
    }


    /**
     * Signs in user using a network manager call
     */
    public void signIn(NetworkManager.SignInParameters signInParameters,
                       final NetworkManager.NetworkManagerCallback networkManagerCallback) {
        // The wrapper forwards both outcomes unchanged; refresh and signOut below follow the same
        // pattern.
        NetworkManager.getInstance().userSignIn(signInParameters, new NetworkManager.NetworkManagerCallback() {
            @Override public void onNetworkManagerResponse(Object response) {
                networkManagerCallback.onNetworkManagerResponse(response);
            }

            @Override public void onNetworkManagerFailure(Throwable throwable) {
                networkManagerCallback.onNetworkManagerFailure(throwable);
            }
        });
    }

    /**
     * Refreshes the user's tokens using a network manager call to userRefresh
     */
    public void refresh(NetworkManager.RefreshParameters refreshParameters,
                       final NetworkManager.NetworkManagerCallback networkManagerCallback) {
        NetworkManager.getInstance().userRefresh(refreshParameters, new NetworkManager.NetworkManagerCallback() {
            @Override public void onNetworkManagerResponse(Object response) {
                networkManagerCallback.onNetworkManagerResponse(response);
            }

            @Override public void onNetworkManagerFailure(Throwable throwable) {
                networkManagerCallback.onNetworkManagerFailure(throwable);
            }
        });
    }

    /**
     * Signs out user using a network manager call
     */
    public void signOut(NetworkManager.SignOutParameters signOutParameters,
                       final NetworkManager.NetworkManagerCallback networkManagerCallback) {
        NetworkManager.getInstance().userSignOut(signOutParameters, new NetworkManager.NetworkManagerCallback() {
            @Override public void onNetworkManagerResponse(Object response) {
                networkManagerCallback.onNetworkManagerResponse(response);
            }

            @Override public void onNetworkManagerFailure(Throwable throwable) {
                networkManagerCallback.onNetworkManagerFailure(throwable);
            }
        });
    }

    public interface AuthenticationListener {
        void onAuthorizedSuccess(URL url);
        void onAuthorizedFailure(Throwable error);
    }

    public interface AuthResultListener {
        /**
         * The string is an ID token or an authorization code, depending on which parser made the
         * call. The shown callers never pass both arguments as non-null.
         */
        void onAuthResult(String idToken, Throwable error);
    }


    public String getRedirectUrl() {
        // Null if the asset failed to load before this key was read.
        return redirectUrl;
    }

    public String getUrlScheme() {
        return urlScheme;
    }

    public JSONObject getSession() {
        // Returns the live object only when it holds a client app, so a session that was
        // invalidated or never saved reads as null.
        return session != null && session.has(KEY_SESSION_CLIENT_APP) ? session : null;
    }
}
