package co.melderix.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.models.CustomerQuotation;
import co.melderix.models.EstimateItem;
import co.melderix.models.EstimatesResponse;
import co.melderix.models.QuotationDetail;
import co.melderix.services.ApiClient;
import co.melderix.ui.activities.Estimates;
import co.melderix.ui.activities.PreviewEstimate;
import co.melderix.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter class for Estimates RecyclerView
 */
public class EstimatesAdapter extends RecyclerView.Adapter<EstimatesAdapter.ViewHolder> {

    private Context context;
    private List<CustomerQuotation> estimates;
    private EstimatesResponse estimatesResponse;
    private String validity;
    private Activity activity;
    private ProgressDialog pDialog;

    private CustomerQuotation customerQuotation;

    public EstimatesAdapter(Context context, List<CustomerQuotation> estimates, EstimatesResponse estimatesResponse,
                            Activity activity) {
        this.context = context;
        this.estimates = estimates;
        this.estimatesResponse = estimatesResponse;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.indi_estimate_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The field is overwritten on every bind, so it ends up holding whichever row was bound
        // last; the long click below resets it to its own row before deleting.
        customerQuotation = estimates.get(holder.getAdapterPosition());

        // This local, not the field, is captured by the click listeners, so each row acts on its
        // own quotation.
        CustomerQuotation customerQuotation = estimates.get(holder.getAdapterPosition());

        holder.tvDate.setText(customerQuotation.getDateOfCreation());
        holder.tvPriceAndNumber.setText(customerQuotation.getQuotationAmount());
        holder.tvTitle.setText("Price estimate #" + customerQuotation.getQuotationNumber());

        // handle quotation item click then show PreviewEstimate UI
        holder.itemView.setOnClickListener(view -> {
            List<EstimateItem> lineItems = new ArrayList<>();
            String quotationNumber = customerQuotation.getQuotationNumber();
            String currency = null;
            String note = null;
            validity = null;

            // Copied twice so detail lines for other quotations can be removed from one list while
            // the loop runs over the other; removing from the list being iterated would throw
            // ConcurrentModificationException.
            List<QuotationDetail> quotationDetails = new ArrayList<>(estimatesResponse.getQuotationDetails());
            List<QuotationDetail> temp = new ArrayList<>(quotationDetails);

            for (QuotationDetail quotationDetail : temp) {
                if (!quotationDetail.getQuotationNumber().equals(quotationNumber))
                    quotationDetails.remove(quotationDetail);

                // based on quotation number find the `validThroughDate` field and
                // convert `validThroughDate` into dd MMM yyyy format
                if (quotationDetail.getQuotationNumber().equals(quotationNumber)) {
                    // If several lines share the quotation number, the last one's date wins.
                    validity = quotationDetail.getValidThroughDate();

                    if (validity == null || validity.isEmpty()) {
                        // just show a default validity date
                        // i.e., 30 days from the current date
                        Calendar cal = Calendar.getInstance();
                        // Default validity: 30 days from now, e.g. a click on 1 Mar gives "31 Mar
                        // <year>".
                        cal.add(Calendar.DATE, 30);
                        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
                        validity = df.format(cal.getTime());
                    }

                    // otherwise
                    else {
                        try {
                            // just take the date alone
                            String date = validity.split(" ")[0];

                            // parse `date` to convert to Date object
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            Date validityDate = formatter.parse(date);

                            // format date to dd MMM yyyy
                            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
                            validity = df.format(validityDate);
                        }
                        // using default value if failed to take date
                        catch (Exception e) {
                            e.printStackTrace();
                            // using the default value
                            validity = "30";
                        }
                    }
                }
            }

            for (QuotationDetail quotationDetail : quotationDetails) {
                EstimateItem lineItem = new EstimateItem();
                lineItem.setSlNo(quotationDetail.getSerialNumber());
                lineItem.setTax(quotationDetail.getTax());
                lineItem.setRate(quotationDetail.getRate());
                lineItem.setAmount(quotationDetail.getAmount());
                lineItem.setDesc(quotationDetail.getDescription());
                lineItem.setQty(quotationDetail.getQuantity());

                // Currency and note are taken from the last matching line; both stay null if there
                // are no matching lines.
                currency = quotationDetail.getCurrency();
                note = quotationDetail.getNotes();

                lineItems.add(lineItem);
            }

            // The note is also stored in the shared preferences, not only passed in the intent.
            context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit().putString("note", note).apply();

            // show PreviewEstimate screen
            Intent intent = new Intent(context, PreviewEstimate.class);
            // The cast requires the list to be Serializable; an ArrayList is.
            intent.putExtra("LINE_ITEMS", (Serializable) lineItems);
            intent.putExtra("customerID", customerQuotation.getCustomerID());
            intent.putExtra("currency", currency);
            intent.putExtra("note", note);

            // set quotation related details
            intent.putExtra("QUOTATION_NUMBER", quotationNumber);
            intent.putExtra("DATE", customerQuotation.getDateOfCreation());
            intent.putExtra("VALIDITY", validity);

            intent.putExtra("PREVIEW_EST_OPENED_FROM", "EXISTING_ESTIMATE");

            // started from the adapter's context, so it needs a new task
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        // handle quotation item long click then show delete popup
        holder.itemView.setOnLongClickListener(view -> {
            // Sets the field that deleteEstimate reads, so the dialog acts on the long-pressed
            // row.
            this.customerQuotation = customerQuotation;
            showDeleteEstimateDialog();
            // Returning true consumes the long press.
            return true;
        });
    }

    /**
     * Alert dialog used to perform delete action on the current estimate
     */
    private void showDeleteEstimateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Choose action");

        // Array of choices
        String[] actions = {"Delete estimate"};
        // Index 0 is the only choice, "Delete estimate".
        builder.setItems(actions, (dialog, which) -> {
            if (which == 0)
                deleteEstimate(dialog);
        });

        // Set the negative/no button click listener
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        // Initialize the AlertDialog using builder object
        AlertDialog dialog = builder.create();

        // Finally, display the dialog popup
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        dialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog.
     */
    private void setProgressDialog() {

        pDialog = new ProgressDialog(activity);
        // Showing progress dialog before making http request
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }


    /**
     * It performs following actions -
     * Shows progress before the actual call happens.
     * Proceeds next steps only if internet connection is available.
     * Sends the request to backend through Retrofit.
     * Shows toasts based on valid/invalid response.
     * Handles exceptional scenarios.
     */
    private void deleteEstimate(DialogInterface mainDialog) {
        // The progress dialog is shown before the connection check, so every branch below must
        // dismiss it.
        setProgressDialog();
        // perform internet connection check
        if (Utils.isInternetConnected(context)) {
            // get default params
            List<NameValuePair> defaultParams = Utils.getDefaultParams();
            // create an empty hash map
            HashMap<String, String> estimateParams = new HashMap<>();
            // Default params are copied into a map because the Retrofit call takes a HashMap.
            for (NameValuePair param : defaultParams) {
                estimateParams.put(param.getName(), param.getValue());
            }

            estimateParams.put("customerID", customerQuotation.getCustomerID());
            estimateParams.put("quotationNumber", customerQuotation.getQuotationNumber());
            // Sends the raw creation date, unlike the formatted date shown in the row.
            estimateParams.put("dateOfCreation", customerQuotation.getDateOfCreationAsItIs());

            Call<HashMap<String, Object>> deleteQuotationForLeadCall =
                    ApiClient.getRetrofitClient(context).deleteQuotationForLeadAPIJSON(estimateParams);
            deleteQuotationForLeadCall.enqueue(new Callback<HashMap<String, Object>>() {

                @Override
                public void onResponse(Call<HashMap<String, Object>> call,
                                       Response<HashMap<String, Object>> response) {
                    // end progress dialog on valid or invalid response
                    pDialog.dismiss();
                    try {
                        HashMap<String, Object> responseMap = response.body();

                        // status message is extracted from response
                        String statusMsg = (String) responseMap.get("statusMessage");
                        Toast.makeText(context, statusMsg, Toast.LENGTH_SHORT).show();

                        // close the main dialog
                        mainDialog.dismiss();

                        // refresh the estimates list
                        ((Estimates) activity).getQuotationsForLead();

                    } catch (Exception e) {
                        Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    // end progress dialog on failure
                    pDialog.dismiss();
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    // close the main dialog
                    mainDialog.dismiss();
                }
            });

        } else {
            // internet connection is unavailable
            pDialog.dismiss();
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            // close the main dialog
            mainDialog.dismiss();
        }
    }


    @Override
    public int getItemCount() {
        return estimates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvTitle, tvPriceAndNumber;

        public ViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tv_date);
            tvTitle = view.findViewById(R.id.tv_title);
            tvPriceAndNumber = view.findViewById(R.id.tv_price_and_number);
        }
    }
}
