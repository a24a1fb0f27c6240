package co.melderix.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.NameValuePair;

import java.util.HashMap;

import co.melderix.R;
import co.melderix.services.ApiClient;
import co.melderix.utils.Utils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the latest version of the call tracker app and opens its download link.
 */
public class DownloadCallTracker extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Call Tracker");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        final TextView version = new TextView(this);
        final Button download = new Button(this);
        download.setText("Download");
        download.setEnabled(false);
        root.addView(version);
        root.addView(download);
        setContentView(root);

        if (!Utils.isInternetConnected(this)) {
            Utils.showNonetworkDialog(this);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        for (NameValuePair pair : Utils.getDefaultParams()) {
            params.put(pair.getName(), pair.getValue());
        }
        ApiClient.getRetrofitClient(this).getLatestVersionOfCallTracker(params).enqueue(new Callback<HashMap<String, Object>>() {
            @Override
            public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                HashMap<String, Object> body = response.body();
                if (body == null || !"1".equals(body.get("statusCode"))) {
                    Toast.makeText(DownloadCallTracker.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                version.setText("Latest version: " + body.get("latestVersion"));
                final String url = String.valueOf(body.get("downloadURL"));
                download.setEnabled(true);
                download.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            }

            @Override
            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                Toast.makeText(DownloadCallTracker.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
