/*
 * Sends the app's requests to its backend over Retrofit and turns each reply into a callback. A
 * single shared instance builds four Retrofit services at construction, and all four run on OkHttp
 * clients whose interceptor passes every request URL through AppConfiguration.backendUrl before
 * sending; one of them targets a Cloud Functions host derived from the Firebase project ID. Public
 * methods pick a service, often merge shared app, device, locale and reader fields into the query
 * map or request body, and enqueue the call. enqueueHandler then parses a successful body into a
 * JSONObject or JSONArray, or passes the error body text on as a Throwable message. Downloads
 * stream the body into app storage while reporting progress, and purchase verification sends Play
 * Billing purchases as one JSON payload.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.gson.annotations.SerializedName;
import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.Language;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.internal.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Manager to perform device/server communication using the backend API.
 * Uses a Retrofit interface to automatically convert API endpoints into HTTP requests to the API
 */

public class NetworkManager {

    private final static String TAG                 = "NetworkManager";

    /** Network manager callback */
    public interface NetworkManagerCallback {
        /**
         * Called with a JSONObject or JSONArray parsed from a successful reply through
         * enqueueHandler; userForgotPassword instead sends an empty JSONObject for any reply.
         */
        void onNetworkManagerResponse(Object response);
        /**
         * Gets the transport Throwable, or for a non-2xx reply a Throwable whose message is the
         * raw error body text; read or parse errors on a successful body also land here.
         */
        void onNetworkManagerFailure(Throwable t);
    }

    /**
     * Used only by purchaseVerification: the response method runs on a 2xx reply and carries no
     * data, the failure method on transport errors or on a non-2xx reply whose message is the
     * error body text, or null when there is none.
     */
    public interface PurchaseVerificationCallback {
        void onPurchasesVerificationResponse();
        void onPurchasesVerificationFailure(Throwable t);
    }

    /**
     * Receives the outcome of downloadFileWithUrl; onDownloadComplete gets the file name that was
     * passed in, not a full path.
     */
    public interface DownloadManagerCallback {
        void onDownloadComplete(String filename);
        void onDownloadError(Throwable t);
        /**
         * progress is a percentage of total; downloaded and total are byte counts, and total is
         * the server's Content-Length (-1 when it sends none, and then progress is 0).
         */
        void onDownloadProgress(int progress, long downloaded, long total);
    }

    /** Definition of API requests */
    private interface ApiInterface {

        /**
         * The three auth calls (login, refresh, logout) go through graphqlApiService, with their
         * parameter objects serialized by Gson as the JSON body.
         */
        @POST("mobile/auth/login")
        Call<ResponseBody> userSignIn(@Body SignInParameters parameters);

        @POST("mobile/auth/refresh")
        Call<ResponseBody> userRefresh(@Body RefreshParameters parameters);

        @POST("mobile/auth/logout")
        Call<ResponseBody> userSignOut(@Body SignOutParameters parameters);

        @POST("api/app/v1/readers/{app_id}/signup")
        Call<ResponseBody> userSignUp(@Path("app_id") String app_id, @Body SignupParameters parameters);

        /**
         * Email and token are placed in the URL path, so Retrofit rejects a null value for either
         * when the call is built.
         */
        @POST("api/app/v1/readers/{app_id}/{user_email}/{user_token}/resend_confirmation_email")
        Call<ResponseBody> userResendConfirm(@Path("app_id") String app_id, @Path("user_email") String user_email, @Path("user_token") String user_token, @QueryMap Map<String,String> parameters);

        @PATCH("api/app/v1/readers/{app_id}/passwords/new")
        Call<ResponseBody> userForgotPassword(@Path("app_id") String app_id, @Body ForgotPasswordParameters parameters);

        @PUT("api/app/v1/readers/{app_id}/{user_email}/{user_token}")
        Call<ResponseBody> userUpdate(@Path("app_id") String app_id, @Path("user_email") String user_email, @Path("user_token") String user_token, @Body ProfileParameters parameters);

        @GET("api/app/v1/readers/{app_id}/{user_email}/{user_token}")
        Call<ResponseBody> userProfile(@Path("app_id") String app_id, @Path("user_email") String user_email, @Path("user_token") String user_token, @QueryMap Map<String,String> parameters);

