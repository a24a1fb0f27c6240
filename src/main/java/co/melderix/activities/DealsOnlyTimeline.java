package co.melderix.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.DealTimeLineAdapter;
import co.melderix.models.CustomerInfo;
import co.melderix.models.CustomerInfoResponse;
import co.melderix.models.CustomerTimeline;
import co.melderix.services.ApiClient;
import co.melderix.ui.activities.DealsOnlyTimelineUnqualified;
import co.melderix.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the timeline of one customer, loaded again on every resume.
 */
public class DealsOnlyTimeline extends AppCompatActivity {
    private CustomerInfo customerInfo;
    private String customerId;
    private String customerName;
    private static final int REQUEST_CODE_CHANGE_STATUS = 582;
    private JSONObject userInfo;
    private ProgressDialog pDialog;
    private AppCompatTextView history_label;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals_timeline_only);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarz);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        toolbar.setNavigationOnClickListener(view -> finish());

        history_label = (AppCompatTextView) findViewById(R.id.history_title);
        checkForCustomerInfo();
        setInitialDealValues();
    }
    /**
     * Without a customerInfo extra, customerId and customerName stay null and the request goes out
     * with a null customerID.
     */
    public void checkForCustomerInfo() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras == null || !extras.containsKey("customerInfo")) {
                System.out.println("For new customer data");
            } else {
                String userInfoFromIntent = extras.getString("customerInfo");
                Log.e("Customer INfo : ", userInfoFromIntent);
                userInfo = new JSONObject(userInfoFromIntent);
                // get throws JSONException when the key is missing; the catch leaves the remaining
                // fields unset.
                customerId = userInfo.get("customerID").toString();
                customerName = userInfo.get("customerName").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreate, so customerId is already read from the intent before the request is
     * built.
     */
    public void onResume() {
        super.onResume();
        getCustomerInfoForProfileDisplay();
    }

    /**
     * Each call opens a new dialog; every branch, including no connection, dismisses it.
     */
    private void getCustomerInfoForProfileDisplay() {
        setProgressDialog();
        final ProgressDialog dialog = pDialog;

        if (Utils.isInternetConnected(getApplicationContext())) {
            List<NameValuePair> defaultParams = Utils.getDefaultParams();
            Map<String,String> params = new HashMap<>();
            for (NameValuePair nameValuePair : defaultParams) {
                params.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            // Put after the defaults, so it replaces any default customerID value.
            params.put("customerID", customerId);


            Call<CustomerInfoResponse> call =
                    this instanceof DealsOnlyTimelineUnqualified ? ApiClient.getRetrofitClient(getApplicationContext()).GetUnqualifiedLeadInfoForProfileDisplayAPIJSON(params) :
                    ApiClient.getRetrofitClient(getApplicationContext()).getCustomerInfoForProfileDisplay(params);
            call.enqueue(new Callback<CustomerInfoResponse>() {
                @Override
                public void onResponse(@NonNull Call<CustomerInfoResponse> call, @NonNull Response<CustomerInfoResponse> response) {
                    dialog.dismiss();
                    CustomerInfoResponse res = response.body();
                    try{
                        // A null body or a null timeline both show the no-data view, while an
                        // empty list shows an empty list.
                        List<CustomerTimeline> customerTimeline = res !=null?res.getCustomerTimeline():null;
                        if(customerTimeline !=null){
                            findViewById(R.id.rv_deal_timeline).setVisibility(View.VISIBLE);
                            findViewById(R.id.actv_no_data).setVisibility(View.GONE);
                            history_label.setText(customerName);
                            setUpRecyclerView(customerTimeline);
                        } else{
                            findViewById(R.id.rv_deal_timeline).setVisibility(View.GONE);
                            findViewById(R.id.actv_no_data).setVisibility(View.VISIBLE);
                            history_label.setText(customerName);
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CustomerInfoResponse> call, @NonNull Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            pDialog.dismiss();
        }
    }

    private void setInitialDealValues() {

    }

    /**
     * Creates a new adapter every time, replacing the list from the previous resume.
     */
    private void setUpRecyclerView(List<CustomerTimeline> customerTimeline){
        RecyclerView mRecyclerView = findViewById(R.id.rv_deal_timeline);
        DealTimeLineAdapter mAdapter = new DealTimeLineAdapter(getApplicationContext(),customerTimeline);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }
    private void setProgressDialog(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...Please wait..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }
}
