/*
 * Writes Base64 payloads to files in the app's private storage and returns their absolute paths,
 * or null when input is null or decoding or writing fails.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageManager {

    private static final ImageManager ourInstance = new ImageManager();

    private ImageManager() {}

    public static ImageManager getInstance() {
        return ourInstance;
    }

    public String decodeImageFromBase64String(String b64, String filename) {
        if(b64 == null) {
            return null;
        }

        // Decode base64 string
        byte[] decodedBytes = Base64.decode(b64, Base64.DEFAULT);
        // Bytes that are not a decodable image give null here, and nothing is written.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        if (bitmap == null) {
            return null;
        }
        // Save to file
        try (FileOutputStream fos = ApplicationManager.getInstance().getApplicationContext().openFileOutput(filename, Context.MODE_PRIVATE)) {
            // The image is re-encoded as JPEG at quality 100, whatever format the input had; if
            // compress fails, null is returned, but the file opened above has already been
            // created.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(filename).getAbsolutePath();
    }

    /**
     * Writes the decoded bytes unchanged, without checking that they are a PDF; malformed Base64
     * throws IllegalArgumentException from Base64.decode.
     */
    public String decodePdfFromBase64String(String b64, String filename) {
        if(b64 == null) {
            return null;
        }

        // Decode base64 string
        byte[] decodedBytes = Base64.decode(b64, Base64.DEFAULT);
        try (FileOutputStream fos = ApplicationManager.getInstance().getApplicationContext().openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(decodedBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(filename).getAbsolutePath();
    }
}
