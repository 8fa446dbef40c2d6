package com.zenvalin.react;

import android.util.Log;

import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.models.ShelfStatus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for loading React Native bundles from a remote source.
 */
public class ReactRemoteBundleLoader {

    private static final String TAG = "ReactRemoteBundleLoader";
    private String mDefaultVersion;

    /**
     * Reads the default version once; update() resets the shelf record to this captured value,
     * while removeJSBundleFile() reads the default again when it runs.
     */
    ReactRemoteBundleLoader() {
        mDefaultVersion = Bundle.getInstance().getAppBundleDefaultVersion();
    }

    /**
     * Reconciles the cached bundle with the version spec. A version that satisfies the spec and
     * has no cached file is downloaded, unless it is the default version. A cached file whose
     * version no longer satisfies the spec is deleted. With no spec every version satisfies, so
     * only the download rule applies.
     */
    public void update() {
        String lastVersion = getBundleVersion();
        String specVersion = getBundleSpecVersion();
        String defaultVersion = getBundleDefaultVersion();
        // The file name embeds the current version, so this checks only for the cache of that
        // version, not for an older download.
        Boolean isCacheBundle = getBundleFile().exists();
        //check cache file and download if it isn't
        if (specVersion.length() > 0) {
            //check if version is in spec and there aren't cache file
            if (checkBundleVersion(lastVersion) && !isCacheBundle) {
                if (!lastVersion.equals(defaultVersion)) {
                    download();
                }
                // elsewhere remove cache file
            } else {
                if (isCacheBundle && !checkBundleVersion(lastVersion)) {
                    if (!getBundleFile().delete()) {
                        Log.e(TAG, "Failed delete cache App Bundle File");
                    } else {
                        // The record is reset only after a successful delete. After a failed
                        // delete the shelf still points at the cached version, and the next
                        // update() reaches this branch again.
                        ShelfStatus.getInstance().setShelfLastUpdate(mDefaultVersion);
                        ShelfStatus.getInstance().save();
                    }
                }
            }
        } else {
            //download last version if spec version is empty
            if (checkBundleVersion(lastVersion) && !lastVersion.equals(defaultVersion)) {
                download();
            }
        }
    }

