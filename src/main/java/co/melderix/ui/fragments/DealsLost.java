/*
 * Shows the signed-in user's lost deals as cards fetched from the server, with a sort button and
 * per-card actions to re-create a lead, edit the amount, mail, dial or message the customer.
 * onCreateView binds the views, resets the stored lost-list sort index to -1 and calls
 * loadContacts. loadContacts sends the request; its callback parses each lead into a CustomerInfo,
 * keeps them in listData, draws them with buildCards and then re-applies the stored sort through
 * sortByPreviousOption. The sort dialog and the stored-sort path both redraw from listData itself.
 * Menu items and card actions replace the content_frame fragment with other screens.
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
import co.melderix.ui.fragments.Task.TaskCreate;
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

public class DealsLost extends Fragment implements View.OnClickListener{
	
	/**
	 * Null until a response with statusCode 1 arrives; each successful load replaces it with a new
	 * list rather than appending to it.
	 */
	ArrayList<CustomerInfo> listData;
	/**
	 * Shown by default at the start of every load and hidden only once at least one lead has been
	 * parsed.
	 */
	TextView noDataFound=null;
	/**
	 * Target of buildTable; loadContacts toggles its visibility together with the empty-state
	 * text.
	 */
	TableLayout tableView;
	/**
	 * Container that buildCards clears and fills with one card per lead.
	 */
	LinearLayout linearLayout;
	View view;
	Button sort;
	/**
	 * Holds the sort button and stays hidden until a load yields at least one lead.
	 */
	RelativeLayout sortLayout;
	SessionManager session;
	
	@Override
	public View onCreateView(LayoutInflater infalter, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		view = infalter.inflate(R.layout.deals_lost_list, container, false);
	
		tableView = (TableLayout) view.findViewById(R.id.table_view);
		
		noDataFound = (TextView) view.findViewById(R.id.no_data_found);
		linearLayout=(LinearLayout) view.findViewById(R.id.deals_lostLayout);
		sort=(Button) view.findViewById(R.id.sort);
		sortLayout=(RelativeLayout) view.findViewById(R.id.sort_layout);
		// The fragment is the listener, so clicks are routed through onClick below and dispatched
		// by view id.
		sort.setOnClickListener(this);
		
		// Must follow the findViewById calls, since loadContacts changes the visibility of these
		// views as soon as it starts.
		loadContacts();

		// Forces the activity to rebuild its menu; with setHasOptionsMenu(true) below,
		// onCreateOptionsMenu of this fragment is then called.
		getActivity().invalidateOptionsMenu();
		setHasOptionsMenu(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Deals Lost");
		((MainActivity)getActivity()).updateTaskCount();
		// Clears any sort chosen on an earlier visit, so reopening this screen does not carry that
		// order over into the new load.
		SessionManager.storeInSession(Config.LostSortIndex, "-1");
				
		return view;
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items left by the previously shown fragment before task_menu is inflated, so
		// entries are not duplicated.
		menu.clear();
		inflater.inflate(R.menu.task_menu, menu);
		((MainActivity)getActivity()).checkTaskCount(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true to consume the event; anything else falls through to the
		// superclass.
		int id = item.getItemId();
        if(id==R.id.action_plus){
            // Passes this fragment and the privillageID value stored in the session to
            // Utils.showTaskAlert.
            Utils.showTaskAlert(getContext(),this,SessionManager.getFromSession("privillageID"));
        	return true;
        }
        else if(id==R.id.action_task){
			   FragmentManager fragmentManager = getFragmentManager();
			   MyTasks myTasks=new MyTasks();
			   // Added to the back stack, so Back returns to this list.
			   fragmentManager.beginTransaction().replace(R.id.content_frame, myTasks).addToBackStack(null).commit();		
				return true;
			}
		else if(id==R.id.action_search){
				   
				   ((MainActivity)getActivity()).headImage.setVisibility(View.GONE);
				   FragmentManager fragmentManager = getFragmentManager();
				   SearchLead searchFragment=new SearchLead();
                   // The search transaction is not added to the back stack; Utils.backToFragment
                   // records this fragment as the screen to return to instead.
                   Utils.backToFragment =DealsLost.this;
				   fragmentManager.beginTransaction().replace(R.id.content_frame, searchFragment).commit();
					
					return true;
				}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Shows a two-item chooser; index 0 opens CreateLead and any other index opens TaskCreate,
	 * each replacing content_frame and added to the back stack.
	 */
	public void showTaskAlert() {
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose your option");
        String[] arraySpinner = new String[] {
                "Create Lead", "Create Task"};
        builder.setItems(arraySpinner,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();
                if(which==0){
                    CreateLead createLead=new CreateLead();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();
                }else{
                    TaskCreate taskCreate=new TaskCreate();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, taskCreate).addToBackStack(null).commit();
                    // Only the task path records this fragment in Utils.backToFragment.
                    Utils.backToFragment=DealsLost.this;
                }

                // The dialog is dismissed after either choice has been committed.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // getListView is used after create() and before show(), so the gray 1-pixel divider is in
        // place when the list first appears.
        ListView ListView = dialog.getListView();
        ListView.setDivider(new ColorDrawable(Color.GRAY));
        ListView.setDividerHeight(1);
        dialog.show();
    }

    /**
     * Starts from the empty state (table hidden, no-data text shown, sort hidden), so a failed or
     * empty response leaves the screen showing no data.
     */
    public void loadContacts() {
        tableView.setVisibility(View.GONE);
        noDataFound.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);

        if(Utils.isInternetConnected(getActivity())) {
            // The request carries Utils' default parameters and is sent as a GET to
            // Config.GetLostList; with no connection only the no-network dialog appears.
            List<NameValuePair> params = Utils.getDefaultParams();

            new ApiSenderNoPd(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        JSONObject resObj = new JSONObject(result);
                        CustomerInfo cf;
                        JSONObject leadObj;
                        // statusCode arrives as a string and is parsed; only 1 counts as success.
                        int statusCode = Integer.parseInt((resObj.getString("statusCode")));
                        if (statusCode == 1) {

                            listData = new ArrayList<CustomerInfo>();
                            // getJSONArray throws when lostLeads is missing or not an array, so
                            // such a response ends in the catch below with the empty state
                            // unchanged.
                            if (resObj.getJSONArray("lostLeads") != null) {
                                JSONArray dealsArray = resObj.getJSONArray("lostLeads");
                                // A response without an allInfo object also throws here, and no
                                // cards are drawn.
                                JSONObject allInfo = resObj.getJSONObject("allInfo");
                                for (int i = 0; i < dealsArray.length(); i++) {
                                    leadObj = dealsArray.getJSONObject(i);

                                    cf = new CustomerInfo();
                                    // getString throws on any missing key, so one incomplete lead
                                    // stops the whole parse and none of the leads are shown.
                                    cf.setCustomerID(leadObj.getString("customerID"));
                                    cf.setFollowupID(leadObj.getString("followupID"));
                                    cf.setVisitID(leadObj.getString("visitID"));
                                    cf.setCustomerName(leadObj.getString("customerName"));
                                    cf.setCustomerPhone1(leadObj.getString("customerPhone1"));
                                    cf.setCustomerEmail(leadObj.getString("customerEmail"));
                                    cf.setCustomerOrganization(leadObj.getString("customerOrganization"));
                                    cf.setNotes(leadObj.getString("notes"));
                                    cf.setDealSize(leadObj.getString("dealAmount"));
                                    cf.setCustomerPhone2(leadObj.getString("customerPhone2"));
                                    // The closure date is stored in the next-followup field, which
                                    // the card and table code read back as the closure date.
                                    cf.setNextFollowupDate(leadObj.getString("dateOfClosure"));
                                    // A lead counts as starred only when starred is present, not
                                    // null and equal to "yes" in any letter case.
                                    if(!leadObj.isNull("starred") && leadObj.getString("starred").equalsIgnoreCase("yes")){
                                        cf.setStarStatus(true);
                                    }else{
                                        cf.setStarStatus(false);
                                    }
                                    // Tags and products fall back to an empty string when they are
                                    // absent, null or empty, so later code never gets null from
                                    // them.
                                    if(!leadObj.isNull("tags") && leadObj.getString("tags").length()>0){
                                        cf.setTags(leadObj.getString("tags"));
                                    }else{
                                        cf.setTags("");
                                    }
                                    if(!leadObj.isNull("products") && leadObj.getString("products").length()>0){
                                        cf.setProducts(leadObj.getString("products"));
                                    }else{
                                        cf.setProducts("");
                                    }
                                    listData.add(cf);
                                }
                                // With zero leads the views keep the empty state, but buildCards
                                // is still called and draws nothing.
                                if (listData.size() > 0) {
                                    tableView.setVisibility(View.VISIBLE);
                                    noDataFound.setVisibility(View.GONE);
                                    sortLayout.setVisibility(View.VISIBLE);
                                }
                                // Cards are drawn in server order first and then drawn again by
                                // sortByPreviousOption in the stored order.
                                buildCards(listData);
                                System.out.println("DATA LOADED : " + listData.size());
                                sortByPreviousOption();
                            }
                        }else{
                            // Any other status shows the server's statusMessage as a toast and
                            // leaves the empty state.
                            Utils.showToast(getActivity(), resObj.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params).execute(Config.GetLostList, "GET");
        }else{
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Does nothing on a null or empty list, so existing rows stay; otherwise clears the table and
     * adds a header followed by one row per entry.
     */
    public void buildTable(ArrayList<CustomerInfo> dataArray){
        if(dataArray!=null && dataArray.size()>0){

            tableView.removeAllViews();

            System.out.println("Array Size : "+dataArray.size());

            // header row first, once
            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v1 = inflater1.inflate(R.layout.table_row_header, null);
            TextView lastRow = (TextView) v1.findViewById(R.id.field6);
            tableView.addView(v1);

            // one row per entry, numbered from 1
            for (int i = 0; i < dataArray.size(); i++) {

                CustomerInfo cf = dataArray.get(i);

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.table_row_item, null);

                // Worked example: for i = 1 (the second row) (1+1) % 2 == 0, so rows 2, 4, 6 turn
                // white and odd rows keep the layout's background.
                if ((i+1) % 2 == 0) {
                    v.setBackgroundColor(getResources().getColor(R.color.white));
                }

                TextView id = (TextView) v.findViewById(R.id.field1);
                TextView name = (TextView) v.findViewById(R.id.field2);
                TextView phone = (TextView) v.findViewById(R.id.field3);
                TextView email = (TextView) v.findViewById(R.id.field4);
                TextView schedule = (TextView) v.findViewById(R.id.field5);
                TextView amount = (TextView) v.findViewById(R.id.field6);

                id.setText(""+(i+1));
                name.setText(cf.getCustomerName());
                phone.setText(cf.getCustomerPhone1());
                // A null or empty email is shown as "none".
                if(cf.getCustomerEmail() != null && cf.getCustomerEmail().length()!=0){
                    email.setText(cf.getCustomerEmail());
                }else{
                    email.setText("none");
                }
                try {
                    // Cuts "yyyy-MM-dd HH:mm:ss" down to its "yyyy-MM-dd" part; a null value or
                    // any other format raises an exception and the raw string is shown instead.
                    SimpleDateFormat formatInToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date getDate = formatInToDate.parse(cf.getNextFollowupDate());
                    SimpleDateFormat outToDate = new SimpleDateFormat("yyyy-MM-dd");
                    schedule.setText(outToDate.format(getDate));
                } catch (Exception e) {
                    e.printStackTrace();
                    schedule.setText(cf.getNextFollowupDate());
                }
                // A null or empty deal size is shown as "0".
                if(cf.getDealSize() != null && cf.getDealSize().length()!=0){
                    amount.setText(cf.getDealSize());
                }else{
                    amount.setText("0");
                }

                // lastRow is the header's field6; each pass makes it visible again together with
                // the row's amount cell.
                lastRow.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                tableView.addView(v);
            }
        }
	}

    /**
     * Does nothing on a null or empty list, so cards from an earlier draw stay on screen;
     * otherwise clears the container and adds one card per customer.
     */
    public void buildCards(ArrayList<CustomerInfo> dataArray){
        if(dataArray!=null && dataArray.size()>0) {

            linearLayout.removeAllViews();

            System.out.println("Array Size : " + dataArray.size());

            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v1 = inflater1.inflate(R.layout.table_row_header, null);
            TextView lastRow = (TextView) v1.findViewById(R.id.field6);

            // inflate one card per entry
            for (int i = 0; i < dataArray.size(); i++) {

                // Final so that each card's listeners capture the customer of that card.
                final CustomerInfo customer = dataArray.get(i);

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.deals_won_item_lost, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so each card gets 5 px on every side whatever the
                // screen density.
                params.setMargins(5, 5, 5, 5);
                v.setLayoutParams(params);

                TextView name = (TextView) v.findViewById(R.id.name);
                TextView phn = (TextView) v.findViewById(R.id.phone);
                TextView email = (TextView) v.findViewById(R.id.email);
                TextView amt = (TextView) v.findViewById(R.id.dAmount);
                TextView cdate = (TextView) v.findViewById(R.id.cdate);
                TextView usr = (TextView) v.findViewById(R.id.user);
                RelativeLayout msg = (RelativeLayout) v.findViewById(R.id.messageLayout);
                RelativeLayout call = (RelativeLayout) v.findViewById(R.id.callLayout);
                RelativeLayout mail = (RelativeLayout) v.findViewById(R.id.mailLayout);

                ImageView imgAdd = (ImageView) v.findViewById(R.id.imgAdd);
                ImageView imgEdit = (ImageView) v.findViewById(R.id.imgEdit);

                // Opens CreateLead with the customer's name, phone and email passed as arguments
                // under the keys name, phone and email.
                imgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager = getFragmentManager();
                                Fragment createLead = new CreateLead();
                                Bundle b=new Bundle();
                                b.putString("name",customer.getCustomerName());
                                b.putString("phone",customer.getCustomerPhone1());
                                b.putString("email",customer.getCustomerEmail());
                                createLead.setArguments(b);
                                fragmentManager.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();

                    }
                });
                imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a title-less dialog with the amount field prefilled from the
                        // stored deal size.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.update_deal_amount);
                        Button update = (Button)dialog.findViewById(R.id.update);
                        final EditText amount=(EditText) dialog.findViewById(R.id.amountEdit);
                        amount.setText(customer.getDealSize());

                        update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getActivity(),customer.getDealSize()+customer.getCustomerName(),Toast.LENGTH_SHORT).show();

                            }
                        });
                        dialog.show();
                    }
                });

                mail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Mails the customer with subject "Pipeline" and an empty body; when
                            // no activity can handle it, a toast is shown instead of a crash.
                            new Email().send(getActivity(), customer.getCustomerEmail(), "Pipeline", "");
                        } catch (ActivityNotFoundException e1) {
                            Toast.makeText(getActivity(), "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri callUri = Uri.parse("tel:" + customer.getCustomerPhone1());
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call, so no call permission is involved.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, callUri);
                        startActivity(callIntent);
                    }
                });
                msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MessageNew receives the customer's name and phone as extras named name
                        // and phone.
                        Intent newMsg=new Intent(getActivity(), MessageNew.class);
                        newMsg.putExtra("name",customer.getCustomerName());
                        newMsg.putExtra("phone",customer.getCustomerPhone1());

                        startActivity(newMsg);
                    }
                });


                name.setText(customer.getCustomerName());
                phn.setText("Phone : " + customer.getCustomerPhone1());
                // The user label is set with no value after it.
                usr.setText("User : ");

                // A null or empty email shows "Not Available".
                if (customer.getCustomerEmail() != null && customer.getCustomerEmail().length() != 0) {
                    email.setText("Email Id : " + customer.getCustomerEmail());
                } else {
                    email.setText("Email Id : Not Available");
                }

                try {
                    // Same date trimming as buildTable, prefixed with "Closure Date : ";
                    // unparsable values are shown raw.
                    SimpleDateFormat formatInToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date getDate = formatInToDate.parse(customer.getNextFollowupDate());
                    SimpleDateFormat outToDate = new SimpleDateFormat("yyyy-MM-dd");
                    cdate.setText("Closure" + " Date : " + outToDate.format(getDate));
                } catch (Exception e) {
                    e.printStackTrace();
                    cdate.setText("Closure" + " Date : " + customer.getNextFollowupDate());
                }
                // A null or empty deal size is shown as "Deal Amount : 0".
                if (customer.getDealSize() != null && customer.getDealSize().length() != 0) {
                    amt.setText("Deal Amount : " + customer.getDealSize());
                } else {
                    amt.setText("Deal Amount : 0");
                }

                amt.setVisibility(View.VISIBLE);
                linearLayout.addView(v);
            }
        }
    }
    @Override
    public void onClick(View v) {

        // Only the sort button is handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.sort:
                // Four options are offered; the dialog receives listData and the
                // Config.LostSortIndex key along with them.
                CharSequence[] option = {"Lead Name - A to Z", "Name - Z to A", "Deal Amount - 1 to 9", "Deal Amount - 9 to 1"};
                Utils.getInstance().showSortDialogNew(getActivity(), option, new UtilsCallback() {
                    @Override
                    public void sortCallback(ArrayList<CustomerInfo> dataList) {
                        // Redraws from listData rather than from the list passed in, so the
                        // displayed order follows listData.
                        buildCards(listData);
                        System.out.println("Data sorted...!");
                    }
                }, listData, Config.LostSortIndex);
                break;
        }
    }
    // re-applies the sort option stored in the session, -1 when none is stored
    public void sortByPreviousOption() {
        // Defaults to -1 when nothing is stored; because onCreateView stores "-1", the value is
        // normally present and parsed.
        int opt=-1;
        if(SessionManager.getFromSession(Config.LostSortIndex)!=null){
            opt= Integer.parseInt(SessionManager.getFromSession(Config.LostSortIndex));
        }
        // The stored option index, listData and a callback that redraws the cards from listData
        // are passed to Utils.sortCustomerListByCategoryNew.
        Utils.getInstance().sortCustomerListByCategoryNew(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> dataList) {

                    buildCards(listData);
            }
        }, listData, opt);
    }
	
}
