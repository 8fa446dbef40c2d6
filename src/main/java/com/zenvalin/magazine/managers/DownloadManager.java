package com.zenvalin.magazine.managers;

import android.content.Context;
import android.webkit.URLUtil;

import com.zenvalin.magazine.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private final String url;               // the url for download
    private String targetFileName;          // output filename
    private boolean cancelled = false;      // flag for cancellation
    private long totalBytes;                // total file size in bytes.  Note: value is -1 if content length is unknown.
    private int percentComplete;            // the percentage complete of the total size.
    private InputStream inputStream;        // stream for download
    private FileOutputStream targetFileOutput;   // target file

    private HttpURLConnection connection = null;
    private HttpsURLConnection secureConnection = null;

    public DownloadManager(String url) {
        this.url = url;
        this.percentComplete = 0;
    }

    public void download(String filename) throws Exception {
        this.targetFileName = filename;
        try {
            createTargetFile();
            prepareDownload();
            downloadToFile();
        }
        catch (ConnectException exc) {
            throw new Exception(ApplicationManager.getInstance().getString(R.string.ERROR_DOWNLOAD_TASK_CONNECT) + "; " + exc.getLocalizedMessage());
        }
        catch (MalformedURLException exc) {
            throw new Exception(ApplicationManager.getInstance().getString(R.string.ERROR_DOWNLOAD_TASK_MALFORMED_URL) + "; " + exc.getLocalizedMessage());
        }
        catch (FileNotFoundException exc) {
            throw new Exception(ApplicationManager.getInstance().getString(R.string.ERROR_DOWNLOAD_TASK_FILE_NOT_FOUND) + "; " + exc.getLocalizedMessage());
        }
        catch (IOException exc) {
            throw new Exception(ApplicationManager.getInstance().getString(R.string.ERROR_DOWNLOAD_TASK_IO) + "; " + exc.getLocalizedMessage());
        } finally {
            // The target file is closed too when the connection or a read fails midway.
            if (targetFileOutput != null) {
                try {
                    targetFileOutput.close();
                } catch (IOException ignored) {
                }
            }
            cleanup();
        }
    }

    public void cancel() {
        this.cancelled = true;
        cleanup();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void prepareDownload() throws Exception {
        // init connection and byte size
        URL mUrl = new URL(url);

        if (URLUtil.isHttpsUrl(url)) {
            secureConnection = (HttpsURLConnection) mUrl.openConnection();
            secureConnection.setUseCaches(true);
            totalBytes = secureConnection.getContentLength();
            inputStream = secureConnection.getInputStream();
        } else {
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setUseCaches(true);
            totalBytes = connection.getContentLength();
            inputStream = connection.getInputStream();
        }
    }

    private void downloadToFile() throws IOException {
        // buffer for read and write data to file
        byte[] buffer = new byte[4096];
        int readBytes;
        long totalRead = 0L;

        // input stream --> file buffer --> output stream
        while ((readBytes = inputStream.read(buffer)) != -1) {
            if (isCancelled()) {
                deleteTargetFile();
                break;
            }

            // control total read and percent
            if (readBytes > 0 && totalBytes != -1) {
                totalRead += readBytes;
                long total = totalBytes;
                long read = totalRead;
                int percent = (int) (((float) read / total) * 100);
                if(percent > percentComplete) {
                    percentComplete = percent;
                    onDownloadProgress(percent, read, total);
                }
            }

            // write buffer to file
            targetFileOutput.write(buffer, 0, readBytes);
        }

        // close stream
        targetFileOutput.close();
    }

    // override and use at your own discretion.  This is called from downloadToFile.
    public void onDownloadProgress(int progress, long read, long total) {
    }

    // delete target file when cancelled
    private boolean deleteTargetFile() {
        File targetFile = new File(ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(targetFileName).getParent(), targetFileName);
        return (targetFile.exists() && targetFile.delete());
    }

    // create target file in internal application storage
    private void createTargetFile() throws Exception {
        targetFileOutput = ApplicationManager.getInstance().getApplicationContext().openFileOutput(targetFileName, Context.MODE_PRIVATE);
    }

    // clean connections
    private void cleanup() {
        if (secureConnection != null) {
            secureConnection.disconnect();
            secureConnection = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
