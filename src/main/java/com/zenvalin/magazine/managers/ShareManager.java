package com.zenvalin.magazine.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.models.ShareItem;

import java.io.File;

/**
 * Shares links, images and files through the system share sheet, and fills the reader into links
 * that leave the app.
 */
public class ShareManager {
    private static final ShareManager ourInstance = new ShareManager();

    public static ShareManager getInstance() {
        return ourInstance;
    }

    private ShareManager() {
    }

    /**
     * Shares the item's message and url as text, with its file (else its image) attached through
     * the app's file provider ("<package>.fileprovider").
     */
    public void share(Activity activity, ShareItem item) {
        if (activity == null || item == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        String path = item.getFilePath() != null ? item.getFilePath() : item.getImagePath();
        if (path != null) {
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
            intent.setType(type != null ? type : "application/octet-stream");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }

        String text = item.getMessage() != null && item.getUrl() != null ? item.getMessage() + " " + item.getUrl()
                : item.getMessage() != null ? item.getMessage() : item.getUrl();
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (item.getMessage() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, item.getMessage());
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Fills the [READER_EMAIL] and [READER_AUTH_TOKEN] placeholders of a link with the reader's
     * email and token, or "anonymous" without a session. Returns null for a null url.
     */
    public String updateUrl(String url) {
        if (url == null) {
            return null;
        }
        Reader reader = Reader.getInstance();
        boolean session = reader.isUserSession();
        return url.replace("[READER_EMAIL]", session ? reader.email : "anonymous")
                .replace("[READER_AUTH_TOKEN]", session ? reader.token : "anonymous");
    }
}
