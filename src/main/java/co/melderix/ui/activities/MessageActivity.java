/*
 * Lets the user compose an SMS to a customer and hands it to the device's messaging app.
 * initializeAll binds the fields and decodes an optional Gson template from the "TEMPLATE_OBJECT"
 * extra. checkAndSetTemplateText and checkForCustomerInfo then fill the message text from that
 * template and the name and phone from the JSON "customerInfo" extra. Pressing send validates the
 * phone, queues a Retrofit log request carrying the customer ID, then fires an smsto intent. The
 * "customerInfo" extra is parsed into userInfo twice: once when the form is filled and again when
 * the log request is built.
 */
package co.melderix.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiClient;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays null unless the "TEMPLATE_OBJECT" extra is a non-empty string, so
     * checkAndSetTemplateText does nothing for plain launches.
     */
    WhatsappTemplateModel whatsappTemplateModel;

    EditText name, phone, messageContent;

    Button btnSend;
    private Toolbar mToolbar;

    /**
     * Holds the parsed "customerInfo" extra and is overwritten each time callSmsLogApi runs.
     */
    JSONObject userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_message);

        enableToolbar();
        // Must run before the two fill steps below, because it binds the EditText fields and
        // decodes the template they write into.
        initializeAll();
        checkAndSetTemplateText();
        checkForCustomerInfo();
    }

    private void checkAndSetTemplateText() {
        if(whatsappTemplateModel != null){
            String messageText = whatsappTemplateModel.getTextMessage();
            if(messageText != null){
                // Only the exact "<br />" sequence is removed; the pattern has no regex
                // metacharacters, so replaceAll matches it literally.
                messageText = messageText.replaceAll("<br />","");
            }
            messageContent.setText(messageText);
        }
    }

    public void enableToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Send Message");
        ImageView img = (ImageView) findViewById(R.id.head_image);
        img.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void sendMessage (String number, String msg) {
        Uri uri = Uri.parse("smsto:" + number);
        // ACTION_SENDTO with an smsto: URI is answered by SMS-capable apps, and sms_body is the
        // extra they read to prefill the text.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", msg);
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, a toast is shown instead of letting the activity
            // crash.
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    public void checkForCustomerInfo(){

        try {
            Bundle extras = getIntent().getExtras();
            if(extras != null && extras.containsKey("customerInfo")){
                //Allow to edit the customer info.
                System.out.println("Allow to edit the customer data");
                String customerInfo = extras.getString("customerInfo");
                System.out.println("Customer INfo : "+customerInfo);
                // A malformed string, or a missing customerName or customerPhone1 key, throws
                // JSONException. If customerPhone1 is missing, the name is already filled while
                // the phone stays empty.
                userInfo = new JSONObject(customerInfo);
                name.setText(userInfo.getString("customerName"));
                phone.setText(userInfo.getString("customerPhone1"));

            }else{
                //For new customer data
                System.out.println("For new customer data");

            }
        }catch (JSONException jse){
            jse.printStackTrace();
        }
    }

    public void initializeAll() {
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        messageContent = (EditText) findViewById(R.id.message_content);


        btnSend = (Button)findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        Gson gson = new Gson();
        String templateObject = getIntent().getStringExtra("TEMPLATE_OBJECT");
        // Null and empty extras both skip Gson, leaving the model null.
        if(templateObject != null && !templateObject.isEmpty()){
            whatsappTemplateModel = gson.fromJson(templateObject, WhatsappTemplateModel.class);
        }
    }

    public void clear() {
        name.setText("");
        phone.setText("");
        messageContent.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {

            // This is the up arrow enabled in enableToolbar; it closes the screen.
            case android.R.id.home:
                finish();
                return true;

            default :
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean validate() {

        // Only the phone field is checked, using the shared min and max lengths from Utils; the
        // message text is not validated here.
        if(Utils.validate(phone,"Phone",false,Utils.phoneMinLength,Utils.phoneMaxLength)==false)
            return false;

        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btn_send)
        {
            if (validate()) {
                // The request is queued asynchronously before the messaging app opens. It goes out
                // whether or not the user actually sends the SMS there.
                callSmsLogApi();

                sendMessage(phone.getText().toString(), messageContent.getText().toString());
                Utils.hideKeyboard(MessageActivity.this);
            }
        }
    }

    private void callSmsLogApi() {
        // Stays null when there is no "customerInfo" extra, when its JSON fails to parse, or when
        // it lacks customerID. The null is still put into the request map.
        String customerId = null;
        try {
            Bundle extras = getIntent().getExtras();
            if(extras != null && extras.containsKey("customerInfo")) {
                String customerInfo = extras.getString("customerInfo");
                userInfo = new JSONObject(customerInfo);

                customerId = userInfo.getString("customerID");
            }else{
                //For new customer data
                System.out.println("For new customer data");

            }
        }catch (JSONException jse) {
            jse.printStackTrace();

        }

        // When offline, no log request is made and nothing is shown to the user.
        if(Utils.isInternetConnected(this)) {
            List<NameValuePair> paramsL = Utils.getDefaultParams();
            Map<String, String> mapParams = new HashMap<>();
            for (NameValuePair param : paramsL) {
                mapParams.put(param.getName(), param.getValue());
            }
            // Added after the default parameters, so it replaces any "customerID" entry they
            // already contain.
            mapParams.put("customerID", customerId);

            Call<HashMap<String, Object>> call = ApiClient.getRetrofitClient(getApplicationContext()).timelineSMSLoggerAPIJSON(mapParams);
            call.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    Toast.makeText(MessageActivity.this, MessageActivity.this.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
