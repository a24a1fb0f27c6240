package co.melderix.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.Locale;

import co.melderix.R;
import co.melderix.services.ApiClient;
import co.melderix.utils.Utils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * New unqualified lead form, prefilled from the arguments "customerName", "customerNumber" and
 * "countryCode1" (each may be null). On success it goes back to the list it was opened from.
 */
public class CreateLeadUnqualified extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_lead_unqualified, container, false);
        final EditText name = view.findViewById(R.id.cl_name);
        final EditText phone = view.findViewById(R.id.cl_phone);
        final EditText email = view.findViewById(R.id.cl_email);
        final EditText organization = view.findViewById(R.id.cl_organization);
        final CountryCodePicker ccp = view.findViewById(R.id.cl_ccp);

        Bundle args = getArguments();
        String countryCode = args != null ? args.getString("countryCode1") : null;
        if (countryCode != null && !countryCode.isEmpty())
            ccp.setCountryForPhoneCode(Integer.parseInt(countryCode));
        else
            ccp.setCountryForNameCode(Locale.getDefault().getCountry());
        if (args != null) {
            name.setText(args.getString("customerName"));
            phone.setText(args.getString("customerNumber"));
        }

        view.findViewById(R.id.cl_save).setOnClickListener(v -> {
            if (name.getText().toString().trim().isEmpty()) {
                Utils.showToast(getActivity(), "Please enter the name");
                return;
            }
            if (!Utils.isInternetConnected(getActivity())) {
                Utils.showNonetworkDialog(getActivity());
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            for (NameValuePair pair : Utils.getDefaultParams()) {
                params.put(pair.getName(), pair.getValue());
            }
            params.put("custName", name.getText().toString().trim());
            params.put("countryCode1", ccp.getSelectedCountryCodeWithPlus());
            params.put("phone1", phone.getText().toString().trim());
            params.put("email", email.getText().toString().trim());
            params.put("organization", organization.getText().toString().trim());
            ApiClient.getRetrofitClient(getActivity()).CreateUnqualifiedLeadAPIJSON(params).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    if (getActivity() == null) return;
                    HashMap<String, Object> body = response.body();
                    if (body != null && "1".equals(body.get("statusCode"))) {
                        Toast.makeText(getActivity(), "Successfully created", Toast.LENGTH_SHORT).show();
                        getFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(getActivity(), body != null ? String.valueOf(body.get("statusMessage")) : getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        });
        return view;
    }
}
