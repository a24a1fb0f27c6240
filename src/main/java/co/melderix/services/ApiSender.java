/*
 * Runs one HTTP request off the UI thread with AsyncTask and passes the response string to an
 * ApiCallback. execute must be given the URL and then the method name; POST in any letter case
 * goes through MyHttpClient.sendPostRequest and anything else through sendGetRequest, both with
 * the name-value pairs from the constructor. A modal Loading dialog is shown before the request
 * unless showLoader is false, and it is dismissed after the callback returns.
 */
package co.melderix.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class ApiSender extends AsyncTask<String, String, String> {

    Context context;
    Activity activity;
    ProgressDialog pDialog;
    String response;
    List<NameValuePair> paramsToSend;
    /**
     * Defaults to true and only the four-argument constructor changes it; a null passed there
     * throws NullPointerException when unboxed in onPreExecute.
     */
    Boolean showLoader = true;
    ApiCallback apiCallback;

    public ApiSender(Context context, ApiCallback apiCallback, List<NameValuePair> params) {
        this.context = context;
        this.apiCallback = apiCallback;
        this.paramsToSend = params;
    }

    public ApiSender(Context context, ApiCallback apiCallback, List<NameValuePair> params, Boolean showLoader) {
        this.context = context;
        this.apiCallback = apiCallback;
        this.showLoader = showLoader;
        this.paramsToSend = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showLoader) {
            pDialog = new ProgressDialog(context);
            // Showing progress dialog before sending http request
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot close the dialog with back before the response
            // arrives.
            pDialog.setCancelable(false);

            if (context != null) {
                try {
                    // show can throw if the activity behind context is no longer running; the
                    // error is printed and the request still runs.
                    pDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // The callback runs before the dialog is dismissed; only JSONException is caught, and
            // it shows a retry toast when context is set.
            apiCallback.responseCallback(context, activity, response);
        } catch (JSONException e) {
            e.printStackTrace();
            if (context != null) {
                Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
        // Dismissal can throw if the activity window is gone; that is logged and a toast is shown
        // instead.
        if (pDialog != null && pDialog.isShowing()) {
            try {
               pDialog.dismiss();
            }catch (Exception e) {
                Log.d("ApiSenderDebugging", "onPostExecute: " + e.getMessage());
                Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }

        }

    }
    /**
     * Lets a caller close the dialog early; onPostExecute checks isShowing first, so it does not
     * dismiss twice.
     */
    public void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(String... text) {
        super.onProgressUpdate(text);
    }

    @Override
    protected String doInBackground(String... args) {
        // args[0] is the URL and args[1] the method; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        Log.d(ApiSender.class.getSimpleName(), "doInBackground: " + args[0]);
        String url = args[0];
        String methodType = args[1];
        MyHttpClient myHttpClient = new MyHttpClient();
        myHttpClient.context = context;

        System.out.println("Request Url:::"+url);
        System.out.println("Input Params:::"+paramsToSend);
        // The method is compared in upper case, so post and Post both select POST.
        if(methodType.toUpperCase().equals("POST")){
            return myHttpClient.sendPostRequest(url, paramsToSend);
        }else{
            return  myHttpClient.sendGetRequest(url, paramsToSend);
        }
    }
}
