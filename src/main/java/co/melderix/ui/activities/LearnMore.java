/*
 * Loads a help page, given in the HELP_URL extra, into a WebView as a POST request. The text
 * before the first "?" is used as the address and the text after it is sent as the body. A
 * non-cancellable progress dialog stays up until a page finishes loading, and onDestroy also
 * closes it. Without the extra, the activity finishes at once.
 */
package co.melderix.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;

import org.apache.http.util.EncodingUtils;

public class LearnMore extends AppCompatActivity {

    WebView learnMoreWebView;
    String baseURL = "", postData = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_more);

        // find view by ID
        learnMoreWebView = (WebView) findViewById(R.id.learnMoreWebView);
        if (getIntent().getStringExtra("HELP_URL") != null) {
            String helpUrl = getIntent().getStringExtra("HELP_URL");

            // Split the help URL into the base URL and the POST body
            int postInf = helpUrl.indexOf("?");
            // For "page?a=1&b=2", baseURL is "page" and postData is "a=1&b=2". With no "?", the
            // whole string is the URL and the body is empty.
            baseURL = postInf < 0 ? helpUrl : helpUrl.substring(0, postInf);
            postData = postInf < 0 ? "" : helpUrl.substring(postInf + 1);

            // Loading WebView other URL
            progressDialog = new ProgressDialog(LearnMore.this);
            progressDialog.setMessage("Loading.. Please Wait!!");
            progressDialog.setCancelable(false);
            progressDialog.show();
            WebSettings webSettings = learnMoreWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // Cache, form data and history are cleared before the load, so the page is fetched
            // fresh.
            learnMoreWebView.clearCache(true);
            learnMoreWebView.clearFormData();
            learnMoreWebView.clearHistory();
            learnMoreWebView.postUrl(baseURL, EncodingUtils.getBytes(postData, "BASE64"));

            // onPageFinished can fire for every page loaded in the view. The isShowing check keeps
            // repeat calls harmless.
            learnMoreWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else finish();

    }

    @Override
    protected void onDestroy() {
        // progressDialog is null when HELP_URL was absent, so it is checked before dismissing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
