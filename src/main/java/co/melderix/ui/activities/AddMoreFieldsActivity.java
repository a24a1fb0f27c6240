/*
 * Shows a screen of switches that choose which optional fields appear on the lead-creation screen,
 * and saves that choice to the server. onCreate binds eighteen switches and presets them from a
 * SelectedFields object passed as JSON in the intent extra "selectedFields". The Save button
 * copies each switch into a matching "YES"/"NO" string field and then calls doApiCall, which sends
 * those strings together with the default request parameters through Retrofit. A modal progress
 * dialog stays up until the network answer arrives or the offline branch runs. The screen closes
 * only when the server replies with statusCode "1".
 */
package co.melderix.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.models.SelectedFields;
import co.melderix.services.ApiClient;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMoreFieldsActivity extends AppCompatActivity {

    /**
     * Switches bound in onCreate to the layout ids switch_attr_value1 to switch_attr_value18;
     * their checked state is read only when Save is pressed.
     */
    private Switch address;
    private Switch custName;
    private Switch dealDescription;
    private Switch dealSize;
    private Switch dealStage;
    private Switch email;
    private Switch followUpPerson;
    private Switch followupReminder;
    private Switch jobTitle;
    private Switch nextActivity;
    private Switch notes;
    private Button buttonSave;
    private Switch organization;
    private Switch phone1;
    private Switch phone2;
    private Switch products;
    private Switch referredBy;
    private Switch tags;
    private Switch website;
    /**
     * Created anew by setProgressDialog on each save; the offline branch and both network
     * callbacks dismiss it.
     */
    private ProgressDialog pDialog;

    /**
     * String form of each switch, "YES" or "NO", filled in by the Save click handler just before
     * doApiCall reads them; they stay null until the first click.
     */
    private String _address;
    private String _custName;
    private String _dealDescription;
    private String _dealSize;
    private String _dealStage;
    private String _email;
    private String _followUpPerson;
    private String _followupReminder;
    private String _jobTitle;
    private String _nextActivity;
    private String _notes;
    private String _organization;
    private String _phone1;
    private String _phone2;
    private String _products;
    private String _referredBy;
    private String _tags;
    private String _website;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_fields);

        setUpToolBar();

        // The listener is attached before the switches are looked up below. That works because the
        // lambda reads the switch fields only on a click, and by then onCreate has assigned all of
        // them.
        buttonSave = findViewById(R.id.button_save);
        buttonSave.setOnClickListener(
                view -> {
                    // Customer name is always selected
                    if (custName.isChecked()) {
                        _custName = "YES";
                    } else {
                        _custName = "YES";
                    }

                    // Each remaining switch maps to its field the same way: checked gives "YES"
                    // and unchecked gives "NO", so every parameter put into the request map is
                    // non-null after a click.
                    if (phone1.isChecked()) {
                        _phone1 = "YES";
                    } else {
                        _phone1 = "NO";
                    }
                    if (phone2.isChecked()) {
                        _phone2 = "YES";
                    } else {
                        _phone2 = "NO";
                    }

                    if (email.isChecked()) {
                        _email = "YES";
                    } else {
                        _email = "NO";
                    }

                    if (organization.isChecked()) {
                        _organization = "YES";
                    } else {
                        _organization = "NO";
                    }

                    if (address.isChecked()){
                        _address = "YES";
                    } else {
                        _address = "NO";
                    }

                    if (referredBy.isChecked()) {
                        _referredBy = "YES";
                    } else {
                        _referredBy = "NO";
                    }

                    if (dealSize.isChecked()) {
                        _dealSize = "YES";
                    } else {
                        _dealSize = "NO";
                    }

                    if (tags.isChecked()) {
                        _tags = "YES";
                    } else {
                        _tags = "NO";
                    }

                    if (followUpPerson.isChecked()) {
                        _followUpPerson = "YES";
                    } else {
                        _followUpPerson = "NO";
                    }

                    if (dealDescription.isChecked()) {
                        _dealDescription = "YES";
                    } else {
                        _dealDescription = "NO";
                    }

                    if (website.isChecked()) {
                        _website = "YES";
                    } else {
                        _website = "NO";
                    }

                    if (jobTitle.isChecked()) {
                        _jobTitle = "YES";
                    } else {
                        _jobTitle = "NO";
                    }

                    if (products.isChecked()) {
                        _products = "YES";
                    } else {
                        _products = "NO";
                    }

                    if (dealStage.isChecked()) {
                        _dealStage = "YES";
                    } else {
                        _dealStage = "NO";
                    }

                    if (notes.isChecked()) {
                        _notes = "YES";
                    } else {
                        _notes = "NO";
                    }

                    if (followupReminder.isChecked()) {
                        _followupReminder = "YES";
                    } else {
                        _followupReminder = "NO";
                    }

                    if (nextActivity.isChecked()) {
                        _nextActivity = "YES";
                    } else {
                        _nextActivity = "NO";
                    }

                    // Runs only after all eighteen fields are set, because doApiCall puts every
                    // one of them into the request map.
                    doApiCall();
                }
        );

        // Gson returns null for a missing (null) or empty extra, and that leads to the early
        // return below.
        String selectedFieldJson = getIntent().getStringExtra("selectedFields");
        SelectedFields selectedFields = new Gson().fromJson(selectedFieldJson, SelectedFields.class);

        // The numbering of the layout ids fixes which switch stands for which field; changing this
        // mapping changes what each parameter sent by doApiCall reports.
        custName = findViewById(R.id.switch_attr_value1);
        phone1 = findViewById(R.id.switch_attr_value2);
        phone2 = findViewById(R.id.switch_attr_value3);
        email = findViewById(R.id.switch_attr_value4);
        organization = findViewById(R.id.switch_attr_value5);
        address = findViewById(R.id.switch_attr_value6);
        referredBy = findViewById(R.id.switch_attr_value7);
        dealSize = findViewById(R.id.switch_attr_value8);
        tags = findViewById(R.id.switch_attr_value9);
        followUpPerson = findViewById(R.id.switch_attr_value10);
        dealDescription = findViewById(R.id.switch_attr_value11);
        website = findViewById(R.id.switch_attr_value12);
        jobTitle = findViewById(R.id.switch_attr_value13);
        products = findViewById(R.id.switch_attr_value14);
        dealStage = findViewById(R.id.switch_attr_value15);
        notes = findViewById(R.id.switch_attr_value16);
        followupReminder = findViewById(R.id.switch_attr_value17);
        nextActivity = findViewById(R.id.switch_attr_value18);

        // Without SelectedFields every switch keeps the checked state the layout gives it. Save
        // still works, because its handler needs only the bound switches.
        if (selectedFields == null) {
            return;
        }

        // The name switch is forced on, whatever value was received for it.
        custName.setChecked(true);

        // A switch is checked only for the exact string "YES"; null, "NO" or any other value
        // leaves it unchecked. For example, a getter returning "Yes" unchecks its switch, because
        // equals is case-sensitive.
        if (selectedFields.getPhone1() != null && selectedFields.getPhone1().equals("YES")) {
            phone1.setChecked(true);
        } else {
            phone1.setChecked(false);
        }
        if (selectedFields.getPhone2() != null && selectedFields.getPhone2().equals("YES")) {
            phone2.setChecked(true);
        } else {
            phone2.setChecked(false);
        }

        if (selectedFields.getEmail() != null && selectedFields.getEmail().equals("YES")) {
            email.setChecked(true);
        } else {
            email.setChecked(false);
        }

        if (selectedFields.getOrganization() != null && selectedFields.getOrganization().equals("YES")) {
            organization.setChecked(true);
        } else {
            organization.setChecked(false);
        }

        if (selectedFields.getAddress() != null && selectedFields.getAddress().equals("YES")) {
            address.setChecked(true);
        } else {
            address.setChecked(false);
        }

        if (selectedFields.getReferredBy() != null && selectedFields.getReferredBy().equals("YES")) {
            referredBy.setChecked(true);
        } else {
            referredBy.setChecked(false);
        }

        if (selectedFields.getDealSize() != null && selectedFields.getDealSize().equals("YES")) {
            dealSize.setChecked(true);
        } else {
            dealSize.setChecked(false);
        }

        if (selectedFields.getTags() != null && selectedFields.getTags().equals("YES")) {
            tags.setChecked(true);
        } else {
            tags.setChecked(false);
        }

        if (selectedFields.getFollowUpPerson() != null && selectedFields.getFollowUpPerson().equals("YES")) {
            followUpPerson.setChecked(true);
        } else {
            followUpPerson.setChecked(false);
        }

        if (selectedFields.getDealDescription() != null && selectedFields.getDealDescription().equals("YES")) {
            dealDescription.setChecked(true);
        } else {
            dealDescription.setChecked(false);
        }

        if (selectedFields.getWebsite() != null && selectedFields.getWebsite().equals("YES")) {
            website.setChecked(true);
        } else {
            website.setChecked(false);
        }

        if (selectedFields.getJobTitle() != null && selectedFields.getJobTitle().equals("YES")) {
            jobTitle.setChecked(true);
        } else {
            jobTitle.setChecked(false);
        }

        if (selectedFields.getProducts() != null && selectedFields.getProducts().equals("YES")) {
            products.setChecked(true);
        } else {
            products.setChecked(false);
        }

        if (selectedFields.getDealStage() != null && selectedFields.getDealStage().equals("YES")) {
            dealStage.setChecked(true);
        } else {
            dealStage.setChecked(false);
        }

        if (selectedFields.getNotes() != null && selectedFields.getNotes().equals("YES")) {
            notes.setChecked(true);
        } else {
            notes.setChecked(false);
        }

        if (selectedFields.getFollowupReminder() != null && selectedFields.getFollowupReminder().equals("YES")) {
            followupReminder.setChecked(true);
        } else {
            followupReminder.setChecked(false);
        }

        if (selectedFields.getNextActivity() != null && selectedFields.getNextActivity().equals("YES")) {
            nextActivity.setChecked(true);
        } else {
            nextActivity.setChecked(false);
        }

    }

    /**
     * Shows the progress dialog first, so that each exit path below (the offline branch,
     * onResponse and onFailure) has a dialog to dismiss.
     */
    private void doApiCall() {
        setProgressDialog();
        if (Utils.isInternetConnected(this)) {
            // A slow connection only raises a warning bar; the request is still sent.
            if (!ConnectivityUtil.isConnectedFast(this)) {
                Utils.showCookieBar(this, "Error", "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            // Defaults are copied in first, so a default sharing a name with one of the field keys
            // below would be replaced by the field value, because HashMap.put overwrites.
            List<NameValuePair> defaultParams = Utils.getDefaultParams();

            HashMap<String, String> paraMap = new HashMap<>();

            for (NameValuePair pair : defaultParams) {
                paraMap.put(pair.getName(), pair.getValue());
            }
            paraMap.put("name", _custName);
            paraMap.put("phone1", _phone1);
            paraMap.put("phone2", _phone2);
            paraMap.put("email", _email);
            paraMap.put("jobTitle", _jobTitle);
            paraMap.put("organization", _organization);
            paraMap.put("website", _website);
            paraMap.put("address", _address);
            paraMap.put("dealDescription", _dealDescription);
            paraMap.put("dealSize", _dealSize);
            paraMap.put("followUpPerson", _followUpPerson);
            paraMap.put("tags", _tags);
            paraMap.put("referredBy", _referredBy);
            paraMap.put("products", _products);
            paraMap.put("dealStage", _dealStage);
            paraMap.put("notes", _notes);
            // The reminder switch is sent under the key "reminder" and the name switch under
            // "name", so the server keys do not all match the Java field names.
            paraMap.put("reminder", _followupReminder);
            paraMap.put("nextActivity", _nextActivity);

            // enqueue returns at once, and the result arrives later in one of the two callbacks
            // below.
            ApiClient.getRetrofitClient(this).selectFieldsForCreateLeadScreen(paraMap)
                    .enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                            // Dismissed before parsing, so the dialog closes even when the body
                            // cannot be read.
                            pDialog.dismiss();
                            try {
                                // Expects statusCode as a string in the JSON body. A null body, a
                                // missing key or a non-string value throws, and the catch below
                                // shows the generic error.
                                String statusCode = (String) response.body().get("statusCode");
                                if (statusCode.equals("1")) {
                                    Toast.makeText(AddMoreFieldsActivity.this, "Successfully updated", Toast.LENGTH_SHORT).show();
                                    // The screen closes only on success, so after any error the
                                    // user's switch choices remain on screen for another try.
                                    finish();
                                } else {
                                    Log.d("AddMoreFieldsActivity", "onResponse: status code != 1");
                                    Toast.makeText(AddMoreFieldsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("AddMoreFieldsActivity", "onResponse: " + e.getMessage());
                                Toast.makeText(AddMoreFieldsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            // Network or conversion failure: the dialog closes and the same
                            // generic error is shown as for a bad status code.
                            pDialog.dismiss();
                            Log.d("AddMoreFieldsActivity", "onFailure: " + t.getMessage());
                            Toast.makeText(AddMoreFieldsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();

                        }
                    });
        } else {
            // No connection: nothing is sent, and the dialog opened at the start of the method is
            // closed after the no-network dialog is shown.
            Utils.showNonetworkDialog(this);
            pDialog.dismiss();
        }
    }

    /**
     * The dialog is not cancelable, so the user cannot close it; the paths in doApiCall must
     * dismiss it.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * The toolbar's navigation arrow only finishes the activity, so switch changes that were not
     * saved are discarded.
     */
    private void setUpToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener((view) -> finish());
    }
}
