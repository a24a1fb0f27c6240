/*
 * Lists the captured locations of one user, one row per address, and each row shows a date, a time
 * and an address text. Every list arrives as a string array list extra. The "address" list sets
 * the row count, so the "date" and "time" lists must hold at least as many entries, or get(i)
 * throws. The toolbar back arrow finishes the activity.
 */
package co.melderix.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;

import java.util.ArrayList;

/**
 * Class used to show address of captured user locations.
 */
public class UserLocationAddress extends AppCompatActivity {

    TextView userNameLocation,locationCount;
    LinearLayout linearLayout;
    ArrayList lati,longi,time,address,datez;
    String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location_address);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Locations with Address");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userNameLocation = (TextView) findViewById(R.id.location_username);
        locationCount = (TextView) findViewById(R.id.location_count);
        linearLayout = (LinearLayout) findViewById(R.id.locationtracker);

        lati = new ArrayList();
        longi = new ArrayList();
        time = new ArrayList();
        address = new ArrayList();
        datez = new ArrayList();

        // Fetch data from intent
        lati = getIntent().getStringArrayListExtra("lati");
        longi = getIntent().getStringArrayListExtra("longi");
        time = getIntent().getStringArrayListExtra("time");
        address = getIntent().getStringArrayListExtra("address");
        datez = getIntent().getStringArrayListExtra("date");
        userName = getIntent().getStringExtra("userSelected");

        userNameLocation.setText("Location Details for: "+userName);
        // This fails if the "address" extra is absent. For example, three addresses give "Total
        // Locations Captured: 3" and three rows below.
        locationCount.setText("Total Locations Captured: "+address.size());

        // Display user address
        linearLayout.removeAllViews();
        for (int i = 0; i < address.size(); i++){
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // Each row is inflated fresh with no parent, filled from index i of the date, time and
            // address lists, and appended in list order.
            View myView = layoutInflater.inflate(R.layout.user_location_details, null);
            TextView date_location = (TextView) myView.findViewById(R.id.dateoflocation);
            TextView time_location = (TextView) myView.findViewById(R.id.locationtime);
            TextView detail_location = (TextView) myView.findViewById(R.id.locationdetail);


           // String.valueOf shows a null entry as the text "null" instead of throwing.
           date_location.setText(String.valueOf(datez.get(i)));
           time_location.setText(String.valueOf(time.get(i)));
            detail_location.setText(String.valueOf(address.get(i)));
            linearLayout.addView(myView);
        }
    }
}