        /**
         * Takes only a query map and no body; its values are Objects and are written into the
         * query string as text.
         */
        @POST("api/app/v1/purchases/coupon")
        Call<ResponseBody> userRedeem(@QueryMap Map<String,Object> parameters);

        /**
         * The String body goes out through the scalars converter, so the log text is sent as-is
         * under this JSON content type rather than being re-encoded by Gson as a quoted string.
         */
        @POST("api/app/v1/logs/{app_id}/{user_id}")
        @Headers("Content-Type: application/json")
        Call<ResponseBody> sendLogs(@Path("app_id") String app_id, @Path("user_id") String user_id, @Body String logs);

        @GET("api/app/v1/note/{app_id}/{reader_id}")
        Call<ResponseBody> appNotes(@Path("app_id") String app_id, @Path("reader_id") String reader_id, @QueryMap Map<String,String> parameters);

        /**
         * Carries both a query map and a NoteParameters body.
         */
        @PUT("api/app/v1/note/{app_id}/{reader_id}")
        Call<ResponseBody> appNotesUpdate(@Path("app_id") String app_id, @Path("reader_id") String reader_id, @QueryMap Map<String,String> parameters, @Body NoteParameters notes);

        @GET("app/info/{app_id}/{user_id}")
        Call<ResponseBody> appData(@Path("app_id") String app_id, @Path("user_id") String user_id, @QueryMap Map<String,String> parameters);

        @GET("app/articles/{app_id}")
        Call<ResponseBody> appStories(@Path("app_id") String app_id, @QueryMap Map<String,String> parameters);

        /**
         * A full URL given here replaces the service's base URL for this one request.
         */
        @GET
        Call<ResponseBody> downloadFileWithUrl(@Url String fileUrl);

        /**
         * Sends every purchase in one request, one payload item per Purchase.
         */
        @POST("api/app/v1/android/verify_multi/{app_id}/{user_id}")
        Call<ResponseBody> purchasesVerification(@Path("app_id") String app_id, @Path("user_id") String user_id, @Body PurchasesVerificationPayload payload);
    }

    /**
     * The base URL is a Cloud Functions host built from the Firebase project ID, so the relative
     * path clear resolves under that host.
     */
    private interface FirebaseApiInterface {

        @POST("clear")
        @Headers("Content-Type: application/json")
        Call<ResponseBody> clearMessages(@Body Map<String,Object> parameters);
    }

    // Static Singleton Instantiation
    private final static NetworkManager ourInstance = new NetworkManager();
    /**
     * Service on getClient's base URL; used for sign-up, resend confirmation, password reset,
     * profile, coupons, logs, notes and purchase verification.
     */
    private final ApiInterface apiService;
    /**
     * Service on getGraphqlClient's base URL; used for sign-in, refresh, sign-out, stories and app
     * data.
     */
    private final ApiInterface graphqlApiService;
    private final FirebaseApiInterface firebaseService;
    private final ApiInterface downloadService;

    /**
     * Returns the instance created when the class is loaded, so all four services already exist by
     * the first call.
     */
    public static NetworkManager getInstance() {
        return ourInstance;
    }

    /**
     * Each construction builds four fresh OkHttpClients and Retrofit services; the Firebase
     * project ID is read once here, so a later change to it does not reach firebaseService.
     */
    public NetworkManager() {
        this.apiService = getClient().create(ApiInterface.class);
        this.graphqlApiService = getGraphqlClient().create(ApiInterface.class);
        this.firebaseService = getFirebaseClient().create(FirebaseApiInterface.class);
        this.downloadService = getDownloadClient().create(ApiInterface.class);
    }


