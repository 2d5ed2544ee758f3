/*
 * Runs one HTTP request per instance on a background thread and collects the response body as
 * UTF-8 text. It passes the body to the listener from onPostExecute, which runs on the UI thread.
 * Any IOException, including an error status that makes getInputStream throw, becomes an empty
 * string, so listeners must cope with text that is not JSON.
 */
package com.gartalin.onlineringtone.jsonListener;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Calls a web service URL in the background and hands the response body to the listener on the UI
 * thread. A failed call hands on an empty string.
 */
public class JSONClient extends AsyncTask<String, Void, String> {
    private GetJSONListener listener;
    private String method, body;

    /**
     * method is the HTTP method ("Get", "Post"); body, if not null, is sent as the request body.
     */
    public JSONClient(Context context, GetJSONListener listener, String method, String body) {
        this.listener = listener;
        this.method = method;
        this.body = body;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // "Get" becomes "GET"; Locale.US keeps the upper-casing independent of the device
            // language.
            connection.setRequestMethod(method.toUpperCase(Locale.US));
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; each chunk is up to
            // 4096 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onRemoteCallComplete(result);
    }
}
