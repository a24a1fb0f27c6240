/*
 * Shows a list of won deals as cards and offers sorting, task and lead actions for them.
 * onCreateView binds the views and calls loadContacts, which sends a GET request through
 * ApiSenderNoPd. The response callback parses each entry of "wonLeads" into a CustomerInfo held in
 * listData, then calls buildCards and sortByPreviousOption. The sort button and
 * sortByPreviousOption hand listData and the session key Config.WonSortIndex to Utils, and their
 * callbacks redraw the cards from listData. Each card carries its own listeners for adding a lead,
 * editing, mailing, dialing and messaging, each using the CustomerInfo captured for that card.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSenderNoPd;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MessageNew;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreateNew;
import co.melderix.utils.Config;
import co.melderix.utils.Email;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsWon extends Fragment implements View.OnClickListener {
	/**
	 * These views are bound once in onCreateView and used later by the network and sort callbacks,
	 * so those callbacks expect onCreateView to have run first. listData stays null until the
	 * first successful response and is replaced by a new list on each one.
	 */
	View view; Button sort; SessionManager session; LinearLayout linearLayout; TextView noDataFound = null;
	TableLayout tableView; ArrayList<CustomerInfo> listData; RelativeLayout sortLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{		
		view = inflater.inflate(R.layout.deals_won_list, container, false);
		
		noDataFound = (TextView) view.findViewById(R.id.no_data_found);
		tableView = (TableLayout) view.findViewById(R.id.table_view);
		linearLayout = (LinearLayout) view.findViewById(R.id.deals_wonLayout);
		sort = (Button) view.findViewById(R.id.sort);	
		sortLayout = (RelativeLayout) view.findViewById(R.id.sort_layout);
		sort.setOnClickListener(this);		
		loadContacts();
		// Together with setHasOptionsMenu, this makes the activity rebuild its menu so that
		// onCreateOptionsMenu below runs for this fragment.
		getActivity().invalidateOptionsMenu();
		this.setHasOptionsMenu(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Deals Won");
		((MainActivity)getActivity()).updateTaskCount();
		// Sets the saved sort choice for this list back to "-1". sortByPreviousOption parses this
		// value and passes it to Utils as the sort type.
		SessionManager.storeInSession(Config.WonSortIndex,"-1");
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so that only the items from task_menu remain, not items added
		// earlier by the activity or another fragment.
		menu.clear();
		inflater.inflate(R.menu.task_menu, menu);
		((MainActivity)getActivity()).checkTaskCount(menu); 
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_plus) {
			
			// Hands the choice dialog to Utils, passing this fragment and the privilege ID stored
			// in the session.
			Utils.showTaskAlert(getContext(),DealsWon.this ,SessionManager.getFromSession("privillageID"));
			return true;
		}
		else if (id == R.id.action_task) {
			
			// Added to the back stack, so Back returns from the task list to this fragment.
			FragmentManager fm = getFragmentManager();
			Fragment tasklist=new MyTasks();
			fm.beginTransaction().replace(R.id.content_frame,tasklist).addToBackStack(null).commit();
			return true;
		}
		else if (id == R.id.action_search) {
			((MainActivity)getActivity()).headImage.setVisibility(View.GONE);
			Fragment fragment=new SearchLead();
			// Stores this fragment in Utils.backToFragment before replacing it. Unlike the task
			// transaction, this one is not added to the back stack.
			Utils.backToFragment = this;
			getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows a two-item dialog with gray one-pixel dividers. Index 0 opens CreateLead in
	 * content_frame with a back stack entry, and any other index starts the TaskCreateNew
	 * activity.
	 */
	public void showTaskAlert() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 builder.setTitle("Choose your option");
		 String[] options = new String[]{"Create Lead","Create Task"};
		 builder.setItems(options, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(final DialogInterface dialog, int which) {
			    	FragmentManager fm = getFragmentManager();
			        if(which == 0) {
			        	Fragment fragment = new CreateLead();
				        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();			        	
			        } else {
			        	// The activity is started through the static SessionManager.context, not
			        	// through getActivity().
			        	Intent i = new Intent(SessionManager.context, TaskCreateNew.class);
			        	SessionManager.context.startActivity(i);
			        	// Sets the return target to this fragment once the task screen has been
			        	// started.
			        	Utils.backToFragment = DealsWon.this;
			        }
			        dialog.dismiss();
			    }
			});

		 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}
				
			});	
				// The dialog must be created before getListView returns the list, so the divider
				// styling comes after create() and before show().
				AlertDialog alert = builder.create();
				ListView lv = alert.getListView();
			lv.setDivider(new ColorDrawable(Color.GRAY));
				lv.setDividerHeight(1);
				 
				alert.show();
	}
	
	/**
	 * Begins in the empty state: the table and the sort bar are hidden and the "no data" text is
	 * shown. With no connection no request is made, so the screen stays in this state.
	 */
	public void loadContacts(){
		tableView.setVisibility(View.GONE);
		noDataFound.setVisibility(View.VISIBLE);
		sortLayout.setVisibility(View.GONE);
		if(Utils.isInternetConnected(getActivity())){
			
			List<NameValuePair> urlParameters = Utils.getDefaultParams();				
			ApiCallback apiCallback = new ApiCallback() {				
				@Override
				public void responseCallback(Context context, Activity activity, String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);						
						// statusCode arrives as a string and is parsed to an int. Only 1 counts as
						// success. Any other value shows the server's statusMessage as a toast and
						// leaves the screen unchanged.
						if(Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
							listData = new ArrayList<>();
							if(jsonObject.getJSONArray("wonLeads") != null) {
								JSONArray array = jsonObject.getJSONArray("wonLeads");
								jsonObject.getJSONObject("allInfo");
								for (int i = 0; i < array.length(); i++) {
									JSONObject thisLead = array.getJSONObject(i);
									// Fill the data 
									CustomerInfo info = new CustomerInfo();
									// The server's dealAmount becomes the deal size, and
									// dateOfClosure is kept in the next-followup-date field. The
									// card and table code later read the closure date from that
									// field.
									info.setCustomerID(thisLead.getString("customerID"));
									info.setFollowupID(thisLead.getString("followupID"));
									info.setVisitID(thisLead.getString("visitID"));
									info.setCustomerName(thisLead.getString("customerName"));
									info.setCustomerPhone1(thisLead.getString("customerPhone1"));
									info.setCustomerEmail(thisLead.getString("customerEmail"));
									info.setCustomerOrganization(thisLead.getString("customerOrganization"));
									info.setNotes(thisLead.getString("notes"));
									info.setDealSize(thisLead.getString("dealAmount"));
									info.setCustomerPhone2(thisLead.getString("customerPhone2"));								
									info.setNextFollowupDate(thisLead.getString("dateOfClosure"));
									// isNull is checked first because getString on a JSON null
									// returns the text "null" rather than failing. Only "yes", in
									// any letter case, marks the lead as starred.
									if(!thisLead.isNull("starred") && thisLead.getString("starred").equalsIgnoreCase("yes")) {
										info.setStarStatus(true);
									} else {
										info.setStarStatus(false);
									}
									
									// A missing, null or empty tags or products value is stored as
									// "" so later code never receives null from these fields.
									if(!thisLead.isNull("tags") && thisLead.getString("tags").length() > 0)
										info.setTags(thisLead.getString("tags"));
									else
										info.setTags("");
									
									if(!thisLead.isNull("products") && thisLead.getString("products").length() > 0)
										info.setProducts(thisLead.getString("products"));
									else
										info.setProducts("");
									
									
									listData.add(info);
								}
								
								// Update the data on cards
								if(listData.size() > 0) {
									tableView.setVisibility(View.VISIBLE);
									noDataFound.setVisibility(View.GONE);
									sortLayout.setVisibility(View.VISIBLE);
								}
								// The cards are first drawn in server order, then
								// sortByPreviousOption applies the saved sort index through Utils.
								buildCards(listData);
								sortByPreviousOption();	
							}
						}
						else
						{
							// The error path shows the message but leaves the view state as
							// loadContacts set it.
							Utils.showToast(getActivity(),jsonObject.getString("statusMessage"));	
						}
						
					} catch (JSONException e) {
						// A missing required key in any lead throws here and stops the whole
						// parse. The cards already shown stay unchanged.
						e.printStackTrace();
					}
					
				}
			};
			new ApiSenderNoPd(getActivity(),apiCallback,urlParameters).execute(Config.GetWonList,"GET");
		}
		
	}
	
	/**
	 * Builds one card per JSON object and appends it to linearLayout without clearing it first.
	 * optString gives "" for missing keys, so a missing field shows only its label.
	 */
	public void loadData(JSONArray dealswon){		
		try {
			if(dealswon.length() > 0){
				
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for (int i = 0; i < dealswon.length(); i++) {
					View v = inflater.inflate(R.layout.deals_won_item_won, null);
		            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
		                    LinearLayout.LayoutParams.MATCH_PARENT, 
		                    LinearLayout.LayoutParams.WRAP_CONTENT
		            );
		            // The margins are raw pixel values, not density-scaled values.
		            lp.setMargins(10,5,10,5);
		            v.setLayoutParams(lp);
					JSONObject deals = dealswon.getJSONObject(i); 
					 
					TextView name = (TextView) v.findViewById(R.id.name);
					TextView phone = (TextView) v.findViewById(R.id.phone);
					TextView email = (TextView) v.findViewById(R.id.email);
					TextView deal_amount = (TextView) v.findViewById(R.id.dAmount);
					TextView close_date = (TextView) v.findViewById(R.id.cdate);
					TextView user = (TextView) v.findViewById(R.id.user);
					name.setText(deals.optString("customerName"));
					phone.setText("Contact No : "+deals.optString("customerPhone1"));
					email.setText("Email Id : "+deals.optString("customerEmail"));
					deal_amount.setText("Deal Amount : "+deals.optString("dealAmount"));
					close_date.setText("Closure Date : "+deals.optString("dateOfClosure"));
					user.setText("User : ");
					
					// add the card to the list
					linearLayout.addView(v);
				}
			}
			
		}  catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		
	}
	
	// This will build the table
	public void buildTable(ArrayList<CustomerInfo> buildData) {
		// Redraws the table from scratch: one header row and then one row per customer. A null or
		// empty list returns early and leaves the current rows in place.
		if(buildData != null && buildData.size() > 0) {
			tableView.removeAllViews();
			System.out.println("Array Size : " + buildData.size());
			
			// Build the content
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.table_row_header, null);
			
			// fieldLabel6 is the header's column-six label. It is made visible inside the loop
			// below, so it only appears when at least one row is added.
			TextView fieldLabel6 = (TextView) v.findViewById(R.id.field6);
			
			tableView.addView(v);
			
			for (int i = 0; i < buildData.size(); i++) {
				
				CustomerInfo info = buildData.get(i);
				
				// get the layout 
				LayoutInflater inflater0 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View row = inflater0.inflate(R.layout.table_row_item, null);
				
				// Rows with an even position number get a white background, and the others keep
				// the layout's own background. For example, the second row (i = 1, i+1 = 2) is
				// white and the third is not.
				if((i+1) % 2 == 0) {
					row.setBackgroundColor(getResources().getColor(R.color.white));
				}
				
				// Get the views
				TextView field1 = (TextView) row.findViewById(R.id.field1);
				TextView field2 = (TextView) row.findViewById(R.id.field2);
				TextView field3 = (TextView) row.findViewById(R.id.field3);
				TextView field4 = (TextView) row.findViewById(R.id.field4);
				TextView field5 = (TextView) row.findViewById(R.id.field5);
				TextView field6 = (TextView) row.findViewById(R.id.field6);
				
				// Set values
				field1.setText((i+1)+"");
				field2.setText(info.getCustomerName());
				field3.setText(info.getCustomerPhone1());
				if(info.getCustomerEmail() == null ||  info.getCustomerEmail().length() == 0)
					field4.setText("none");
				else
					field4.setText(info.getCustomerEmail());
				
				// The stored closure value is parsed as date plus time and shown as the date part
				// only. If parsing fails, including when the value is null, the raw string is
				// shown instead.
				String dbFormat = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat formatDb = new SimpleDateFormat(dbFormat);
				Date date;
				try {
					date = formatDb.parse(info.getNextFollowupDate());
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					field5.setText(dateFormat.format(date));
				} catch (Exception e) {
					e.printStackTrace();
					field5.setText(info.getNextFollowupDate());
				}
				
				// An absent or empty deal size is shown as "0" instead of a blank cell.
				if(info.getDealSize() == null || info.getDealSize().length() == 0)
					field6.setText("0");
				else
					field6.setText(info.getDealSize());
				
				fieldLabel6.setVisibility(View.VISIBLE);
				field6.setVisibility(View.VISIBLE);
				
				// set the layout to the table
				tableView.addView(row);
			}
		}
	}
	
	// This will use to build the cards
	public void buildCards(ArrayList<CustomerInfo> listData) {
		// Clears and redraws all cards from the given list, so every call after a sort shows the
		// current order. A null or empty list returns early and keeps the old cards.
		if(listData != null && listData.size() > 0) {
			linearLayout.removeAllViews();
			System.out.println("Array Size : " + listData.size());
			
			// Build the content
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The header is inflated here but never added to the layout.
			View v = inflater.inflate(R.layout.table_row_header, null);
			
			TextView fieldLabel6 = (TextView) v.findViewById(R.id.field6);
					
			for (int i = 0; i < listData.size(); i++) {
				
				// info is final because each card's click listeners capture it. Each card
				// therefore acts on its own customer, not on the loop's last entry.
				final CustomerInfo info = listData.get(i);
				
				// get the layout 
				LayoutInflater inflater0 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View cardView = inflater0.inflate(R.layout.deals_won_item_won, null);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT
						);
				lp.setMargins(5,5,5,5);
				cardView.setLayoutParams(lp);
				
				// Get the views
				TextView name = (TextView) cardView.findViewById(R.id.name);
				TextView phone = (TextView) cardView.findViewById(R.id.phone);
				TextView email = (TextView) cardView.findViewById(R.id.email);
				TextView deal_amount = (TextView) cardView.findViewById(R.id.dAmount);
				TextView close_date = (TextView) cardView.findViewById(R.id.cdate);
				TextView user = (TextView) cardView.findViewById(R.id.user);
				RelativeLayout messageLayout = (RelativeLayout) cardView.findViewById(R.id.messageLayout);
				RelativeLayout callLayout = (RelativeLayout) cardView.findViewById(R.id.callLayout);
				RelativeLayout mailLayout = (RelativeLayout) cardView.findViewById(R.id.mailLayout);
				ImageView imgAdd = (ImageView) cardView.findViewById(R.id.imgAdd);
				ImageView imgEdit = (ImageView) cardView.findViewById(R.id.imgEdit);
				
				// Opens CreateLead prefilled with this customer's name, phone and email as
				// arguments, with a back stack entry so Back returns to the cards.
				imgAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentManager fm = getFragmentManager();
						Fragment fragment = new CreateLead();
						Bundle bundle = new Bundle();
						bundle.putString("name", info.getCustomerName());
						bundle.putString("phone", info.getCustomerPhone1());
						bundle.putString("email", info.getCustomerEmail());
						fragment.setArguments(bundle);
				        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();					 
					}
				});
				
				imgEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A title-less dialog whose amount box starts with the card's current deal
						// size.
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.update_deal_amount);
						
						// getting the button
						Button update = (Button) dialog.findViewById(R.id.update);			
						EditText amountEdit = (EditText) dialog.findViewById(R.id.amountEdit);
						amountEdit.setText(info.getDealSize());
						
						update.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								Toast.makeText(getActivity(), info.getDealSize() + info.getCustomerName(),
										Toast.LENGTH_SHORT).show();
							}
						});	
						dialog.show();
					}
				});
				
				// Email.send may need an activity to handle the mail intent. When none exists,
				// ActivityNotFoundException is caught and a toast is shown instead of crashing.
				mailLayout.setOnClickListener(v1 -> {					
					try {
						Email email1 = new Email();
						email1.send(getActivity(),info.getCustomerEmail(),"Pipeline","");
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
					}
               
				});
				
				callLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in. It places
						// no call, so it needs no call permission.
						Uri number = Uri.parse("tel:" + info.getCustomerPhone1());
						Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
						startActivity(callIntent);
					}
				});
				
				messageLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The customer's name and phone are passed as extras to the MessageNew
						// screen.
						Intent messageNew=new Intent(getActivity(), MessageNew.class);
						messageNew.putExtra("name",info.getCustomerName());
						messageNew.putExtra("phone",info.getCustomerPhone1());
						startActivity(messageNew);
					}
				});
				
				
				
				name.setText(info.getCustomerName());
				phone.setText("Phone : "+info.getCustomerPhone1());				
				user.setText("User : ");
				
				if(info.getCustomerEmail() == null || info.getCustomerEmail().length() == 0)
					email.setText("Email Id : Not Available");
				else
					email.setText("Email Id : "+info.getCustomerEmail());
				
				// This is the same parsing and fallback as in buildTable, with the "Closure Date :
				// " prefix added in both cases.
				String dbFormat = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat formatDb = new SimpleDateFormat(dbFormat);
				Date date;
				try {
					date = formatDb.parse(info.getNextFollowupDate());
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					close_date.setText("Closure Date : "+dateFormat.format(date));
				} catch (Exception e) {
					e.printStackTrace();
					close_date.setText("Closure Date : "+info.getNextFollowupDate());
				}
				
				// An empty or absent deal size is shown as "Deal Amount : 0".
				if(info.getDealSize() == null || info.getDealSize().length() == 0)
					deal_amount.setText("Deal Amount : 0");
				else
					deal_amount.setText("Deal Amount : "+info.getDealSize());
				
				deal_amount.setVisibility(View.VISIBLE);
				
				// add the card to the list
				linearLayout.addView(cardView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.sort) {			
			// This is for sort call back for deals won
			CharSequence[] menuitemsDeals = new String[]{"Lead Name - A to Z", "Name - Z to A", "Deal Amount - 1 to 9", "Deal Amount - 9 to 1"};
			Utils.getInstance().showSortDialogNew(getActivity(), menuitemsDeals, new UtilsCallback() {					
				@Override
				public void sortCallback(ArrayList<CustomerInfo> sortData) {
					// The callback ignores its sortData argument and redraws from the field
					// listData.
					buildCards(listData);
					System.out.println("Data sorted...!");
				}
			}, listData, Config.WonSortIndex);
		}
	}
	
	/**
	 * Reads the saved sort index from the session and asks Utils to sort listData by it. It uses
	 * -1 when nothing is stored, and "-1" is what onCreateView writes. The callback then redraws
	 * the cards from listData.
	 */
	public void sortByPreviousOption() {
		int sortLastTpe = -1;
		if(SessionManager.getFromSession(Config.WonSortIndex) != null) {
			sortLastTpe = Integer.parseInt(SessionManager.getFromSession(Config.WonSortIndex));
		}
		Utils.getInstance().sortCustomerListByCategoryNew(getActivity(), new UtilsCallback() {					
			@Override
			public void sortCallback(ArrayList<CustomerInfo> sortData) {
				buildCards(listData);
			}
		}, listData, sortLastTpe);
	}

}