    /**
     * Returns whether lastVersion satisfies the spec. The first operator found, in the order >, <,
     * ~, x, ^, picks the branch. A spec with none of them must equal lastVersion as a string, and
     * an empty spec accepts any version.
     */
    private Boolean checkBundleVersion(String lastVersion) {
        JSONObject lastJson = getVersionFromString(lastVersion);
        int lastMajor = 0;
        int lastMinor = 0;
        int lastPatch = 0;

        try {
            lastMajor = lastJson.getInt("major");
            lastMinor = lastJson.getInt("minor");
            lastPatch = lastJson.getInt("patch");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String specVersion = Bundle.getInstance().getAppBundleSpec();
        if (specVersion.length() > 0) {
            // spec like >1.5.4 or >=1.5.4
            if (specVersion.contains(">")) {
                // Every '>' is removed, and for '>=' the '=' is removed below as well, e.g.
                // ">=1.5.4" becomes "1.5.4".
                String bundleVersion = specVersion.replace(">", "");

                // use when we have lastVersion == bundleVersion
                if (bundleVersion.contains("=")) {
                    bundleVersion = bundleVersion.replace("=", "");
                    if (bundleVersion.equals(lastVersion)){
                        return true;
                    }
                }

                // Strictly greater check, e.g. against 1.5.4: 2.0.0, 1.6.0 and 1.5.5 pass, 1.4.9
                // fails, and 1.5.4 passes only with '='.
                JSONObject bundleJson = getVersionFromString(bundleVersion);
                int bundleMajor = 0;
                int bundleMinor = 0;
                int bundlePatch = 0;

                try {
                    bundleMajor = bundleJson.getInt("major");
                    bundleMinor = bundleJson.getInt("minor");
                    bundlePatch = bundleJson.getInt("patch");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //with major version increase
                if (lastMajor > bundleMajor) {
                    return true;
                }

                //with minor version and mayor version not greater bundle
                if (lastMajor >= bundleMajor && lastMinor > bundleMinor) {
                    return true;
                }

                //with patch version, minor and mayor version not greater bundle
                if (lastMajor >= bundleMajor && lastMinor >= bundleMinor && lastPatch > bundlePatch) {
                    return true;
                }
                return false;
            }

            // spec like <5.1.5 or <=5.1.5
            if (specVersion.contains("<")) {
                String bundleVersion = specVersion.replace("<", "");

                // use when we have lastVersion == bundleVersion
                if (bundleVersion.contains("=")) {
                    bundleVersion = bundleVersion.replace("=", "");
                    if (bundleVersion.equals(lastVersion)){
                        return true;
                    }
                }

                // Mirror of the '>' branch, e.g. against 5.1.5: 4.9.9, 5.0.9 and 5.1.4 pass, and
                // 5.1.5 passes only with '<='.
                JSONObject bundleJson = getVersionFromString(bundleVersion);
                int bundleMajor = 0;
                int bundleMinor = 0;
                int bundlePatch = 0;

                try {
                    bundleMajor = bundleJson.getInt("major");
                    bundleMinor = bundleJson.getInt("minor");
                    bundlePatch = bundleJson.getInt("patch");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //with major version not increase
                if (lastMajor < bundleMajor) {
                    return true;
                }

                //with minor version and mayor version lower then bundle
                if (lastMajor <= bundleMajor && lastMinor < bundleMinor) {
                    return true;
                }

                //with patch version, minor and mayor version not greater bundle
                if (lastMajor <= bundleMajor && lastMinor <= bundleMinor && lastPatch < bundlePatch) {
                    return true;
                }
                return false;
            }

            // spec like ~5.1
            if (specVersion.contains("~")) {
                // Patch is ignored: "~5.1" accepts 5.1.0 and 5.1.9 but not 5.2.0.
                String bundleVersion = specVersion.replace("~", "");
                JSONObject bundleJson = getVersionFromString(bundleVersion);
                int bundleMajor = 0;
                int bundleMinor = 0;

                try {
                    bundleMajor = bundleJson.getInt("major");
                    bundleMinor = bundleJson.getInt("minor");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //current version has the same major and minor version as bundle
                if (lastMajor == bundleMajor && lastMinor == bundleMinor) {
                    return true;
                }
                return false;
            }

            // spec with wildcards like 5.x or 5.1.x
            if (specVersion.contains("x")) {
                // Each 'x' becomes -1, so the parsed part marks a wildcard: "5.1.x" is read as 5,
                // 1, -1. A patch left out is a wildcard too: "5.x" is read as 5, -1, -1.
                String bundleVersion = specVersion.replace("x", "-1");
                JSONObject bundleJson = getVersionFromString(bundleVersion);
                int bundleMajor = 0;
                int bundleMinor = 0;
                int bundlePatch = 0;

                try {
                    bundleMajor = bundleJson.getInt("major");
                    bundleMinor = bundleJson.getInt("minor");
                    bundlePatch = bundleVersion.split("\\.").length < 3 ? -1 : bundleJson.getInt("patch");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //wildcard minor and/or patch versions are not compared
                if (bundleMinor == -1 ) {
                    if (bundlePatch == -1 ){
                        if(lastMajor == bundleMajor){
                            return true;
                        }
                    } else {
                        if (lastMajor == bundleMajor && lastPatch == bundlePatch){
                            return true;
                        }
                    }
                } else {
                    if(bundlePatch == -1){
                        if(lastMajor == bundleMajor && lastMinor == bundleMinor){
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
                return false;
            }

            // spec like ^5.1.5
            if (specVersion.contains("^")) {
                String bundleVersion = specVersion.replace("^", "");

                //current version equal bundle
                if (bundleVersion.equals(lastVersion)) {
                    return true;
                }

                // After the exact string match above, a nonzero major is pinned: "^1.2.3" accepts
                // 1.2.4 and 1.3.0 but not 2.0.0. With major 0 the major stays 0 and the minor is
                // pinned as well: "^0.2.3" accepts 0.2.5 but not 0.3.0 or 1.2.5.
                JSONObject bundleJson = getVersionFromString(bundleVersion);
                int bundleMajor = 0;
                int bundleMinor = 0;
                int bundlePatch = 0;

                try {
                    bundleMajor = bundleJson.getInt("major");
                    bundleMinor = bundleJson.getInt("minor");
                    bundlePatch = bundleJson.getInt("patch");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //if major version set
                if (bundleMajor != 0) {
                    //current version major version great then bundle
                    if (lastMajor > bundleMajor) {
                        return false;
                    }

                    //current version equal bundle and minor version great then bundle
                    if (lastMajor == bundleMajor && lastMinor > bundleMinor) {
                        return true;
                    }

                    //current version equal bundle, minor version not lower then bundle and patch version greater
                    if (lastMajor == bundleMajor && lastMinor >= bundleMinor && lastPatch > bundlePatch) {
                        return true;
                    }
                } else if (lastMajor == 0) {
                    //if minor version set
                    if (bundleMinor != 0) {
                        //current version minor version great then bundle
                        if (lastMinor > bundleMinor) {
                            return false;
                        }

                        //current version equal bundle and patch version great then bundle
                        if (lastMinor == bundleMinor && lastPatch > bundlePatch) {
                            return true;
                        }
                    }  else {
                        //current version equal bundle
                        if (lastMinor == bundleMinor && lastPatch == bundlePatch){
                            return true;
                        }
                    }
                }
                return false;
            }

            //if we don't have any sign equal current version and app specification version
            return specVersion.equals(lastVersion);
        }

        // No spec means every version is accepted.
        return true;
    }

    /**
     * Parses up to three dot-separated integers into major, minor and patch. Missing parts stay 0
     * and extra parts are ignored, e.g. "5.1" gives 5, 1, 0. A non-numeric part throws
     * NumberFormatException, and nothing here catches it.
     */
    private JSONObject getVersionFromString (String version) {
        String[] versions = version.split("\\.");

        int major = 0;
        int minor = 0;
        int patch = 0;

        for (int i = 0; i < versions.length; i++) {
            switch (i) {
                case 0:
                    major = Integer.parseInt(versions[i]);
                    break;
                case 1:
                    minor = Integer.parseInt(versions[i]);
                    break;
                case 2:
                    patch = Integer.parseInt(versions[i]);
                    break;
            }
        }

        JSONObject versionJson = new JSONObject();
        try {
            versionJson.put("major", major);
            versionJson.put("minor", minor);
            versionJson.put("patch", patch);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return versionJson;
    }

    /**
     * Runs asynchronously. The shelf record is written only on success, so a failed download
     * leaves it unchanged and the next update() can try again.
     */
    private void download() {
        NetworkManager.getInstance().downloadFileWithUrl(getBundleUrl(),
                getReactBundleFilename(), null, new NetworkManager.DownloadManagerCallback() {

                    @Override
                    public void onDownloadComplete(String filePath) {
                        // The version is read again when the download completes, not captured when
                        // it starts.
                        String version = getBundleVersion();
                        ShelfStatus.getInstance().setShelfLastUpdate(version);
                        ShelfStatus.getInstance().save();
                    }

                    @Override
                    public void onDownloadError(Throwable e) {
                        Log.e(TAG, "error download app bundle file = " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onDownloadProgress(int percent, long downloadedSize, long totalSize) {

                    }
                });
    }

    /**
     * Prefers the version from Bundle. Only when that is null does it load the shelf record, which
     * download and delete keep in step with the cached file.
     */
    private String getBundleVersion() {
        String version = Bundle.getInstance().getAppBundleVersion();
        if (version == null) {
            ShelfStatus.getInstance().load();
            version = ShelfStatus.getInstance().getShelfLastUpdate();
        }
        return version;
    }

    private String getBundleSpecVersion() {
        return Bundle.getInstance().getAppBundleSpec();
    }

    private String getBundleDefaultVersion() { return Bundle.getInstance().getAppBundleDefaultVersion(); }

    private String getBundleUrl() {
        // No separator is added, so the configured base URL must end exactly where the file name
        // begins.
        return Settings.getInstance().getReactBundleUrl() + getReactBundleFilename();
    }

    private String getReactBundleFilename() {
        // E.g. version 1.5.4 gives "zenvalin.1.5.4.android.bundle". This one name is passed to the
        // download and looked up locally.
        return String.format("zenvalin.%s.android.bundle", getBundleVersion());
    }

    private File getBundleFile() {
        // Resolves inside the app's private files directory through Context.getFileStreamPath.
        return ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(getReactBundleFilename());
    }

    /**
     * Deletes the cached bundle for the current version and, only on success, resets the shelf
     * record to the default version.
     */
    public void removeJSBundleFile() {
        File jsBundleFile = getBundleFile();
        if (jsBundleFile.exists()) {
            if (!jsBundleFile.delete()) {
                Log.e(TAG, "error delete app bundle file");
            } else {
                String version = getBundleDefaultVersion();
                ShelfStatus.getInstance().setShelfLastUpdate(version);
                ShelfStatus.getInstance().save();
            }
        }
    }

    public String getJSBundleFile() {
        return "assets://zenvalin.android.bundle";
    }
}
