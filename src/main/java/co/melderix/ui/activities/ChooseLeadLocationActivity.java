package co.melderix.ui.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

import co.melderix.R;
import co.melderix.utils.Utils;

/**
 * Picks a lead's location by a tap on the map or a typed address, and returns it as the String
 * extras "ADDRESS", "LATITUDE" and "LONGITUDE".
 */
public class ChooseLeadLocationActivity extends AppCompatActivity {

    private LatLng picked;
    private EditText address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_lead_location);
        setTitle("Choose Lead Location");
        address = findViewById(R.id.et_lead_address);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        mapFragment.getMapAsync(map -> map.setOnMapClickListener(latLng -> {
            picked = latLng;
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng));
            try {
                List<Address> found = new Geocoder(this).getFromLocation(latLng.latitude, latLng.longitude, 1);
                address.setText(found == null || found.isEmpty() ? "" : found.get(0).getAddressLine(0));
            } catch (IOException e) {
                address.setText("");
            }
        }));
        findViewById(R.id.btn_choose_location).setOnClickListener(v -> choose());
    }

    /**
     * Without a tap on the map, the typed address is looked up for its coordinates.
     */
    private void choose() {
        String text = address.getText().toString().trim();
        if (picked == null && !text.isEmpty()) {
            try {
                List<Address> found = new Geocoder(this).getFromLocationName(text, 1);
                if (found != null && !found.isEmpty())
                    picked = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
            } catch (IOException ignored) {
            }
        }
        if (picked == null) {
            Utils.showToast(this, "Tap the map or enter an address that can be found");
            return;
        }
        Intent result = new Intent();
        result.putExtra("ADDRESS", text);
        result.putExtra("LATITUDE", String.valueOf(picked.latitude));
        result.putExtra("LONGITUDE", String.valueOf(picked.longitude));
        setResult(RESULT_OK, result);
        finish();
    }
}
