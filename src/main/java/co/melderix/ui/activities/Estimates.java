/*
 * Lists one customer's quotations and starts the creation of a new one. Each onResume resets the
 * screen to the "not found" state, rereads the customer details from the launching intent, and
 * fetches the quotations through Retrofit. A non-empty result builds a fresh adapter and shows the
 * list. createNewEstimate passes the customer details to CreateEstimate through the "MELDERIX"
 * shared preferences rather than as intent extras.
 */
package co.melderix.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.EstimatesAdapter;
import co.melderix.models.CustomerQuotation;
import co.melderix.models.EstimatesResponse;
import co.melderix.services.APIService;
import co.melderix.services.ApiClient;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Estimates extends AppCompatActivity {

    private ProgressDialog pDialog;
    /**
     * Copied from the intent extras on every onResume and written to preferences by
     * createNewEstimate.
     */
    private String customerId, customerName, customerEmail, estimates;
    /**
     * Both are created by setUpRecyclerView and stay null until the first non-empty response.
     */
    private ArrayList<CustomerQuotation> customerQuotations;
    private EstimatesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimates);
        setUpToolBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getStrings();
        getQuotationsForLead();
    }

    private void getStrings() {
        // Reads the four string extras from the launching intent; any extra that is missing leaves
        // its field null.
        Bundle bundle = getIntent().getExtras();
        customerId = bundle.getString("customerID");
        customerName = bundle.getString("customerName");
        customerEmail = bundle.getString("customerEmail");
        estimates = bundle.getString("estimates");
    }

    /**
     * The progress dialog is created first so that every branch below can dismiss it.
     */
    public void getQuotationsForLead() {
        // Starts in the empty state; the message is hidden only when quotations arrive.
        findViewById(R.id.tv_estimates_not_found).setVisibility(View.VISIBLE);
        findViewById(R.id.rv_estimates).setVisibility(View.GONE);
        setProgressDialog();
        if (Utils.isInternetConnected(this)) {
            if (!ConnectivityUtil.isConnectedFast(this)) {
                Utils.showCookieBar(this, "Error", "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
                // On a weak connection the dialog is closed early, but the request is still sent,
                // and the callbacks dismiss it again.
                pDialog.dismiss();
            }

            List<NameValuePair> basicNameValuePairs = Utils.getDefaultParams();
            basicNameValuePairs.add(new BasicNameValuePair("customerID", customerId));
            // Flattens the parameters into a map for the query; if a name repeats, the later value
            // wins.
            Map<String, String> map = new HashMap<>();
            for (NameValuePair nameValuePair : basicNameValuePairs) {
                map.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            APIService apiService = ApiClient.getRetrofitClient(getApplicationContext());
            Call<EstimatesResponse> responseCall = apiService.getQuotationsForLead(map);
            final ProgressDialog requestDialog = pDialog;
            responseCall.enqueue(new Callback<EstimatesResponse>() {
                @Override
                public void onResponse(@NonNull Call<EstimatesResponse> call, @NonNull Response<EstimatesResponse> response) {
                    requestDialog.dismiss();
                    EstimatesResponse estimatesResponse = response.body();
                    // Error responses carry no body
                    if (estimatesResponse == null) {
                        return;
                    }
                    List<CustomerQuotation> quotations = estimatesResponse.getCustomerQuotations();
                    // A null or empty list leaves the "not found" message visible and the list
                    // hidden.
                    if (quotations != null && quotations.size() > 0) {
                        // Must come before the clear, because it creates customerQuotations on the
                        // first call. It builds a new empty list and adapter every time, which
                        // then receive the fetched quotations.
                        setUpRecyclerView(estimatesResponse);
                        customerQuotations.clear();
                        customerQuotations.addAll(quotations);
                        findViewById(R.id.tv_estimates_not_found).setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<EstimatesResponse> call, @NonNull Throwable t) {
                    requestDialog.dismiss();
                    Toast.makeText(Estimates.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            pDialog.dismiss();
            Utils.showNonetworkDialog(this);
        }

    }

    /**
     * Replaces pDialog with a new, non-cancelable dialog on each fetch.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void setUpRecyclerView(EstimatesResponse estimatesResponse) {
        RecyclerView rvEstimates = (RecyclerView) findViewById(R.id.rv_estimates);
        rvEstimates.setVisibility(View.VISIBLE);
        customerQuotations = new ArrayList<>();
        adapter = new EstimatesAdapter(getApplicationContext(), customerQuotations, estimatesResponse, this);
        rvEstimates.setLayoutManager(new LinearLayoutManager(this));
        rvEstimates.setAdapter(adapter);
    }

    private void setUpToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Putting null for a String key in SharedPreferences removes that key, so "QUOTATION_NUMBER"
     * is cleared before a new estimate starts.
     */
    private void clearQuotationNumbers() {
        SharedPreferences.Editor editor = getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();
        editor.putString("QUOTATION_NUMBER", null);
        editor.apply();
    }

    /**
     * Clears the stored quotation number, stores the current customer's details, and opens
     * CreateEstimate. Both editors use apply, so the values are readable from preferences right
     * away.
     */
    public void createNewEstimate(View view) {
        clearQuotationNumbers();
        SharedPreferences.Editor editor = getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();
        editor.putString("customerID", customerId);
        editor.putString("customerName", customerName);
        editor.putString("customerEmail", customerEmail);
        editor.putString("estimates", estimates);
        editor.apply();
        startActivity(new Intent(this, CreateEstimate.class));
    }

}
