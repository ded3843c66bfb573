/*
 * Fetches a JSON asset manifest, then starts a DownloadFileTask for every listed file whose path
 * maps inside the app's files directory. It then reports the file count and total size to the page
 * via setMaxProgress(count, megabytes). doInBackground only reads the body as text; parsing and
 * scheduling happen in onPostExecute on the main thread. A null result means the fetch failed, and
 * then nothing is scheduled.
 */
package com.mitarel;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FetchManifestTask extends AsyncTask<String, String, String> {
    MainActivity activity;
    Context context;

    FetchManifestTask(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Reads args[0] line by line and adds back a newline after each line. Returns null on any
     * error so onPostExecute can tell failure apart from an empty body. The finally block
     * disconnects and closes the reader on every path, including the successful return.
     */
    @Override
    protected String doInBackground(String... args) {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        StringBuffer buffer;
        try {
            URL url = new URL(args[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
                Log.d("Response: ", "> " + line);
            }

            return buffer.toString();


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response == null) {
            // The manifest could not be fetched
            super.onPostExecute(response);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray paths = json.getJSONArray("paths");
            // Neither version is used here. The reads only require both keys: a missing one throws
            // JSONException and aborts before any download starts.
            json.getInt("version_start");
            json.getInt("version_latest");
            String fileDirectory = context.getFilesDir().getAbsolutePath();
            File basePath = new File(fileDirectory);
            int lenbytes = 0;
            int count = 0;
            for (int i = 0; i < paths.length(); ++i) {
                JSONObject obj = paths.getJSONObject(i);
                String url_path = obj.getString("url");
                URL url = new URL(url_path);
                // The destination mirrors the URL's path under the files directory, e.g. a URL
                // path /5/img/a.png becomes <filesDir>/5/img/a.png.
                String destination = basePath.getAbsolutePath() + url.getPath();
                // Entries that resolve outside the files directory are skipped and counted in
                // neither the size nor the file count.
                if (!isInsideDirectory(basePath, new File(destination))) {
                    continue;
                }
                lenbytes += obj.getInt("size");
                // Tasks started with execute() run one after another on AsyncTask's shared serial
                // executor.
                new DownloadFileTask(context, activity).execute(url_path, destination);
                count++;
            }
            final int fileCount = count;
            // Bytes are converted to megabytes and rounded, e.g. 1,572,864 bytes is 1.5 MB and
            // rounds to 2. Totals below 524,288 bytes report 0.
            final int sizeMegabytes = Math.round(lenbytes / 1024f / 1024);
            activity.webView.post(new Runnable() {
                @Override
                public void run() {
                    activity.webView.loadUrl("javascript:setMaxProgress(" + fileCount + ", " + sizeMegabytes + ")");
                }
            });
            Log.d("Response: ", ">");
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }
        super.onPostExecute(response);
    }

    /**
     * Compares canonical paths, which resolve .. segments and symlinks, and requires the target to
     * lie strictly below base. Base itself fails, and so does a sibling such as files2 next to
     * files, because of the separator suffix. Any I/O error while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
