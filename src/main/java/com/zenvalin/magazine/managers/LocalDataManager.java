/*
 * Stores JSON objects as whole files in the app's private internal storage, one object per file
 * name, through a shared instance: writes replace the file and reads parse its text back into an
 * object.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataManager {
  private static final String TAG = "LocalDataManager";
  private static final LocalDataManager ourInstance = new LocalDataManager();

  public static LocalDataManager getInstance() {
    return ourInstance;
  }

  // save data into local cache file by a filename
  public void saveCacheData(JSONObject pData, String pFileName) {
    // Null data or a null name is ignored without any error.
    if (pData == null || pFileName == null) return; // don't save invalid files..
    try {
      // MODE_PRIVATE replaces any existing file with the same name.
      try (FileOutputStream fileout = ApplicationManager.getInstance().getApplicationContext().openFileOutput(pFileName, Context.MODE_PRIVATE)) {
        fileout.write( pData.toString().getBytes() );
      }
    } catch (IOException pE) {
      pE.printStackTrace();
    }
  }

  // read data from local cache file
  public JSONObject loadCacheData(String pFileName) {
    // Returns null when the name is null, the file is missing or unreadable, or its text is not
    // valid JSON; errors are logged, not thrown.
    if (pFileName == null) return null;

    JSONObject cacheData = null;
    try {
      String data = this.loadCacheDataFile(pFileName);
      cacheData = new JSONObject(data);
    } catch (JSONException pE) {
      Log.e(TAG, "processing error (invalid json): " + pE);
    } catch (IOException pE) {
      Log.e(TAG, "processing error (buffer error): " + pE);
    }

    return cacheData;
  }

  // load single file from the internal storage
  private String loadCacheDataFile(String pFileName) throws IOException {
    StringBuilder json = new StringBuilder();
    FileInputStream fis = ApplicationManager.getInstance().getApplicationContext().openFileInput( pFileName);
    InputStreamReader isr = new InputStreamReader(fis);
    try (BufferedReader bufferedReader = new BufferedReader(isr)) {
      String line;
      // Line breaks are dropped while joining, which JSON parsing does not need.
      for (line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
        json.append(line);
      }
    }

    return json.toString();
  }
}
