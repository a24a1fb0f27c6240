/*
 * Sends one HTTP request on an AsyncTask exactly as ApiSender does but never shows a progress
 * dialog. execute takes the URL and then the method name, doInBackground sends it through
 * MyHttpClient as POST or GET, and onPostExecute hands the response string to the ApiCallback on
 * the UI thread.
 */
package co.melderix.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class ApiSenderNoPd extends AsyncTask<String, String, String> {

    Context context;
    Activity activity;
    String response;
    List<NameValuePair> paramsToSend;
    Boolean showLoader = true;
    ApiCallback apiCallback;
    private Dialog dialog;

    public ApiSenderNoPd(Context context, ApiCallback apiCallback, List<NameValuePair> params) {
        this.context = context;
        this.apiCallback = apiCallback;
        this.paramsToSend = params;
    }

    public ApiSenderNoPd(Context context, ApiCallback apiCallback, List<NameValuePair> params, Boolean showLoader) {
        this.context = context;
        this.apiCallback = apiCallback;
        this.paramsToSend = params;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showLoader) {
            // this sender shows no progress dialog
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // A JSONException from the callback is only printed, with no toast, so the user sees
            // nothing when parsing fails.
            apiCallback.responseCallback(context, activity, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(String... text) {
        super.onProgressUpdate(text);
    }

    @Override
    protected String doInBackground(String... args) {
        // args must hold the URL first and the method name second.
        String url = args[0];
        String methodType = args[1];
        MyHttpClient myHttpClient = new MyHttpClient();
        myHttpClient.context = context;

        System.out.println("Request Url:::" + url);
        System.out.println("Input Params:::" + paramsToSend);
        // Any method name other than POST, in any letter case, falls back to a GET request with
        // the same parameters.
        if (methodType.toUpperCase().equals("POST")) {
            return myHttpClient.sendPostRequest(url, paramsToSend);
        } else {
            return myHttpClient.sendGetRequest(url, paramsToSend);
        }
    }
}
