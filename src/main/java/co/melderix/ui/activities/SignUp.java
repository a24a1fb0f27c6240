/*
 * Runs the account registration screen. initializeAll wires the form, the terms checkbox and its
 * linked text, and makes this activity the click listener for its buttons; onClick sends each tap
 * to its handler. signUp requires a connection and a passing validate() before it posts the form
 * through ApiSender. A status of 1 stores the returned user data in SessionManager, opens a login
 * session and moves to MainActivity after one second; any other outcome shows an error dialog. The
 * back key and the toolbar's up button both leave for SignIn and finish this activity.
 */
package co.melderix.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity implements View.OnClickListener{

    private EditText name, email, mobile , country, username, password, companyName;
    private Button signUp;
    private SessionManager session;
    private Toolbar mToolbar;
    ImageView cross;
    private Button buttonApply;
    AutoCompleteTextView autoCountry;
    private TextView signInLink;
    CheckBox showPassword;
    AppCompatTextView textView, actv_agree_terms;
    AppCompatCheckBox checkBox;
    boolean termsSelected = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        // Keeps the soft keyboard closed when the screen opens, so the form is visible before the
        // user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initializeAll();
    }

    public void initializeAll() {
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);
        companyName = findViewById(R.id.company_name);
        username = findViewById(R.id.email);
        password = findViewById(R.id.password);
        cross = findViewById(R.id.cross);
        cross.setVisibility(View.GONE);
        autoCountry = findViewById(R.id.autoCountry);
        signInLink = findViewById(R.id.btn_signIn);
        buttonApply =  findViewById(R.id.button_apply);

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            tm.getNetworkCountryIso();
        }

        showPassword = findViewById(R.id.checkBox);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(!isChecked) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
            }
        });

        country = findViewById(R.id.country);
        signUp = (Button) findViewById(R.id.btn_sign_up);

        // Kept as a field because the sign-up callback later calls createLoginSession on this
        // instance.
        session = new SessionManager(this);

        // One listener serves all four views, so onClick must tell them apart by view id; a new
        // clickable view also needs a case there.
        signUp.setOnClickListener(this);
        signInLink.setOnClickListener(this);
        country.setOnClickListener(this);
        buttonApply.setOnClickListener(this);

        enableToolbar();

        ArrayAdapter  spinnerCountryNames = new ArrayAdapter<>(getApplicationContext(),
                R.layout.chk1, Utils.Countries);
        spinnerCountryNames.setDropDownViewResource(R.layout.chk2);

        // The country is picked through a dialog opened from the country field (see onClick), so
        // this auto-complete view stays hidden.
        autoCountry.setVisibility(View.GONE);

        checkBox = findViewById(R.id.cb_terms);
        textView = findViewById(R.id.actv_accept_terms);
        actv_agree_terms = findViewById(R.id.actv_agree_terms);
        actv_agree_terms.setClickable(true);

        // Link the "Terms of Service" and "Privacy Policy" parts of the text
        SpannableString ss=new SpannableString("I agree to the Terms of Service and Privacy Policy ");
        ss.setSpan(new URLSpan("https://vendor.example/termsOfService.html"),15,31,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new URLSpan("https://vendor.example/privacyPolicy.html"),36,50,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        actv_agree_terms.setText(ss);
        // Without LinkMovementMethod the spans still look like links but taps on them do nothing.
        actv_agree_terms.setMovementMethod(LinkMovementMethod.getInstance());

        // The terms warning stays hidden until validate() finds the terms checkbox unticked.
        textView.setVisibility(View.GONE);

        // Ticking the box hides the warning at once. Unticking it does not show the warning again;
        // that waits for the next validate().
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            termsSelected = isChecked;
            if (isChecked){
                textView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the layout's toolbar as the action bar, replaces the title with a logo image and shows
     * the up arrow, which onOptionsItemSelected handles.
     */
    public void enableToolbar() {
        mToolbar = findViewById(R.id.header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(""); //Setting toolbar blank & added tool bar logo
        ImageView title_head = findViewById(R.id.head_image);
        title_head.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onClick(View view) {

        // Ids with no case here are ignored.
        switch (view.getId()) {

            case R.id.btn_sign_up:
                signUp();
                break;

            case R.id.btn_signIn:
                Intent gotoSignIn  = new Intent(SignUp.this, SignIn.class);
                startActivity(gotoSignIn);
                // The transition is set right after startActivity so it applies to this switch.
                // finish() then removes SignUp from the back stack.
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
                break;

            case R.id.country:
                Utils.buildSpinnerWithDialog(SignUp.this, Utils.Countries, "Choose Country", country);
                break;

            case R.id.button_apply:
                verifyReferralCode();
                break;

        }

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. Only that field gets an
     * error or a toast; later fields are not checked. All checks must pass, the terms checkbox
     * last, for it to return true.
     */
    public boolean validate() {

        if (!Utils.validate(name, "Full Name", false, Utils.minLength, Utils.maxLength)) {
            return false;
        }
        else{
            if (Utils.containsSpecialCharacters(name.getText().toString())) {
                name.setError("Name cannot have special characters");
                return false;
            }
        }
        if (!Utils.validate(mobile, "Mobile Number", false, Utils.phoneMinLength, Utils.phoneMaxLength)) {
            return false;
        }

        if (!Utils.validate(email, "Email", true, 5, Utils.maxLength)) {
            return false;
        }

        // Trims before counting, so "  abc1234 " counts as 7 characters and is rejected here,
        // before the general length check further down.
        if (password.getText().toString().trim().length() < 8){
            password.setError("Password at least 8 Characters");
            Toast.makeText(SignUp.this, "Password at least 8 Characters", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The country text is set by the picker dialog; an empty value means nothing was picked.
        if (country.getText().toString().trim().length() == 0) {
            Toast toast = Toast.makeText(this, "Please choose your country", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        if (!Utils.validate(username, "Username", false, Utils.minLength, Utils.maxLength)) {
            return false;
        }

        // The username is trimmed before the character check, so leading or trailing spaces do not
        // fail it.
        if (Utils.containsSpecialCharactersForUsername(username.getText().toString().trim())) {
            username.setError("Invalid Email ID. Mail ID cannot have special characters other than _-. @");
            return false;
        }

        if (!Utils.validate(password, "Password", false, Utils.minLength, Utils.maxLength)) {
            return false;
        }

        // Reads the checkbox itself rather than termsSelected, and shows the terms warning that
        // initializeAll hid.
        if (!checkBox.isChecked()) {
            textView.setVisibility(View.VISIBLE);
            return false;
        }

        return true;

    }


    private void signUp() {

        // Because && short-circuits, validate() does not run when offline, so no field errors
        // appear in that case.
        boolean isCorrectNetwork = Utils.isInternetConnected(SignUp.this);

        if (isCorrectNetwork && validate()) {
            Utils.hideKeyboard(SignUp.this);

            // Only the country is trimmed; the other fields are sent exactly as typed.
            List<NameValuePair> datas = new ArrayList<>();
            datas.add(new BasicNameValuePair("name", name.getText().toString()));
            datas.add(new BasicNameValuePair("phone", mobile.getText().toString()));
            datas.add(new BasicNameValuePair("email", email.getText().toString()));
            datas.add(new BasicNameValuePair("organization", companyName.getText().toString()));
            datas.add(new BasicNameValuePair("country", country.getText().toString().trim()));
            datas.add(new BasicNameValuePair("username", username.getText().toString()));
            datas.add(new BasicNameValuePair("password", password.getText().toString()));
            datas.add(new BasicNameValuePair("deviceDate", Utils.getDeviceDate()));
            datas.add(new BasicNameValuePair("deviceTime", Utils.getDeviceTime()));

            ApiSender signUpTask = new ApiSender(SignUp.this, (context, activity, response) -> {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = Integer.parseInt(json.getString("statusCode"));
                    // statusCode arrives as a string and is parsed to an int, so "1" means success
                    // and any other number takes the error branch.
                    if (status == 1){
                        Utils.showToast(SignUp.this, json.getString("statusMessage"));
                        JSONObject jsonObject =  json.getJSONObject("userInfo");

                        // The userInfo and allInfo objects are stored as JSON text for other
                        // screens to read back through SessionManager.
                        SessionManager.storeInSession("userInfo",  json.getJSONObject("userInfo").toString());
                        SessionManager.storeInSession("allInfo", json.getJSONObject("allInfo").toString());
                        SessionManager.storeInSession("firstTime", "YES");

                        session.createLoginSession(username.getText().toString()  + "1", username.getText().toString(), password.getText().toString(), jsonObject.getString("privilegeID"));
                        showSuccessDialog();

                         // The one-second delay lets the success message show before MainActivity
                         // starts. finish() then keeps the back key from returning to the form.
                         new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SignUp.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, 1000);

                    } else {
                        String errorMessage = json.getString("statusMessage");

                        Utils.showErrorDialog(errorMessage, "Registration Failed !!", SignUp.this);
                    }
                } catch(JSONException e1) {
                    e1.printStackTrace();
                    Utils.showErrorDialog("Unable to complete registration. Please try again.", "Registration Failed !!", SignUp.this);
                }
            }, datas);
            // Starts the request with the sign-up endpoint and the POST method; the response is
            // handled by the callback above.
            signUpTask.execute(Config.signUp, "POST");
        }
    }

    private void verifyReferralCode() {

    }

    private void showSuccessDialog(){

        // Configures a cancellable success dialog with one OK button and an animated drawable.
        new TTFancyGifDialog.Builder(this)
                .setTitle("Congratulations")
                .setMessage("Your OneDollarCRM Account has been successfully created!! ")
                .setPositiveBtnText("OK")
                .setPositiveBtnBackground("#22b573")
                .setGifResource(R.drawable.loading_2)
                .isCancellable(true)
                .build();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so view inflation for this activity goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // This is for back button in action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled here: it opens SignIn and finishes this screen. Other
        // items go to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                startActivity(new Intent(this, SignIn.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first, then SignIn is started, so the back key
        // moves on to SignIn instead of to whatever came before.
        super.onBackPressed();
        startActivity(new Intent(this, SignIn.class));
        finish();
    }

    /**
     * Takes a View so it can act as a click handler. It shows an info dialog saying a company may
     * register only once.
     */
    public void showInfoPopupRegister(View view) {
        Utils.displayInfoDialog("Only One registration per company. \n If your supervisor/owner has already registered on MeldeRix, Please request them to add you as a team member", "Registration", SignUp.this);
    }
}
