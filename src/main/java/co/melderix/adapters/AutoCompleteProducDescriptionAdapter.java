/*
 * Supplies product-description suggestions for an AutoCompleteTextView by querying a remote
 * service instead of filtering a local list. Each typed constraint reaches performFiltering, which
 * sends the customer ID and the search term as a Retrofit request. The response callback rebuilds
 * the suggestion strings and the parallel products list, then notifies the view; the filter itself
 * only reports the suggestions already held. mData backs getCount and getItem, so the list shown
 * is whatever the latest non-empty response left there.
 */
package co.melderix.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import co.melderix.models.Product;
import co.melderix.models.ProductDescriptionResponse;
import co.melderix.services.ApiClient;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoCompleteProducDescriptionAdapter extends ArrayAdapter<String> implements Filterable {

    private Context context;
    /**
     * Suggestion strings in the same order as products, so a clicked index in one names the same
     * product in the other; it is replaced whole on each non-empty response rather than edited in
     * place.
     */
    private ArrayList<String> mData;
    /**
     * Read by the row click listener in CreateEstimateAdapter to get the rate of a picked
     * suggestion; null until the first non-empty response arrives.
     */
    public List<Product> products;
    private String customerId;

    public AutoCompleteProducDescriptionAdapter(Context context, int resource, String customerId ) {
        super(context, resource);
        mData = new ArrayList<>();
        this.context = context;
        this.customerId = customerId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; the request is sent from performFiltering, which
        // Android's Filter runs on a worker thread rather than the main thread.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    if (Utils.isInternetConnected(context)) {
                        // Default parameters come first and customerID is added after, so in the
                        // map built below a later pair with the same name replaces an earlier one;
                        // searchTerm is put last and so always holds the typed text.
                        List<NameValuePair> nameValuePairList = Utils.getDefaultParams();
                        nameValuePairList.add(new BasicNameValuePair("customerID", customerId));

                        HashMap<String, String> hashMap = new HashMap<>();
                        for (NameValuePair pair : nameValuePairList) {
                            hashMap.put(pair.getName(), pair.getValue());
                        }
                        hashMap.put("searchTerm", constraint.toString());

                        // The request is asynchronous; the list is refreshed when the response arrives
                        ApiClient.getRetrofitClient(context).getProductDescription(hashMap).enqueue(new Callback<ProductDescriptionResponse>() {
                            @Override
                            public void onResponse(Call<ProductDescriptionResponse> call, Response<ProductDescriptionResponse> response) {
                                ProductDescriptionResponse descriptionResponse = response.body();
                                ArrayList<String> stringArrayList = new ArrayList<>();
                                // A null body, or a product list that is null or empty, leaves
                                // both products and mData as they were, so the previous
                                // suggestions stay on screen.
                                if (descriptionResponse != null) {
                                    List<Product> newProducts = descriptionResponse.getProducts();
                                    if(newProducts != null && newProducts.size() != 0) {
                                        products = newProducts;
                                        stringArrayList.clear();
                                        for (Product product : products) {
                                            Log.d("ProdDescription", "onResponse: product.getDescription() = " + product.getDescription());
                                            stringArrayList.add(product.getDescription());
                                        }
                                        mData = stringArrayList;
                                        notifyDataSetChanged();
                                    }

                                }

                            }


                            @Override
                            public void onFailure(Call<ProductDescriptionResponse> call, Throwable t) {
                                Log.d("ProdDescription", "onFailure: " + t.getMessage());
                            }
                        });
                    }
                    // The request has only been queued at this point, so these results carry the
                    // suggestions from an earlier response (or none before any), not the ones for
                    // this constraint; when offline no request is sent and the same list is
                    // reported.
                    filterResults.values = mData;
                    filterResults.count = mData.size();
                }
                // With a null constraint the results keep count 0, which makes publishResults
                // invalidate the list.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // results.values is never copied into mData; this only tells the view to redraw
                // from mData or, at count 0, that the data set is no longer valid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