    private Retrofit getClient() {
        OkHttpClient httpClient = getHttpClient();
        // Scalars is registered before Gson, and Retrofit uses the first converter that accepts a
        // type, so String bodies are sent as plain text while parameter objects and maps fall
        // through to Gson.
        return new Retrofit.Builder()
                .baseUrl("https://www.publisher.example/")
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private Retrofit getGraphqlClient() {
        OkHttpClient httpClient = getHttpClient();
        return new Retrofit.Builder()
                .baseUrl("https://api.publisher.example/")
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The project ID is taken from FirebaseManager at build time and inserted into the host name
     * of the base URL.
     */
    private Retrofit getFirebaseClient() {
        OkHttpClient httpClient = getHttpClient();
        String projectId = FirebaseManager.getInstance().getFirebaseProjectId();
        String url = "https://us-central1-" + projectId + ".cloudfunctions.net/";
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private Retrofit getDownloadClient() {
        OkHttpClient httpClient = getHttpClientTrustSecureConnection();
        return new Retrofit.Builder()
                .baseUrl("https://api.publisher.example/")
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Allows 15 seconds to connect or write and 20 to read. The interceptor rebuilds every request
     * with whatever AppConfiguration.backendUrl returns for the full original URL string, so that
     * value is the address actually requested.
     */
    private OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(AppConfiguration.backendUrl(chain.request().url().toString())).build()))
                .build();
    }


    /**
     * Same timeouts and URL rewriting as getHttpClient, built separately for the download service.
     */
    private OkHttpClient getHttpClientTrustSecureConnection() {
        // uses the platform's default certificate and hostname verification
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(AppConfiguration.backendUrl(chain.request().url().toString())).build()));

