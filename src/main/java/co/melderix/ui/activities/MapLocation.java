/*
 * Shows a recorded route on a map. The intent supplies parallel string lists of latitudes,
 * longitudes and time labels, read in onCreate. When the map is ready, each point becomes a marker
 * titled with its time and is added to a red geodesic polyline. The camera is then animated to the
 * last point at zoom 16. Index i of each list describes the same point, so longi and time must be
 * at least as long as lati.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import co.melderix.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapLocation extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    LatLng location;
    /**
     * These are replaced by the intent's lists, so the empty lists built in onCreate are
     * discarded; a missing extra leaves the field null.
     */
    ArrayList lati,longi,time;
    SupportMapFragment mapFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title names the user passed in the userSelected extra.
        myToolbar.setTitle("Map View for "+getIntent().getStringExtra("userSelected"));
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapLocation.this.finish();
            }
        });
        Log.e("userSelected",getIntent().getStringExtra("userSelected")+"userSelected");

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        lati = new ArrayList<>();
        longi = new ArrayList<>();
        time = new ArrayList<>();
        lati = getIntent().getStringArrayListExtra("lati");
        longi = getIntent().getStringArrayListExtra("longi");
        time = getIntent().getStringArrayListExtra("time");

    }

    /**
     * With no points, location stays null and the camera is left unmoved. After the loop the camera
     * targets the last point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        PolylineOptions polylineOpt= new PolylineOptions();
        polylineOpt.width(2);
        polylineOpt.color(Color.RED).geodesic(true);
        for (int i = 0; i<lati.size();i++){
            // Each entry is parsed as a double; a non-numeric string throws NumberFormatException.
            location = new LatLng(Double.parseDouble(String.valueOf(lati.get(i))), Double.parseDouble(String.valueOf(longi.get(i))));
            polylineOpt.add(location);
            // The map shows one info window at a time, so the last marker's window is the one left
            // open.
            mMap.addMarker(new MarkerOptions().position(location).title(String.valueOf(time.get(i)))).showInfoWindow();
        }
        if (location != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
            mMap.addPolyline(polylineOpt);
            CameraPosition cameraPos = CameraPosition.builder().target(location).zoom(16).bearing(0).tilt(0).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos), null);
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setTrafficEnabled(false);
        // Without either location permission, it returns before the my-location layer is enabled;
        // no permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);


    }
}
