package co.melderix.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import co.melderix.location.GpsTracker;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

/**
 * Leads to visit, each tapped open on a map: the ones passed as "nameMaps"/"addressMaps" (today's
 * follow-ups), or else those the server finds around the device's current location.
 */
public class LeadsNearMeActivity extends AppCompatActivity {

    private static final int REQUEST_LOCATION = 4102;
    private ListView leadsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Leads Near Me");
        leadsList = new ListView(this);
        setContentView(leadsList);
        ArrayList<String> addresses = getIntent().getStringArrayListExtra("addressMaps");
        if (addresses != null)
            showLeads(getIntent().getStringArrayListExtra("nameMaps"), addresses);
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            loadNearbyLeads();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadNearbyLeads();
        else
            Utils.showToast(this, "Location permission is needed to find leads near you");
    }

    private void loadNearbyLeads() {
        GpsTracker gps = new GpsTracker(this);
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
            return;
        }
        if (!Utils.isInternetConnected(this)) {
            Utils.showNonetworkDialog(this);
            return;
        }
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("latitude", gps.getLatitude() + ""));
        params.add(new BasicNameValuePair("longitude", gps.getLongitude() + ""));
        new ApiSender(this, (context, activity, response) -> {
            JSONObject jsonObject = new JSONObject(response);
            if (Integer.parseInt(jsonObject.getString("statusCode")) != 1) {
                Utils.showToast(context, jsonObject.getString("statusMessage"));
                return;
            }
            JSONArray leads = jsonObject.getJSONArray("allLeads");
            List<String> names = new ArrayList<>(), addresses = new ArrayList<>();
            for (int i = 0; i < leads.length(); i++) {
                names.add(leads.getJSONObject(i).getString("customerName"));
                addresses.add(leads.getJSONObject(i).getString("address"));
            }
            if (names.isEmpty())
                Utils.showToast(context, "No leads found near you");
            showLeads(names, addresses);
        }, params).execute(Config.getLeadsNearbyAPI, "GET");
    }

    private void showLeads(List<String> names, final List<String> addresses) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < addresses.size(); i++) {
            Map<String, String> row = new HashMap<>();
            row.put("name", names.get(i));
            row.put("address", addresses.get(i));
            rows.add(row);
        }
        leadsList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
        leadsList.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(addresses.get(position))))));
    }
}
