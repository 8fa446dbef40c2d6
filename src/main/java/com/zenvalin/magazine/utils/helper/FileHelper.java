package com.zenvalin.magazine.utils.helper;

import android.util.Log;

import com.zenvalin.magazine.managers.ApplicationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads text, JSON and bytes from the app's assets and files.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * Never returns null: an asset that is missing or isn't a JSON object gives an empty object.
     */
    public static JSONObject getJsonObjectFromAsset(String assetPath) {
        String json = getStringFromAsset(assetPath);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                Log.e(TAG, "getJsonObjectFromAsset - invalid json in " + assetPath + ": " + e);
            }
        }
        return new JSONObject();
    }

    /**
     * Returns the asset as UTF-8 text, or null when it can't be read.
     */
    public static String getStringFromAsset(String assetPath) {
        try {
            return new String(loadFile(ApplicationManager.getInstance().getAssets().open(assetPath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "getStringFromAsset - can't read " + assetPath + ": " + e);
        }
        return null;
    }

    /**
     * Returns the file as UTF-8 text, or null when it can't be read.
     */
    public static String getContentsFromFile(File file) {
        try {
            return new String(loadFile(new FileInputStream(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "getContentsFromFile - can't read " + file + ": " + e);
        }
        return null;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] loadFile(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }
}
