package co.melderix.services;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Blocking HTTP calls for the senders: GET sends the parameters as a query string, POST as a
 * url-encoded form. Each returns the response body; a failed request returns an empty string, which
 * the callbacks' JSON parsing rejects with a JSONException.
 */
public class MyHttpClient {

    public Context context;

    public String sendGetRequest(String url, List<NameValuePair> params) {
        return send(url + "?" + URLEncodedUtils.format(params, "UTF-8"), null);
    }

    public String sendPostRequest(String url, List<NameValuePair> params) {
        return send(url, URLEncodedUtils.format(params, "UTF-8"));
    }

    private String send(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(form.getBytes("UTF-8"));
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
