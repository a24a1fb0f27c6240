package co.melderix.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import co.melderix.R;
import co.melderix.adapters.CreateEstimateAdapter;
import co.melderix.models.EstimateItem;
import co.melderix.utils.Utils;

/**
 * Line items of a new estimate for the customer stored in the "MELDERIX" preferences
 * ("customerID", "customerName", "customerEmail"). PreviewEstimate reopens this screen with its
 * "LINE_ITEMS" when the user goes back to edit.
 */
public class CreateEstimate extends AppCompatActivity {

    private List<EstimateItem> estimateItems;
    private CreateEstimateAdapter adapter;
    private String customerId, customerName, customerEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_estimate);
        setTitle("Create Estimate");
        SharedPreferences preferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
        customerId = preferences.getString("customerID", null);
        customerName = preferences.getString("customerName", null);
        customerEmail = preferences.getString("customerEmail", null);

        estimateItems = (List<EstimateItem>) getIntent().getSerializableExtra("LINE_ITEMS");
        if (estimateItems == null)
            estimateItems = new ArrayList<>();
        RecyclerView lineItems = findViewById(R.id.rv_line_items);
        lineItems.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CreateEstimateAdapter(this, estimateItems, customerId);
        lineItems.setAdapter(adapter);
        if (estimateItems.isEmpty())
            addItem();

        findViewById(R.id.btn_add_item).setOnClickListener(v -> addItem());
        findViewById(R.id.btn_preview).setOnClickListener(v -> preview());
    }

    private void addItem() {
        EstimateItem item = new EstimateItem();
        item.setSlNo(String.valueOf(estimateItems.size() + 1));
        estimateItems.add(item);
        adapter.notifyItemInserted(estimateItems.size() - 1);
    }

    /**
     * Every line needs a description, quantity and rate; the adapter shows the flags as errors.
     */
    private void preview() {
        boolean valid = true;
        for (EstimateItem item : estimateItems) {
            item.setDescEmpty(TextUtils.isEmpty(item.getDesc()));
            item.setQtyEmpty(TextUtils.isEmpty(item.getQty()));
            item.setRateEmpty(TextUtils.isEmpty(item.getRate()));
            valid &= !(item.isDescEmpty() || item.isQtyEmpty() || item.isRateEmpty());
        }
        if (!valid) {
            adapter.notifyDataSetChanged();
            Utils.showToast(this, "Please fill in every line item");
            return;
        }
        Intent intent = new Intent(this, PreviewEstimate.class);
        intent.putExtra("LINE_ITEMS", (Serializable) estimateItems);
        intent.putExtra("customerID", customerId);
        intent.putExtra("customerName", customerName);
        intent.putExtra("customerEmail", customerEmail);
        intent.putExtra("PREVIEW_EST_OPENED_FROM", "CREATE_ESTIMATE");
        startActivity(intent);
        finish();
    }
}
