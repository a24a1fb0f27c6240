package co.melderix.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** The host's web view: a posted page is fetched, its text kept, and the page reported finished. */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    @RealObject
    private WebView webView;
    /** The text of the page on show, tags left out. */
    public String page;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(postData);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(body);
                }
                page = body.toString(StandardCharsets.UTF_8).replaceAll("(?s)<head>.*</head>|<[^>]+>", " ")
                        .replaceAll("\\s+", " ").trim();
            } catch (IOException e) {
                page = "(page not loaded: " + e + ")";
            }
            if (getWebViewClient() != null) getWebViewClient().onPageFinished(webView, url);
        });
    }
}
