/*
 * Fills a dropdown with suggestions fetched over HTTP as the user types. The filter's
 * performFiltering picks one of three search methods by resultArrayName. Each one sends a GET
 * request with the typed text under the nameToFilter key and parses the JSON reply into
 * AutoCompleteItem objects. publishResults then stores those items in autoCompleteResults and
 * copies their names into suggestions, which getCount and getItem read. Because both lists are
 * filled in the same order, getAutoCompleteItemByIndex maps a picked row back to its item by the
 * same index.
 */
package co.melderix.autoCompletor;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import co.melderix.services.MyHttpClient;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCompleteAdapter extends ArrayAdapter<String> {
	protected static final String TAG = "SuggestionAdapter";
	/**
	 * Display strings shown in the dropdown, one per entry in autoCompleteResults, in the same
	 * order.
	 */
	private List<String> suggestions;
	/**
	 * Null until the first non-null filter result is published.
	 */
	private List<AutoCompleteItem> autoCompleteResults;
	public String apiURL = "";
	public String nameToFilter = "";
	public String resultArrayName = "";
	/**
	 * JSON keys read from each result object: params[0] for the id, and params[1] for the name
	 * when present; the products layout ignores it.
	 */
	public String[] params;
	public Context context;
	public AutoCompleteAdapter(Activity context, String nameToFilter, String apiURL, String[] params, String resultArrayName) {
		super(context,  android.R.layout.simple_dropdown_item_1line);
		suggestions = new ArrayList<String>();
		this.apiURL = apiURL;
		this.params = params;
		this.context = context;
		this.nameToFilter = nameToFilter;
		this.resultArrayName = resultArrayName;
	}
	/**
	 * Ignores name; apiURL, nameToFilter and resultArrayName stay empty strings and params stays
	 * null unless set through the public fields.
	 */
	public AutoCompleteAdapter(Activity context, String name) {
		super(context,  android.R.layout.simple_dropdown_item_1line);
		suggestions = new ArrayList<String>();
		this.context = context;
	}
	/**
	 * Sized from suggestions, which after each publish matches autoCompleteResults in length.
	 */
	public int getCount() {
		return suggestions.size();
	}
	public String getItem(int index) {
		return suggestions.get(index);
	}
	/**
	 * Same index as getItem, since publishResults builds suggestions in autoCompleteResults order;
	 * autoCompleteResults is null before the first publish.
	 */
	public AutoCompleteItem getAutoCompleteItemByIndex(int index)
	{
		return autoCompleteResults.get(index);
	}
	public Filter getFilter() {
		Filter myFilter = new Filter() {
			// Filter runs this on a worker thread, so the blocking HTTP call in the search methods
			// stays off the UI thread. A null or empty constraint returns FilterResults with null
			// values and count 0.
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint != null && constraint.toString().length() > 0) {
					// The result array name decides which search and response layout is used
					List<AutoCompleteItem> items = autoCompleteResults;
					// Upper-casing makes the match case-insensitive, so "tags" and "Tags" both
					// select the nested-array layout.
					if (resultArrayName.toUpperCase().equals("TAGS")) {
						items =  searchForAutoComplete(nameToFilter,apiURL, params, constraint.toString(), resultArrayName);
					} else if (resultArrayName.toUpperCase().equals("PRODUCTS")) {
						items =  searchForProductsAutoComplete(nameToFilter,apiURL, params, constraint.toString(), resultArrayName);
					} else if (resultArrayName.toUpperCase().equals("SEARCHRESULTS")) {
						items =  searchForAutoCompleteCustomer(nameToFilter,apiURL, params, constraint.toString(), resultArrayName);
					}
                    // suggestions is the list getCount and getItem read, so it and
                    // autoCompleteResults are only updated in publishResults on the UI thread.
                    

					filterResults.values = items;
					filterResults.count = items.size();
				}
				return filterResults;
			}
			// Runs on the UI thread. Null values keep the previous lists, and a count of 0
			// invalidates the data set instead of reporting a change.
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.values != null) {
					autoCompleteResults = (List<AutoCompleteItem>) results.values;
					// Cleared and refilled rather than replaced, so getCount and getItem keep
					// reading the same list object.
					suggestions.clear();
					for (int i = 0; i < autoCompleteResults.size(); i++) {
						suggestions.add(autoCompleteResults.get(i).getItemName());
					}
				}
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				}
				else {
					notifyDataSetInvalidated();
				}
			}
		};
		return myFilter;
	}
	/**
	 * Expects a reply shaped {statusCode, statusMessage, resultArray: [[{...}, ...]]}. With
	 * statusCode 1, each object becomes an item. A different status shows statusMessage as a toast
	 * and returns an empty list. A JSONException is printed, and whatever items were parsed before
	 * it are returned.
	 */
	public List<AutoCompleteItem> searchForAutoComplete(String nameToFilter, String apiURL, String[] params, String value, String resultArray)
	{
		List<AutoCompleteItem> results = new ArrayList<AutoCompleteItem>();
		List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
		nameValuePairs.add(new BasicNameValuePair(nameToFilter, value));
		
		MyHttpClient client = new MyHttpClient();
		client.context = context;
		
		// Writes the URL and every request param, typed text included, to standard output.
		System.out.println("Request Url:::"+apiURL);
		System.out.println("Input Params:::"+nameValuePairs);
		
		String result = client.sendGetRequest(apiURL, nameValuePairs);
		try {

			JSONObject jsonObject = new JSONObject(result);
			// statusCode arrives as a string; a non-numeric value throws NumberFormatException,
			// which this catch does not handle.
			if ((Integer.parseInt(jsonObject.getString("statusCode")) == 1)) {
				// A missing key makes getJSONArray throw into the catch, and an empty array skips
				// the loop; both yield an empty list.
				if ((jsonObject.getJSONArray(resultArray) != null )
						&& (jsonObject.getJSONArray(resultArray).length()>0) ) {
						// Items are nested in the first element of the result array
						JSONArray jsonArray = jsonObject.getJSONArray(resultArray).getJSONArray(0);
						// With params {"id","tag"} and inner array [{"id":"7","tag":"red"}], this
						// produces one item with id "7" and name "red".
						for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject resultObject = jsonArray.getJSONObject(i);
						AutoCompleteItem autoCompleteItem  = new AutoCompleteItem();
						
						// params holds the id key and optionally a separate name key
						if ( params.length == 2)
						{
							autoCompleteItem.setItemID(resultObject.getString(params[0]));
							autoCompleteItem.setItemName(resultObject.getString(params[1]));
						} else {
							autoCompleteItem.setItemID(resultObject.getString(params[0]));
							autoCompleteItem.setItemName(resultObject.getString(params[0]));
						}
						
							results.add(autoCompleteItem);
					}
					return results;

				} 

			} else {
				Utils.showToast(this.context, jsonObject.getString("statusMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;	
	}
	
	/**
	 * Sends the same request as searchForAutoComplete, but the result array is flat and params is
	 * unused.
	 */
	public List<AutoCompleteItem> searchForProductsAutoComplete(String nameToFilter, String apiURL, String[] params, String value, String resultArray)
	{
		List<AutoCompleteItem> results = new ArrayList<AutoCompleteItem>();
		List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
		nameValuePairs.add(new BasicNameValuePair(nameToFilter, value));
		
		MyHttpClient client = new MyHttpClient();
		client.context = context;
		
		String result = client.sendGetRequest(apiURL, nameValuePairs);
		try {

			JSONObject jsonObject = new JSONObject(result);
			if ((Integer.parseInt(jsonObject.getString("statusCode")) == 1)) {
				if ((jsonObject.getJSONArray(resultArray) != null )
						&& (jsonObject.getJSONArray(resultArray).length()>0) ) {
						JSONArray jsonArray = jsonObject.getJSONArray(resultArray);
						
						for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject resultObject = jsonArray.getJSONObject(i);
						AutoCompleteItem autoCompleteItem  = new AutoCompleteItem();
						
						// The id is the entry's position, so the second entry gets id "1".
						autoCompleteItem.setItemID(String.valueOf(i));
						autoCompleteItem.setItemName(resultObject.getString("description"));
						
						results.add(autoCompleteItem);

					}
					return results;

				} 

			} else {
				Utils.showToast(this.context, jsonObject.getString("statusMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;	
	}
	
	/**
	 * Request, reply layout and parsing match searchForAutoComplete; it is reached when
	 * resultArrayName is SEARCHRESULTS.
	 */
	public List<AutoCompleteItem> searchForAutoCompleteCustomer(String nameToFilter, String apiURL, String[] params, String value, String resultArray)
	{
		List<AutoCompleteItem> results = new ArrayList<AutoCompleteItem>();
		List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
		nameValuePairs.add(new BasicNameValuePair(nameToFilter, value));
		
		MyHttpClient client = new MyHttpClient();
		client.context = context;
		
		System.out.println("Request Url:::"+apiURL);
		System.out.println("Input Params:::"+nameValuePairs);
		
		String result = client.sendGetRequest(apiURL, nameValuePairs);
		try {

			JSONObject jsonObject = new JSONObject(result);
			if ((Integer.parseInt(jsonObject.getString("statusCode")) == 1)) {
				if ((jsonObject.getJSONArray(resultArray) != null )
						&& (jsonObject.getJSONArray(resultArray).length()>0) ) {
						// Items are nested in the first element of the result array
						JSONArray jsonArray = jsonObject.getJSONArray(resultArray).getJSONArray(0);
						for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject resultObject = jsonArray.getJSONObject(i);
						AutoCompleteItem autoCompleteItem  = new AutoCompleteItem();
						
						// params holds the id key and optionally a separate name key
						if ( params.length == 2)
						{
							autoCompleteItem.setItemID(resultObject.getString(params[0]));
							autoCompleteItem.setItemName(resultObject.getString(params[1]));
						} else {
							autoCompleteItem.setItemID(resultObject.getString(params[0]));
							autoCompleteItem.setItemName(resultObject.getString(params[0]));
						}
						
							results.add(autoCompleteItem);
					}
					return results;

				} 

			} else {
				// Any status other than 1 ends here with an empty list.
				Utils.showToast(this.context, jsonObject.getString("statusMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;	
	}
}
