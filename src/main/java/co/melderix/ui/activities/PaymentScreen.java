/*
 * Opens a payment page in a WebView. It splits the PAYMENT_URL intent extra into a base URL and a
 * query string, then POSTs the query as the request body to the base URL. Without the extra, the
 * activity finishes at once. A non-cancelable progress dialog covers loading until a page
 * finishes. The WebViewClient keeps every navigation inside the view and clears history as pages
 * and resources load. onDestroy wipes the cache, history and form data.
 */
package co.melderix.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;

import org.apache.http.util.EncodingUtils;

public class PaymentScreen extends AppCompatActivity {
    WebView paymentWebview;
    /**
     * Both are set only in onCreate, and only when the extra is present.
     */
    String baseURL = "", postData = "";
    ProgressDialog progressDialog;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_screen);

        paymentWebview = findViewById(R.id.paymentWebview);

        if (getIntent().getStringExtra("PAYMENT_URL") != null) {
            String strURL = getIntent().getStringExtra("PAYMENT_URL");
            // Only the first "?" splits. For example, "p?a=1&b=2" gives baseURL "p" and postData
            // "a=1&b=2"; any later "?" stays inside postData.
            int pos = strURL.indexOf("?");
            if (pos < 0) {
                // No query part: post the whole URL with empty data
                baseURL = strURL;
                postData = "";
            } else {
                baseURL = strURL.substring(0, pos);
                postData = strURL.substring(pos + 1);
            }

            progressDialog = new ProgressDialog(PaymentScreen.this);
            progressDialog.setMessage("Loading ... Please Wait..");
            // The user cannot dismiss the dialog, so it stays up until onPageFinished closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            WebSettings webSettings = paymentWebview.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);
            webSettings.setDefaultTextEncodingName("utf-8");

            // Cache, form data and history are cleared before loading, so no state from an earlier
            // session reaches this payment page.
            paymentWebview.clearCache(true);
            paymentWebview.clearFormData();
            paymentWebview.clearHistory();

            paymentWebview.loadUrl("about:blank");
            // The bytes of postData become the POST body sent to baseURL, in place of the query
            // string.
            paymentWebview.postUrl(baseURL, EncodingUtils.getBytes(postData, "BASE64"));

            paymentWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in this same view and returning true keeps navigation
                    // inside the WebView instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Clearing history on every resource load leaves no earlier page for back
                    // navigation to return to.
                    view.clearHistory();
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.clearHistory();
                    super.onPageFinished(view, url);
                    // onPageFinished fires once per finished page, so the check keeps later pages
                    // from dismissing an already closed dialog.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                public void onDestroy(WebView view, String url) {
                    paymentWebview.loadUrl("about:blank");
                    view.clearCache(true);
                    view.clearHistory();
                    view.clearFormData();
                }

                public void onBackPressed(WebView view, String url) {
                    paymentWebview.loadUrl("about:blank");
                    view.clearCache(true);
                    view.clearHistory();
                    view.clearFormData();
                }
            });
        } else {
            finish();
        }


    }

    @Override
    protected void onDestroy() {
        // paymentWebview is assigned before the extra check, so it is non-null here even when
        // onCreate called finish().
        paymentWebview.clearCache(true);
        paymentWebview.clearHistory();
        paymentWebview.clearFormData();
        super.onDestroy();
    }
}
