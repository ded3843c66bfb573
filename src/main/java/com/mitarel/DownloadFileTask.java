/*
 * Downloads one file over HTTP to a local path on a background thread. When the write succeeds, it
 * tells the WebView page to advance its progress by calling animateProgress(). FetchManifestTask
 * starts one of these per manifest entry, so each success adds one step toward the total it sent
 * with setMaxProgress.
 */
package com.mitarel;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class DownloadFileTask extends AsyncTask<String, String, String> {

    Context context;
    MainActivity activity;
    String filePath;

    DownloadFileTask(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Expects urls[0] as the source URL and urls[1] as the absolute destination path. Parent
     * directories are created first so the output stream can open. Returns "OK" only after the
     * whole body is written; a non-success response or any I/O error is logged and yields an empty
     * string.
     */
    @Override
    protected String doInBackground(String... urls) {

        try {
            filePath = urls[1];
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            URL url = new URL(urls[0]);
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(urls[0])
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Failed to download file: " + response);
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(response.body().bytes());
            }
            return "OK";

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs on the main thread; only "OK" advances the page's progress, so a failed file leaves the
     * progress short of its maximum.
     */
    @Override
    protected void onPostExecute(String in) {
        try {
            if (in.equals("OK")) {
                activity.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.webView.loadUrl("javascript:animateProgress()");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(in);
    }
}
