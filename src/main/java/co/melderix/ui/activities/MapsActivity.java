/*
 * Plots activity records on a map. The intent carries four parallel string lists: addresses,
 * activity types, times and names. Once the map is ready, each address is geocoded with
 * getLocationFromAddress. Each address that resolves gets a marker with the name as title, "type
 * on time" as snippet and an icon chosen by type. A progress dialog covers the geocoding loop, and
 * addresses that fail to geocode are skipped without a message.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import co.melderix.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    ProgressDialog pDialog;
    /**
     * Parallel lists: index i of each describes the same record. nameMaps, typeMaps and timeMaps
     * must be at least as long as addressMaps.
     */
    ArrayList addressMaps, typeMaps, timeMaps, nameMaps;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        addressMaps = new ArrayList<>();
        typeMaps = new ArrayList<>();
        timeMaps = new ArrayList<>();
        nameMaps = new ArrayList<>();

        addressMaps = getIntent().getStringArrayListExtra("addressMaps");
        typeMaps = getIntent().getStringArrayListExtra("typeMaps");
        timeMaps = getIntent().getStringArrayListExtra("timeMaps");
        nameMaps = getIntent().getStringArrayListExtra("nameMaps");

        Log.e("addressMaps",""+addressMaps);
        Log.e("typeMaps",""+typeMaps);
        Log.e("timeMaps",""+timeMaps);
        Log.e("nameMaps",""+nameMaps);


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // The dialog is shown before the loop and dismissed after it, as the geocoding runs inside
        // this callback.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Maps...");
        pDialog.show();
        for (int i =0; i<addressMaps.size();i++){
            // For an address that resolves, the lookup runs a second time to get the marker
            // position.
            if (getLocationFromAddress(this,String.valueOf(addressMaps.get(i))) != null){
                // For example, type CALL and time "10:30" give the snippet "CALL on 10:30".
                Marker mPosition = mMap.addMarker(new MarkerOptions().position(getLocationFromAddress(this,String.valueOf(addressMaps.get(i)))).title(String.valueOf(nameMaps.get(i))).snippet(typeMaps.get(i)+" on "+timeMaps.get(i)));
                // EMAIL, MEETING and CALL (any case) get their own icons; any other type keeps the
                // default marker.
                if (String.valueOf(typeMaps.get(i)).equalsIgnoreCase("EMAIL")){
                    mPosition.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.envelop));
                }
                if (String.valueOf(typeMaps.get(i)).equalsIgnoreCase("MEETING")){
                    mPosition.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.teamwork));
                }

                if (String.valueOf(typeMaps.get(i)).equalsIgnoreCase("CALL")){
                    mPosition.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.call_new));
                }

                mPosition.showInfoWindow();
            }
        }

        // The camera centres on the first address; if the list is empty or that one does not
        // geocode, the camera is left where it is.
        LatLng firstPos = addressMaps.isEmpty() ? null : getLocationFromAddress(this,String.valueOf(addressMaps.get(0)));
        if (firstPos != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(firstPos));
        }
        pDialog.dismiss();

        if (firstPos != null) {
            CameraPosition cameraPos = CameraPosition.builder().target(firstPos).zoom(10).bearing(0).tilt(0).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos), null);
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setTrafficEnabled(false);
        // Without either location permission, it returns before the my-location layer and its
        // button listener are set.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                Toast.makeText(MapsActivity.this, "My Current Location...", Toast.LENGTH_SHORT).show();
                // Returning false lets the map still run its default action for the my-location
                // button after the toast.
                return false;
            }
        });
    }

    /**
     * Asks the Geocoder for up to five matches and uses only the first. It returns null when the
     * lookup gives a null list, throws an IOException, or gives an empty list. An empty list makes
     * get(0) throw, and the outer catch turns that into null.
     */
    public LatLng getLocationFromAddress(Context context, String inputtedAddress) {
        try {
        LatLng resLatLng = null;
        Geocoder coder = new Geocoder(context);
        List<Address> address;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(inputtedAddress, 5);
            if (address == null) {
                return null;
            }
            Log.e("AAAAAAAA","fff"+address.get(0));
            if (address.get(0) ==null){
                Log.e("FFFF","fff");


            }else {
                Address location = address.get(0);
                double latis = location.getLatitude();
                double longis = location.getLongitude();
                resLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            }


        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return resLatLng;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