        return builder.build();
    }


    /**
     * Helper method to update default request parameters
     * @param parameters
     * @return map parameters
     */
    private Map<String,String> updateParameters(Map<String,String> parameters) {
        // A null map is replaced by a new one; a non-null map is filled in place, so the caller's
        // map gains these keys and loses any value it held under them. For example, a map holding
        // app_id=x comes back with app_id set to AppConfiguration.getAppId().
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put("app_id", AppConfiguration.getAppId());
        parameters.put("user_id", AppConfiguration.getUserId());
        parameters.put("device_type", AppConfiguration.getDeviceType());
        parameters.put("platform", AppConfiguration.getPlatform());
        parameters.put("store", AppConfiguration.getStore());
        parameters.put("app_version", AppConfiguration.getAppVersion());
        parameters.put("os_version", AppConfiguration.getOsVersion());
        parameters.put("app_bundle_version", AppConfiguration.getAppBundleVersion());
        parameters.put("environment", AppConfiguration.getBuildType());
        parameters.put("app_environment", AppConfiguration.getAppEnvironment());

        // update language preferences
        Country country = CountryManager.getInstance().getSelectedCountry();
        // Without a selected country, neither country nor locale is sent.
        if (country != null) {
            Language language = country.getSelectedLanguage();
            parameters.put("country", country.getCode());
            parameters.put("locale", language.getCode());
        }

        // Reader credentials are added only during a user session; otherwise the keys are absent
        // rather than empty.
        if (Reader.getInstance().isUserSession()) {
            parameters.put("reader_email", Reader.getInstance().email);
            parameters.put("reader_token", Reader.getInstance().token);
        }

        return parameters;
    }

    /**
     * Writes the same keys as updateParameters, for maps whose values are Objects, as userRedeem
     * needs; a null map is replaced and a non-null one is filled in place.
     */
    private Map<String, Object> updateParams(Map<String, Object> parameters) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put("app_id", AppConfiguration.getAppId());
        parameters.put("user_id", AppConfiguration.getUserId());
        parameters.put("device_type", AppConfiguration.getDeviceType());
        parameters.put("platform", AppConfiguration.getPlatform());
        parameters.put("store", AppConfiguration.getStore());
        parameters.put("app_version", AppConfiguration.getAppVersion());
        parameters.put("os_version", AppConfiguration.getOsVersion());
        parameters.put("app_bundle_version", AppConfiguration.getAppBundleVersion());
        parameters.put("environment", AppConfiguration.getBuildType());
        parameters.put("app_environment", AppConfiguration.getAppEnvironment());

        // update language preferences
        Country country = CountryManager.getInstance().getSelectedCountry();
        if (country != null) {
            Language language = country.getSelectedLanguage();
            parameters.put("country", country.getCode());
            parameters.put("locale", language.getCode());
        }

        if (Reader.getInstance().isUserSession()) {
            parameters.put("reader_email", Reader.getInstance().email);
            parameters.put("reader_token", Reader.getInstance().token);
        }

        return parameters;
    }

    /**
     * Sign-in, refresh and sign-out add no query defaults; their parameter objects already carry
     * the base fields in the body.
     */
    public void userSignIn(SignInParameters parameters, NetworkManagerCallback networkManagerCallback) {
        enqueueHandler(graphqlApiService.userSignIn(parameters), networkManagerCallback);
    }

    public void userRefresh(RefreshParameters parameters, NetworkManagerCallback networkManagerCallback) {
        enqueueHandler(graphqlApiService.userRefresh(parameters), networkManagerCallback);
    }

    public void userSignOut(SignOutParameters signOutParameters, NetworkManagerCallback networkManagerCallback) {
        enqueueHandler(graphqlApiService.userSignOut(signOutParameters), networkManagerCallback);
    }

    /**
     * The app ID goes into the path, while the body carries the base fields set up by
     * SignupParameters.
     */
    public void userSignUp(SignupParameters parameters, NetworkManagerCallback networkManagerCallback) {
        enqueueHandler(apiService.userSignUp(AppConfiguration.getAppId(), parameters), networkManagerCallback);
    }

    /**
     * Merges the shared defaults into the given map, in place when it is non-null, before it
     * becomes the query string.
     */
    public void userResendConfirm(String email, String token, Map<String,String> parameters, NetworkManagerCallback networkManagerCallback) {
        parameters = updateParameters(parameters);
        enqueueHandler(apiService.userResendConfirm(AppConfiguration.getAppId(), email, token, parameters), networkManagerCallback);
    }

    /**
     * Uses its own callback instead of enqueueHandler: every HTTP reply, 2xx or not, is reported
     * as an empty JSONObject without looking at status or body, and only transport failures reach
     * onNetworkManagerFailure.
     */
    public void userForgotPassword(ForgotPasswordParameters parameters, NetworkManagerCallback networkManagerCallback) {
        apiService.userForgotPassword(AppConfiguration.getAppId(), parameters).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // on any server response return a valid empty object
                networkManagerCallback.onNetworkManagerResponse(new JSONObject());

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onFailureHandler(t, networkManagerCallback);
            }
        });
    }

    /**
     * The path uses parameters.email and parameters.token, while a changed address travels in the
     * body as new_email.
     */
    public void userUpdate(ProfileParameters parameters, NetworkManagerCallback networkManagerCallback) {
        enqueueHandler(apiService.userUpdate(AppConfiguration.getAppId(), parameters.email, parameters.token, parameters), networkManagerCallback);
    }

    /**
     * The path identifies the reader by the given email and token, and the defaults are merged
     * into the query map.
     */
    public void userProfile(String reader_email, String reader_token, Map<String,String> parameters, NetworkManagerCallback networkManagerCallback) {
        parameters = updateParameters(parameters);
        enqueueHandler(apiService.userProfile(AppConfiguration.getAppId(), reader_email, reader_token, parameters), networkManagerCallback);
    }

    /**
     * Uses updateParams rather than updateParameters because this map holds Object values.
     */
    public void userRedeem(Map<String, Object> parameters, NetworkManagerCallback networkManagerCallback) {
        parameters = updateParams(parameters);
        enqueueHandler(apiService.userRedeem(parameters), networkManagerCallback);
    }

    /**
     * The log text travels as the raw body; app and user IDs are read from AppConfiguration at
     * call time.
     */
    public void sendLogs(String logs, NetworkManagerCallback networkManagerCallback) {
        enqueueHandler(this.apiService.sendLogs(AppConfiguration.getAppId(), AppConfiguration.getUserId(), logs), networkManagerCallback);
    }

    /**
     * Stories come from graphqlApiService, with the shared defaults as query parameters.
     */
    public void appStories(Map<String,String> parameters, NetworkManagerCallback networkManagerCallback) {
        parameters = updateParameters(parameters);
        enqueueHandler(this.graphqlApiService.appStories(AppConfiguration.getAppId(), parameters), networkManagerCallback);
    }

    public void appNotes(String readerId, Map<String,String> parameters, NetworkManagerCallback networkManagerCallback) {
        parameters = updateParameters(parameters);
        enqueueHandler(this.apiService.appNotes(AppConfiguration.getAppId(), readerId, parameters), networkManagerCallback);
    }

    /**
     * The query map is sent as given; reader credentials reach the server through the
     * NoteParameters body, which fills them during a user session.
     */
    public void appNotesUpdate(String readerId, Map<String,String> parameters, NoteParameters notes, NetworkManagerCallback networkManagerCallback) {
        enqueueHandler(this.apiService.appNotesUpdate(AppConfiguration.getAppId(), readerId, parameters, notes), networkManagerCallback);
    }

    /**
     * Requests app info for the configured app and user, with the defaults merged into the query
     * map.
     */
    public void appData(Map<String,String> parameters, NetworkManagerCallback networkManagerCallback) {
        parameters = updateParameters(parameters);
        enqueueHandler(this.graphqlApiService.appData(AppConfiguration.getAppId(), AppConfiguration.getUserId(), parameters), networkManagerCallback);
    }


    /**
     * Bypasses enqueueHandler: a 2xx reply only signals success and its body is not read.
     */
    public void purchaseVerification(PurchasesVerificationPayload purchasesVerificationPayload, PurchaseVerificationCallback purchaseVerificationCallback) {
        apiService.purchasesVerification(AppConfiguration.getAppId(), AppConfiguration.getUserId(), purchasesVerificationPayload).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    purchaseVerificationCallback.onPurchasesVerificationResponse();

                } else {
                    try {
                        // A non-2xx reply becomes a failure whose message is the error body text,
                        // or null when there is no error body; string() consumes the body.
                        String error = response.errorBody() != null ? response.errorBody().string() : null;
                        Throwable throwable = new Throwable(error);
                        purchaseVerificationCallback.onPurchasesVerificationFailure(throwable);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                purchaseVerificationCallback.onPurchasesVerificationFailure(t);

            }
        });
    }

    /**
     * The map is sent as the JSON body exactly as given; no shared defaults are added.
     */
    public void clearMessageQueue(Map<String,Object> parameters, NetworkManagerCallback networkManagerCallback) {
        enqueueHandler(firebaseService.clearMessages(parameters), networkManagerCallback);
    }

    /**
     * Only the HTTP outcome is checked here; writing, progress and completion are reported from
     * writeResponseBodyToDisk.
     */
    public void downloadFileWithUrl(String fileUrl, final String fileName, final String path, final DownloadManagerCallback downloadManagerCallback) {

        downloadService.downloadFileWithUrl(fileUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // requireNonNull throws if a successful reply carries no body. A false result
                    // has already been reported through onDownloadError, so here it is only
                    // logged.
                    boolean writeFile = writeResponseBodyToDisk(fileName, path, Objects.requireNonNull(response.body()), downloadManagerCallback);
                    if (!writeFile) {
                        Log.e(TAG, "downloadFileWithUrl - Error write download file");
                    }

                } else {
                    // Any non-2xx status, such as 404, is reported with the same fixed message,
                    // and the status code is not passed on.
                    Log.e(TAG, "downloadFileWithUrl - Couldn't connect to server");
                    downloadManagerCallback.onDownloadError(new Throwable("Couldn't connect to server"));

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "downloadFileWithUrl - error " + t.getLocalizedMessage());
                downloadManagerCallback.onDownloadError(t);
            }
        });
    }

    /**
     * Returns true only after all bytes are written, both streams are closed and
     * onDownloadComplete has run; every failure path calls onDownloadError and returns false.
     */
    private boolean writeResponseBodyToDisk(String filename, String filePath, ResponseBody body, DownloadManagerCallback downloadManagerCallback) {
        try {
            File file;
            FileOutputStream outputStream;
            // With a path, the file goes into that subdirectory of the app's files directory,
            // which must already exist; otherwise the FileOutputStream constructor throws and the
            // outer catch reports the error. An existing file of that name is overwritten.
            if (filePath != null) {
                File path = new File(ApplicationManager.getInstance().getApplicationContext().getFilesDir(), filePath);
                file = new File(path, filename);
                outputStream = new FileOutputStream(file);

            } else {
                // Without a path, the file is created directly in the app's files directory in
                // private mode, replacing any file with the same name.
                outputStream = ApplicationManager.getInstance().getApplicationContext().openFileOutput(filename, Context.MODE_PRIVATE);

            }

            InputStream inputStream = null;
            try {
                // Each read fills at most 4096 bytes and may return fewer, so the count added is
                // the value read returns; a 10000-byte body needs at least three reads and
                // produces one progress report per read.
                byte[] buffer = new byte[4096];

                // Read once before the loop and passed unchanged to every progress report.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();

                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 only at the end of the stream.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                    fileSizeDownloaded += read;

                    // Float division keeps the fraction before scaling: 2048 of 8192 bytes gives
                    // 0.25 * 100 = 25. An unknown size (-1) reports 0.
                    downloadManagerCallback.onDownloadProgress(fileSize > 0 ? (int) ((((float) fileSizeDownloaded) / fileSize) * 100) : 0, fileSizeDownloaded, fileSize);
                }

                outputStream.flush();

            } catch (IOException e) {
                // A partially written file stays on disk; the finally block still closes both
                // streams.
                downloadManagerCallback.onDownloadError(e);
                return false;
            } finally {
                // An IOException while closing reaches the outer catch, which reports
                // onDownloadError and returns false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }

            // Reported only once the whole body is written and the streams are closed.
            downloadManagerCallback.onDownloadComplete(filename);
            return true;

        } catch (IOException e) {
            downloadManagerCallback.onDownloadError(e);
            return false;
        }
    }

    /**
     * Routes both outcomes of a call to the shared handlers, so every method using it gets the
     * same parsing and error rules.
     */
    private void enqueueHandler(Call<ResponseBody> call, final NetworkManagerCallback networkManagerCallback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                onResponseHandler(response, networkManagerCallback);

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onFailureHandler(t, networkManagerCallback);


            }
        });
    }

    /**
     * Callback method for retrofit network call responses
     * @param response retrofit http(s) response
     */
    private void onResponseHandler(Response<ResponseBody> response, NetworkManagerCallback networkManagerCallback) {
        if (response != null) {
            // isSuccessful covers status codes from 200 through 299.
            if (response.isSuccessful()) {
                try {
                    String jsonString;
                    ResponseBody successBody = response.body();

                    if (successBody != null) {
                        // string() reads the whole body and closes it, so it can be consumed only
                        // once.
                        jsonString = successBody.string();
                        // A body made only of digits, such as 42, is neither an object nor an
                        // array, so it is treated as an empty object.
                        if (StringUtil.isNumeric(jsonString)) {
                            jsonString = "{}";
                        }
                    } else {
                        // A missing body is treated as an empty object.
                        jsonString = "{}";
                    }
                    // nextValue parses only the first value to choose the type, and the full
                    // string is then parsed again. A body that is neither an array nor an object,
                    // such as a quoted string, makes the JSONObject constructor throw and is
                    // reported as a failure.
                    Object json = new JSONTokener(jsonString).nextValue();
                    if (json instanceof JSONArray) {
                        networkManagerCallback.onNetworkManagerResponse(new JSONArray(jsonString));
                    } else {
                        networkManagerCallback.onNetworkManagerResponse(new JSONObject(jsonString));
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // The failure carries only the exception message, not the exception itself.
                    networkManagerCallback.onNetworkManagerFailure(new Throwable(e.getLocalizedMessage()));
                }

            } else {
                try {
                    ResponseBody errorBody = response.errorBody();
                    // Without an error body, a fixed placeholder text becomes the message; either
                    // way the message is raw text, not a parsed JSON object.
                    String jsonString = errorBody != null ? errorBody.string() : "{'error':''}";
                    networkManagerCallback.onNetworkManagerFailure(new Throwable(jsonString));

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Callback method for failed network calls
     * @param t throwable exception
     */
    private void onFailureHandler(Throwable t, NetworkManagerCallback networkManagerCallback) {
        // Passes the Throwable on unchanged; enqueueHandler and userForgotPassword both report
        // transport failures through here.
        networkManagerCallback.onNetworkManagerFailure(t);

    }

    /* region Objects */

    public static class PurchasesVerificationPayload extends BaseReaderParameters {
        @SerializedName("purchases")
        public final List<PurchasesVerificationPayloadItem> purchases;

        /**
         * The superclass fills base and reader fields first; then each Purchase is converted, in
         * list order, into one item. The list passed in must be non-null.
         */
        public PurchasesVerificationPayload(List<Purchase> purchases) {
            super();

            this.purchases = new ArrayList<>();
            for (Purchase p : purchases) {
                this.purchases.add(new PurchasesVerificationPayloadItem(p));
            }

        }
    }

    /**
     * One entry per purchase; Gson writes private and public fields alike under their serialized
     * names.
     */
    public static class PurchasesVerificationPayloadItem {
        @SerializedName("data")
        public final String data;
        @SerializedName("package_name")
        private final String package_name;
        @SerializedName("order_id")
        private final String order_id;
        @SerializedName("payload")
        public final String payload;
        @SerializedName("signature")
        private final String signature;
        @SerializedName("state")
        private final String state;
        @SerializedName("time")
        public final long time;
        @SerializedName("token")
        private final String token;
        @SerializedName("sku")
        private final String sku;
        @SerializedName("purchase_type")
        private final String purchase_type;

        private PurchasesVerificationPayloadItem(Purchase purchase){
            // data holds the purchase's original JSON text, and state is turned into a name by
            // getPurchaseState.
            this.data = purchase.getOriginalJson();
            this.order_id = purchase.getOrderId();
            this.package_name = purchase.getPackageName();
            this.payload = purchase.getDeveloperPayload();
            this.signature = purchase.getSignature();
            this.state = getPurchaseState(purchase.getPurchaseState());
            this.token = purchase.getPurchaseToken();
            this.time = purchase.getPurchaseTime();

            // the last sku of the purchase is used
            String sku = null;
            // With several SKUs the last one wins, so a list of a then b gives b; with none, sku
            // stays null and null is passed to getProductType.
            for (String s : purchase.getSkus()) {
                sku = s;
            }
            this.sku = sku;
            this.purchase_type = InAppPurchaseManager.getInstance().getProductType(sku);
        }

        /**
         * Maps the billing state constant to text; any other value, including the unspecified
         * state, becomes UNSPECIFIED_STATE.
         */
        private String getPurchaseState(int receivedState) {
            switch (receivedState) {
                case Purchase.PurchaseState.PURCHASED:
                    return "PURCHASED";
                case Purchase.PurchaseState.PENDING:
                    return "PENDING";
            }

            return "UNSPECIFIED_STATE";
        }




    }

    /**
     * Field initializers run on construction, so each parameter object captures the configuration
     * of that moment, such as the access token in token; a later change is not seen by an object
     * already built.
     */
    protected static class BaseParameters {
        @SerializedName("user_id")
        protected String user_id =                          AppConfiguration.getUserId();
        @SerializedName("app_id")
        protected String app_id =                           AppConfiguration.getAppId();
        @SerializedName("token")
        protected String token =                            AppConfiguration.getAccessToken();
        @SerializedName("device_type")
        protected String device_type =                      AppConfiguration.getDeviceType();
        @SerializedName("platform")
        protected String platform =                         AppConfiguration.getPlatform();
        @SerializedName("store")
        protected String store =                            AppConfiguration.getStore();
        @SerializedName("app_version")
        protected String app_version =                      AppConfiguration.getAppVersion();
        @SerializedName("os_version")
        protected String os_version =                       AppConfiguration.getOsVersion();
        @SerializedName("app_bundle_version")
        protected String app_bundle_version =               AppConfiguration.getAppBundleVersion();
        @SerializedName("environment")
        protected String environment =                      AppConfiguration.getBuildType();
        @SerializedName("app_environment")
        protected String app_environment =                  AppConfiguration.getAppEnvironment();
        @SerializedName("country")
        protected String country;
        @SerializedName("locale")
        protected String locale;

        /**
         * Country and locale stay null without a selected country, and Gson leaves null fields out
         * of the JSON by default.
         */
        protected BaseParameters() {
            Country mCountry = CountryManager.getInstance().getSelectedCountry();
            if (mCountry != null) {
                this.country = mCountry.getCode();
                this.locale = mCountry.getSelectedLanguage().getCode();
            }
        }
    }

    /**
     * Adds reader email and token only during a user session, matching what updateParameters puts
     * into query maps.
     */
    protected static class BaseReaderParameters extends BaseParameters {
        @SerializedName("reader_email")
        protected String reader_email;
        @SerializedName("reader_token")
        protected String reader_token;

        protected BaseReaderParameters() {
            super();
            if (Reader.getInstance().isUserSession()) {
                this.reader_email = Reader.getInstance().email;
                this.reader_token = Reader.getInstance().token;
            }
        }
    }

    public static class SignInParameters extends BaseParameters {

        @SerializedName("password")
        public String password;
        /**
         * Serialized as a nested JSON object inside the body.
         */
        @SerializedName("auth_params")
        public Map<String,String> auth_params;


        public SignInParameters(String password, Map<String,String> params) {
            super();
            this.password = password;
            this.auth_params = params;

        }
    }

    public static class RefreshParameters extends BaseParameters {
        @SerializedName("email")
        public String email;
        /**
         * The JSON key here is userToken, in camel case, unlike the snake case of the base fields.
         */
        @SerializedName("userToken")
        public String userToken;


        public RefreshParameters(String email, String userToken) {
            super();
            this.email = email;
            this.userToken = userToken;
        }
    }

    public static class SignOutParameters extends BaseParameters {

        @SerializedName("userToken")
        public String userToken;

        public SignOutParameters(String userToken) {
            super();
            this.userToken = userToken;
        }
    }

    public static class LoginSocialParameters extends BaseParameters {

        @SerializedName("provider")
        public String provider;
        @SerializedName("id_token")
        private final String id_token;
        @SerializedName("uid")
        private final String uid;
        @SerializedName("email")
        public String email;
        @SerializedName("name")
        public String name;

        public LoginSocialParameters(String provider, String accessToken, String idToken, String uid, String email, String name) {
            super();
            this.provider = provider;
            // The given access token replaces the configured one in the inherited token field;
            // id_token and uid are sent alongside it.
            this.token = accessToken;
            this.id_token = idToken;
            this.uid = uid;
            this.email = email;
            this.name = name;
        }
    }

    public static class SignupParameters extends BaseParameters {

        @SerializedName("name")
        public String name;
        @SerializedName("lastname")
        public String lastname;
        @SerializedName("email")
        public String email;
        @SerializedName("password")
        public String password;
        @SerializedName("newsletter")
        public boolean newsletter;
        @SerializedName("source")
        public String source;


        public SignupParameters(String name, String lastName, String email, String password) {
            super();
            this.name = name;
            this.lastname = lastName;
            this.email = email;
            this.password = password;
            // newsletter always starts as true and source comes from
            // AppConfiguration.getSignupSource; both are public, so a caller can change them
            // before sending.
            this.newsletter = true;
            this.source = AppConfiguration.getSignupSource();

        }
    }

    public static class ForgotPasswordParameters extends BaseParameters {

        @SerializedName("email")
        public String email;

        /**
         * Sent as the PATCH body of userForgotPassword, whose reply is never examined.
         */
        public ForgotPasswordParameters(String email) {
            super();
            this.email = email;
        }
    }

    public static class ProfileParameters extends BaseParameters {

        @SerializedName("name")
        public String name;
        @SerializedName("lastname")
        public String lastname;
        @SerializedName("email")
        public String email;
        @SerializedName("new_email")
        public String new_email;
        @SerializedName("password")
        public String password;
        @SerializedName("newsletter")
        public boolean newsletter;

        public ProfileParameters(String accessToken, String name, String lastname, String email, String newEmail, String password, boolean newsletter) {
            super();

            // Overwrites the inherited token with the access token passed in; userUpdate then uses
            // this token and email as the URL path values.
            this.token = accessToken;
            this.name = name;
            this.lastname = lastname;
            this.email = email;
            this.new_email = newEmail;
            this.password = password;
            this.newsletter = newsletter;


        }
    }

    /**
     * Body of appNotesUpdate; each map becomes one JSON object in the notes array, next to the
     * base and reader fields.
     */
    public static class NoteParameters extends BaseReaderParameters {
        @SerializedName("notes")
        public final List<Map<String,Object>> notes;

        public NoteParameters(List<Map<String,Object>> notes) {
            super();
            this.notes = notes;
        }
    }
    /* endregion */

}
