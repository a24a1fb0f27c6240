/*
 * Lets the user edit the lines of an estimate in a RecyclerView, writing every change straight
 * into the EstimateItem objects of the list given by the caller. Each row gets its own
 * AutoCompleteProducDescriptionAdapter for the customer's product suggestions, and picking one
 * copies that product's rate into the line. Text watchers on description, quantity and rate store
 * the new text and an empty flag, and quantity or rate edits recompute the amount through
 * calculateTotal. The empty flags drive the error messages set when a row is bound.
 */
package co.melderix.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.models.EstimateItem;
import co.melderix.models.Product;

import java.util.List;

public class CreateEstimateAdapter extends RecyclerView.Adapter<CreateEstimateAdapter.CustomViewHolder> {

    private Activity activity;
    /**
     * Held, not copied: the watchers and calculateTotal change these items and set them back in
     * place, so the caller sees every edit in its own list.
     */
    private List<EstimateItem> estimates;
    /**
     * Passed to each row's suggestion adapter, which sends it with every search.
     */
    private String customerId;

    public CreateEstimateAdapter(Activity activity, List<EstimateItem> estimates, String customerId) {
        this.activity = activity;
        this.estimates = estimates;
        this.customerId = customerId;

    }
    /**
     * Shared across all rows and replaced on each bind; each row's item click listener reads the
     * adapter bound with that row.
     */
    ArrayAdapter<String> adapter;

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.content_indi_quote, viewGroup, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder viewHolder, final int position) {

        // Both estimateItem and position are captured by this bind's listeners, which keep writing
        // to this item at this index until the holder is bound again.
        final EstimateItem estimateItem = estimates.get(position);

        // A fresh suggestion adapter per bind, so each row's products list belongs to the text
        // typed in that row and a click reads the rate from the matching search.
        final AutoCompleteProducDescriptionAdapter rowAdapter = new AutoCompleteProducDescriptionAdapter(activity, android.R.layout.simple_dropdown_item_1line, customerId);
        adapter = rowAdapter;
        viewHolder.autoCompleteTextView.setAdapter(rowAdapter);
        viewHolder.autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // Suggestions are built from products in the same order, so the clicked index
                // picks the matching product; the size check skips the click when products is null
                // or has fewer entries than that index.
                List<Product> products = rowAdapter.products;
                if(products != null && products.size() > position1) {
                    Product product = products.get(position1);
                    estimateItem.setRate(product.getRate());
                    estimates.set(position, estimateItem);
                    // Setting the rate text fires this bind's rate watcher, which stores the rate
                    // again, clears the rate empty flag and recomputes the amount from the current
                    // quantity.
                    viewHolder.et_rate.setText(product.getRate());
                }
            }
        });

        // The watchers of this holder's earlier bind write into the line it showed then: they go
        // before the fields are filled, and this bind's are added after, so filling fires none.
        viewHolder.autoCompleteTextView.removeTextChangedListener(viewHolder.descWatcher);
        viewHolder.et_quantity.removeTextChangedListener(viewHolder.qtyWatcher);
        viewHolder.et_rate.removeTextChangedListener(viewHolder.rateWatcher);
        viewHolder.autoCompleteTextView.setText(estimateItem.getDesc());
        viewHolder.actv_serial_no.setText(estimateItem.getSlNo());
        viewHolder.et_quantity.setText(estimateItem.getQty());
        viewHolder.et_rate.setText(estimateItem.getRate());

        // The error messages come from the item's empty flags, not from the text views, so a line
        // marked empty keeps its error when the row is scrolled away and bound again.
        if(estimateItem.isDescEmpty()) {
            viewHolder.autoCompleteTextView.setError("Description cannot be empty");
        } else {
            viewHolder.autoCompleteTextView.setError(null);
        }

        if(estimateItem.isQtyEmpty()) {
            viewHolder.et_quantity.setError("Quantity cannot be empty");
        } else {
            viewHolder.et_quantity.setError(null);
        }

        if(estimateItem.isRateEmpty()) {
            viewHolder.et_rate.setError("Rate cannot be empty");
        } else {
            viewHolder.et_rate.setError(null);
        }

        viewHolder.autoCompleteTextView.addTextChangedListener(viewHolder.descWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the text on every change; an empty field sets the flag that the next bind
                // uses to show the description error.
                estimateItem.setDesc(String.valueOf(s));
                if(s==null || s.length()==0) {
                    estimateItem.setDescEmpty(true);
                } else {
                    estimateItem.setDescEmpty(false);
                }
                estimates.set(position, estimateItem);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        viewHolder.et_quantity.addTextChangedListener(viewHolder.qtyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The quantity is set on the item before calculateTotal runs, since calculateTotal
                // reads both values back from the list at position, where this same item sits.
                estimateItem.setQty(String.valueOf(s));
                if(s==null || s.length()==0) {
                    estimateItem.setQtyEmpty(true);
                } else {
                    estimateItem.setQtyEmpty(false);
                }
                // Example: with rate "4" already stored, typing "3" gives amount "12.0"; clearing
                // the field then marks quantity empty but leaves the amount at "12.0".
                calculateTotal(estimates, position);
                estimates.set(position, estimateItem);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        viewHolder.et_rate.addTextChangedListener(viewHolder.rateWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the quantity watcher: the rate is stored first so that calculateTotal
                // multiplies by the new value.
                estimateItem.setRate(String.valueOf(s));
                if(s==null || s.length()==0) {
                    estimateItem.setRateEmpty(true);
                } else {
                    estimateItem.setRateEmpty(false);
                }
                calculateTotal(estimates, position);
                estimates.set(position, estimateItem);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stores qty × rate as the amount, e.g. "2" and "12.5" give "25.0"; if either is empty the old
     * amount stays; text that is not a number, such as a lone ".", also leaves the old amount.
     */
    private void calculateTotal(List<EstimateItem> estimates, int position) {
        EstimateItem estimateItem = estimates.get(position);
        String qtyStr = estimateItem.getQty();
        String rateStr = estimateItem.getRate();
        if(qtyStr != null && !qtyStr.isEmpty() && rateStr != null && !rateStr.isEmpty()) {
            float qty, rate;
            try {
                qty = Float.parseFloat(qtyStr);
                rate = Float.parseFloat(rateStr);
            } catch (NumberFormatException e) {
                return;
            }
            // The product is a float and is written with String.valueOf, so large amounts switch
            // to exponent form, e.g. "2" × "5000000" gives "1.0E7".
            float total = qty * rate;
            String totalStr = String.valueOf(total);
            estimateItem.setAmount(totalStr);
            estimates.set(position, estimateItem);
        }
    }

    @Override
    public int getItemCount() {
        return estimates.size();
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {

        private AutoCompleteTextView autoCompleteTextView;
        private AppCompatTextView actv_serial_no;
        private EditText et_quantity,et_rate;
        /**
         * Hold the watchers added by the last bind of this holder so that the next bind can remove
         * them; they are null until the first bind sets them.
         */
        private TextWatcher descWatcher, qtyWatcher, rateWatcher;

        CustomViewHolder(View itemView) {
            super(itemView);

            autoCompleteTextView = itemView.findViewById(R.id.autoCompleteTextView);
            actv_serial_no = itemView.findViewById(R.id.actv_serial_no);
            et_quantity = itemView.findViewById(R.id.et_quantity);
            et_rate = itemView.findViewById(R.id.et_rate);


        }
    }

}
