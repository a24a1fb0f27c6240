/*
 * Binds a paged list of lead records to lead cards in a RecyclerView, and a null entry in the list
 * is drawn as a loading spinner at its position. A scroll listener asks the ILoadMore callback for
 * the next page once the last visible row comes within three rows of the end. The isLoading flag
 * blocks further requests until the host calls setLoaded. Each bound card shows the lead's fields,
 * swapping the server's literal "null" strings for placeholders, and wires tap handlers for
 * calling, mail, SMS, WhatsApp, reminders and a popup menu. Host work is routed to baseFragment or
 * the hosting activity by checking concrete types, and server actions go through ApiSender or the
 * Retrofit client, reloading the host list through reloadData on success.
 */
package co.melderix.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.interpace.ILoadMore;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddNotesActivityUnqualified;
import co.melderix.ui.activities.AddReminderUnqualified;
import co.melderix.ui.activities.AttachedFilesList;
import co.melderix.ui.activities.CustomerDetailsActivityUnqualified;
import co.melderix.ui.activities.DealStagesActivity;
import co.melderix.ui.activities.DealsOnlyTimelineUnqualified;
import co.melderix.ui.activities.EditLeadUnqualified;
import co.melderix.ui.activities.FollowupsByDate;
import co.melderix.ui.activities.LeadProfileUnqualified;
import co.melderix.ui.activities.LostActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.WonActivity;
import co.melderix.ui.fragments.OverdueFragmentUnqualified;
import co.melderix.ui.fragments.PipeLineFragmentUnqualified;
import co.melderix.ui.fragments.QualifiedLeadsFragment;
import co.melderix.ui.fragments.SearchLeadUnqualified;
import co.melderix.ui.fragments.StarredFragment;
import co.melderix.ui.fragments.TodaysFragmentUnqualified;
import co.melderix.utils.Config;
import co.melderix.utils.Email;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.ValidatePhoneNumber;
import co.melderix.utils.Whatsapp;
import co.melderix.utils.WhatsappMedia;

import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter reads the caller's list and never adds or removes entries itself. The host appends
 * pages, inserts or removes the null loading entry, and calls the notify methods and setLoaded.
 * Row actions are sent back to the host fragment when baseFragment is set. When baseFragment is
 * null, success handlers fall back to DealStagesActivity or FollowupsByDate through the context.
 */
public class MyAdapterUnqualified extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list instance the constructor received, so entries the caller adds or removes show
     * up after the caller's notify calls. A null entry has no CustomerInfo and gets the loading
     * view type, so item-only code must never read a null position.
     */
    private ArrayList<CustomerInfo> listData;
    /**
     * Parallel lists filled by loadCallStatuses: index i of the name list is the label shown in
     * the dialog, and index i of the key list is the code sent to the server. They are rebuilt
     * from scratch on each load, so the two lists keep the same length.
     */
    private ArrayList<String> callStatusNameArray ;
    private ArrayList<String> callStatusKeyArray ;
    /**
     * Parallel lists filled by loadFollowUpPersons: display names for the reassign dialog and the
     * matching person keys sent to the server, kept in the same order so one index selects both.
     */
    private ArrayList<String> personsNameArray ;
    private ArrayList<String> personsKeyArray ;
    /**
     * The two view types returned by getItemViewType. onCreateViewHolder inflates a different
     * layout for each, and onBindViewHolder tells them apart by holder class.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Page request callback and its gate. isLoading turns true when onLoadMore fires and turns
     * false again only through setLoaded, so at most one page request is open at a time.
     */
    ILoadMore loadMore;
    boolean isLoading;

    /**
     * Array form of personsNameArray, rebuilt each time the reassign dialog is built, because
     * AlertDialog.Builder.setItems takes an array.
     */
    private String[] persons ;

    /**
     * Chooses which host reload runs in reloadData after a successful delete, qualify, call status
     * change or reassign. The constructor overwrites the default of 1, and the value must match
     * the concrete type of baseFragment.
     */
    private int tabIndex = 1;
    SessionManager session;
    Context context;
    private Activity activity;


    /**
     * Overwritten with each row as it is bound, so it holds whichever row was bound last rather
     * than the row the user tapped.
     */
    private CustomerInfo customerInfoForTemplate;

    /**
     * Host fragment used for callPhone, chooseTemplate, chooseFileToShare and reloads. When it is
     * null, the success handlers of delete and reassign call the hosting activity instead.
     */
    private Fragment baseFragment;

    /**
     * Rows of look-ahead for paging. With 20 items, a load is requested once the last visible
     * position reaches 17, because 20 <= 17 + 3. The two counters below are refreshed on each
     * scroll event.
     */
    int visibleThreshhold = 3;
    int lastVisibleItem = 0, totalItemCount = 0;

    /**
     * Package-private and not assigned in this class, so it stays at 0 unless set from outside.
     * The detail-opening handlers clear tabSelected on the row at this index and redraw it.
     */
    int selectedTabPosition;


    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer. Every non-null entry is a normal lead card.
        return listData.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Paging is inert until this is set. While loadMore is null, crossing the threshold leaves
     * isLoading false, so the next scroll event checks again.
     */
    public void setLoadMore(ILoadMore loadMore){
        this.loadMore = loadMore;
    }

    /**
     * The context must be an Activity, because the cast throws ClassCastException otherwise. The
     * activity is needed for permission requests, CookieBar and dialog inflation. The
     * RecyclerView's layout manager should already be attached, since setupScrollListener reads it
     * only once.
     */
    public MyAdapterUnqualified(Context cont, ArrayList<CustomerInfo> myListData, int tabIndex, Fragment baseFragment, RecyclerView recyclerView){
        context=cont;
        activity = ((Activity)cont);
        this.baseFragment = baseFragment;
        listData = myListData;
        this.tabIndex = tabIndex;
        setupScrollListener(recyclerView);
    }



    private void setupScrollListener(RecyclerView recyclerView){
        // Read once at registration. If the layout manager is null at this point, the listener
        // below never requests a page, and a manager that is not a LinearLayoutManager makes this
        // cast throw ClassCastException.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (linearLayoutManager != null) {

                    // Example: with 10 items and last visible position 7, 10 <= 7 + 3 holds and a
                    // page is requested. On an empty list findLastVisibleItemPosition returns -1,
                    // and 0 <= 2 still requests a page.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();

                    if (!isLoading && 
                            (totalItemCount <= (lastVisibleItem + visibleThreshhold))) {
                        if (loadMore != null) {
                            Log.d("LOAD_TEST","Total Item Count "+totalItemCount);
                            Log.d("LOAD_TEST","Last Visible Item "+lastVisibleItem);

                            // Because isLoading is set only after onLoadMore returns, a setLoaded
                            // call made synchronously inside onLoadMore is overwritten and the
                            // gate stays closed until the next setLoaded.
                            loadMore.onLoadMore();
                            isLoading = true;
                        }


                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts are inflated without a parent, so the root's layout_ attributes in the XML
        // are not applied and RecyclerView supplies default layout params. The final null branch
        // cannot be reached, because getItemViewType only returns the two known types.
        View view ;
        if(viewType ==VIEW_TYPE_LOADING){
            view = LayoutInflater.from(context).inflate(R.layout.item_loading,null);
            return new LoadingViewHolder(view);
        }else if(viewType == VIEW_TYPE_ITEM){
            view = LayoutInflater.from(context).inflate(R.layout.unqualified_pipeline_list_item,null);
            return new ItemViewHolder(view);
        }else{
            return null;
        }


    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Holders are recycled between leads, so every visibility and text set here has a branch
        // for both cases. Every click listener is re-registered on each bind, capturing this row's
        // CustomerInfo so a tap acts on the lead currently shown. Loading holders only get their
        // spinner set to indeterminate.
        if(holder instanceof ItemViewHolder){

            ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            CustomerInfo myListData = listData.get(position);
            String orgType="";
            JSONObject j = null;
            // orgType comes from the userInfo JSON stored in the session and is read on every
            // bind. If the JSON cannot be parsed or has no orgType key, the JSONException is
            // caught and orgType stays "", which selects the B2C layout further down.
            try {
                j = new JSONObject(SessionManager.getFromSession("userInfo"));
                orgType=j.get("orgType").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String followupPerson = myListData.getFollowupPerson();

            Log.d("--FOLLOWUP PERSON ----",followupPerson);


            String onwer;
            // The server sends missing values as the literal string "null", matched here without
            // regard to case. A follow-up person of "NULL" is shown as "Not Set", and a missing
            // follow-up type becomes " -- ".
            if("null".equalsIgnoreCase(followupPerson)){
                onwer = "Not Set";
            }else{

                onwer = myListData.getFollowupPerson();
            }




            String type;
            String dealStage;

            if("null".equalsIgnoreCase(myListData.getFollowUptype())){
                type = " -- ";
            }else{

                type = myListData.getFollowUptype();
            }

            // Both badges are driven by server flags: the new-lead badge shows only for "NEW" and
            // the overdue badge only for "YES", in any case. Any other value, including null,
            // hides the badge.
            if("NEW".equalsIgnoreCase(myListData.getNewLeadFlag())){
                itemViewHolder.newLeadFlag.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.newLeadFlag.setVisibility(View.GONE);
            }

            if("YES".equalsIgnoreCase(myListData.getOverdueFlag())){
                itemViewHolder.overdueFlag.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.overdueFlag.setVisibility(View.GONE);
            }


            // The same "null" check is repeated for each text field so that a value of "null" is
            // never shown literally. Each falls back to the " -- " placeholder.
            String leadCreated = myListData.getLeadSince();
            if("null".equalsIgnoreCase(leadCreated)){
                leadCreated = " -- ";
            }

            String lastActivity = myListData.getLastActivity();
            if("null".equalsIgnoreCase(lastActivity)){
                lastActivity = " -- ";
            }

            dealStage = myListData.getDealStage();

            if("null".equalsIgnoreCase(dealStage)){
                dealStage =" -- ";
            }

            String callStatus = myListData.getCallStatus();
            if("null".equalsIgnoreCase(callStatus)){
                callStatus =" -- ";
            }


            // Organization also treats an empty string as missing, so both "" and "null" become "
            // -- ". This placeholder can end up in the card title in the B2B branch below.
            String organization = myListData.getCustomerOrganization();

            if("null".equalsIgnoreCase(organization) || "".equalsIgnoreCase(organization)){
                organization =" -- ";
            }

            // The description text is still set on its view further down, even when the container
            // is hidden, so the hidden view keeps the latest value.
            String dealDesription = myListData.getDealDescription();

            if("null".equalsIgnoreCase(dealDesription) || "".equalsIgnoreCase(dealDesription)){
                // Hidden when there is no description and shown otherwise, so a recycled holder
                // is always reset.
                itemViewHolder.ll_dealdesc.setVisibility(View.GONE);
            }else{
                itemViewHolder.ll_dealdesc.setVisibility(View.VISIBLE);
            }



            String probabilityOfClosure = myListData.getProbabilityOfClosure();
            // The closure probability view is hidden for "" or "null" and otherwise shows the raw
            // server string without formatting.
            if("null".equalsIgnoreCase(probabilityOfClosure) || "".equalsIgnoreCase(probabilityOfClosure)){
                itemViewHolder.tv_probability_of_closure.setVisibility(View.GONE);
            }else{
                itemViewHolder.tv_probability_of_closure.setVisibility(View.VISIBLE);
                itemViewHolder.tv_probability_of_closure.setText(myListData.getProbabilityOfClosure());

            }

            itemViewHolder.followupPerson.setText(onwer);
            itemViewHolder.followuptype.setText(type);
            itemViewHolder.dealStage.setText(dealStage);
            itemViewHolder.organization.setText(organization);
            itemViewHolder.dealDescription.setText(dealDesription);

            itemViewHolder.tv_lead_interest.setText(myListData.getLeadInterest());



            itemViewHolder.lastActivity.setText(lastActivity);
            itemViewHolder.leadCreated.setText(leadCreated);
            itemViewHolder.callStatus.setText(callStatus);

            // Any non-empty orgType other than B2C swaps the two lines: the numbered title shows
            // the organization and the secondary line shows the customer name. Numbering is the
            // 1-based position, so position 0 with organization " -- " gives "1.  -- ". An unread
            // orgType of "" uses the B2C branch.
            if(!orgType.equalsIgnoreCase("B2C") && !orgType.equalsIgnoreCase("")){
                itemViewHolder.organization.setText(myListData.getCustomerName());
                itemViewHolder.name.setText((position + 1) + ". " + organization);
            }else{
                itemViewHolder.name.setText((position + 1) + "."+" "+myListData.getCustomerName());
                itemViewHolder.organization.setText(organization);
            }


            if((myListData.getCountryCode1() != "" || "null".equalsIgnoreCase(myListData.getCountryCode1())) && (myListData.getCustomerPhone1() != "") && !"".equalsIgnoreCase(myListData.getCustomerPhone1()) && myListData.getCustomerPhone1() != null){
                itemViewHolder.phone.setText(myListData.getCustomerPhone1());
            }else{
                // Cleared rather than left alone, so a recycled holder does not keep the previous
                // lead's number.
                itemViewHolder.phone.setText("");
            }



            // The phone and email row is hidden only when both the email and phone 1 are empty.
            // getCustomerEmail is dereferenced here, so a null email throws NullPointerException.
            if(myListData.getCustomerEmail().length() == 0 && "".equalsIgnoreCase(myListData.getCustomerPhone1())){
                itemViewHolder.llphnemail.setVisibility(View.GONE);
            }else{
                itemViewHolder.llphnemail.setVisibility(View.VISIBLE);
            }
          // The email block is shown for any non-empty email and hidden otherwise, which also
          // resets it on recycled holders.
          if(myListData.getCustomerEmail().length() > 0){
                itemViewHolder.emailLayout.setVisibility(View.VISIBLE);
              if(myListData.getCustomerPhone1() != ""){
                  itemViewHolder.email.setText(""+myListData.getCustomerEmail());

              }else{
                  itemViewHolder.email.setText(","+myListData.getCustomerEmail());
              }

            }else{
                itemViewHolder.emailLayout.setVisibility(View.GONE);
            }

            // The check and the text shown both use getFollowUpDate().
            if("".equalsIgnoreCase(myListData.getFollowUpDate())){
                itemViewHolder.followupdate.setText("Not Set");
            }else{

                itemViewHolder.followupdate.setText(myListData.getFollowUpDate());
            }

            // A null or empty deal size shows the placeholder. Any other value is shown as the raw
            // string.
            if(myListData.getDealSize() != null && myListData.getDealSize().length() > 0 ){
                itemViewHolder.dealAmount.setText(""+myListData.getDealSize());
            }else{
                itemViewHolder.dealAmount.setText(" -- ");
            }

            // The notes are shown whenever they are present, and Html.fromHtml renders their
            // markup.
            if(myListData.getNotes() != null){
                itemViewHolder.description.setText(Html.fromHtml(myListData.getNotes()));

            }else{
                itemViewHolder.description.setText(" -- ");
            }



            // Tags arrive as one comma-separated string, and a bare "," counts as none.
            // String.split drops trailing empty pieces but keeps leading ones, so "a,b," gives [a,
            // b] while ",a" gives ["", a].
            if(myListData.getTags() != null && myListData.getTags().length() > 0 && !myListData.getTags().equalsIgnoreCase(",")){
                String[] tags = myListData.getTags().split(",");



                itemViewHolder.tags.setTags(tags);
                itemViewHolder.tags.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.tags.setVisibility(View.GONE);
            }

            // Products use the same comma-separated format and the same rules as the tags above.
            if(myListData.getProducts() != null && myListData.getProducts().length() > 0 && !myListData.getProducts().equalsIgnoreCase(",")){
                String[] products = myListData.getProducts().split(",");

                itemViewHolder.products.setTags(products);
                itemViewHolder.products.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.products.setVisibility(View.GONE);
            }




            itemViewHolder.fileCount.setText(myListData.getFileCount());
            itemViewHolder.estimateCount.setText(myListData.getEstimates());

            // Written on every bind, so after a scroll it points to the last card bound, which is
            // not necessarily one the user tapped.
            customerInfoForTemplate = myListData;

            itemViewHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new PopupMenu is built on each tap, so the items hidden for qualified
                    // leads are hidden again each time and never leak into other hosts. The
                    // listener captures this row's record.
                    PopupMenu popup = new PopupMenu(context,itemViewHolder.more);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater()
                            .inflate(R.menu.options_menu_unqualified, popup.getMenu());

                    // For qualified leads, the actions that change the lead (convert, call status,
                    // reassign, edit deal) are removed, leaving view-only entries plus edit and
                    // delete.
                    if(baseFragment instanceof QualifiedLeadsFragment){
                        popup.getMenu().findItem(R.id.convert_to_lead).setVisible(false);
                        popup.getMenu().findItem(R.id.change_call_status).setVisible(false);
                        popup.getMenu().findItem(R.id.reassignNew).setVisible(false);
                        popup.getMenu().findItem(R.id.edit_deal).setVisible(false);
                    }

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each menu id maps to one helper that gets this row's record. An id
                            // not listed falls into default and does nothing, and true is still
                            // returned so the click counts as handled.
                            switch (item.getItemId()){
                                case R.id.profileNew:
                                    showLeadProfile(myListData);
                                    break;
                                case R.id.timelineNew:
                                    showDealTimeline(myListData);
                                    break;
                                case R.id.reassignNew:
                                    loadFollowUpPersons(myListData);
                                    break;
                                case R.id.edit_deal:
                                    showEditDeal(myListData);
                                    break;
                                case R.id.convert_to_lead:
                                    showQualifyAlert(myListData);
                                    break;
                                case R.id.change_call_status:
                                    loadCallStatuses(myListData);
                                    break;
                                case R.id.edit:
                                    editCustomer(myListData);
                                    break;

                                case R.id.delete:
                                    showDeleteAlert(myListData);
                                    break;
                                default:
                                    break;

                            }
                            return true;
                        }
                    });

                    popup.show();//showing popup menu
                }
            });






            // Notes of 50 characters or fewer fit on the card, so Read More is hidden. A null
            // notes value throws here. Longer notes show the button again.
            if (50 >= myListData.getNotes().length()) {
                itemViewHolder.readMore.setVisibility(View.GONE);

            }else{
                itemViewHolder.readMore.setVisibility(View.VISIBLE);
            }
            if("".equalsIgnoreCase(myListData.getNotes())){
                itemViewHolder.readMore.setVisibility(View.GONE);
            }





            // The dialog gets the raw notes string, so markup that Html.fromHtml renders on the
            // card appears as plain tags in the full view.
            itemViewHolder.readMore.setOnClickListener(v -> {


                showFullMsgDialog(myListData.getNotes());

                Log.e("Full Message", myListData.getNotes());
            });



            itemViewHolder.clickableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The detail screen reads the selected lead as JSON from the MELDERIX
                    // preferences, so it has to be written before startActivity. apply() writes in
                    // the background but updates the in-memory value at once.
                    SharedPreferences pref = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("CustomerInfo", new Gson().toJson(myListData));
                    if (!(baseFragment instanceof QualifiedLeadsFragment)) editor.putString("screenName", "Open");
                    editor.apply();
                    // Resets the selection flag on the row at selectedTabPosition and redraws it
                    // before the detail screen opens. This indexes listData directly, so a null
                    // loading entry at that index would throw.
                    listData.get(selectedTabPosition).tabSelected = false;
                    notifyItemChanged(selectedTabPosition);

                    Intent detailsIntent = new Intent(context, CustomerDetailsActivityUnqualified.class);



                    context.startActivity(detailsIntent);
                }
            });





            // Clearing the transformation method stops the theme's all-caps transformation for
            // buttons, so the labels show exactly as written.
            itemViewHolder.call.setTransformationMethod(null);
            itemViewHolder.message.setTransformationMethod(null);
            itemViewHolder.mail.setTransformationMethod(null);

            // This handler checks the numbers before the permission, while llCall below checks the
            // permission first. Both return without dialing when CALL_PHONE is missing, so a first
            // tap only triggers the system prompt.
            itemViewHolder.call.setOnClickListener(v -> {


                // The call action counts the lead as reachable if either number is present, and it
                // dials phone 2 when phone 1 is empty.
                if("".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) && "".equalsIgnoreCase(myListData.getCustomerPhone2().trim())){
                    CookieBar.build(activity)
                            .setTitle("Phone Number Not found!!")
                            .setMessage("Phone number does not exist for the lead. Please edit the lead to add a phone number")
                            .setCookiePosition(Gravity.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left,android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right )
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setTitleColor(R.color.md_grey_100)
                            .setDuration(5000)
                            .show();
                }else{
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CALL_PHONE},
                                2332);
                        return;
                    }
                    // Phone 1 is trimmed only for the emptiness test. Example: phone 1 "  " and
                    // phone 2 "123" dials 123, while phone 1 " 45" is dialed untrimmed as " 45".
                    String phoneToCall = "".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) ? myListData.getCustomerPhone2() : myListData.getCustomerPhone1();
                    Uri number = Uri.parse("tel:" + phoneToCall);

                    // ACTION_CALL dials straight away and needs the CALL_PHONE permission, which
                    // is requested above when it is missing.
                    Intent callIntent = new Intent(Intent.ACTION_CALL,number);

                    callIntent.setData(number);

                    context.startActivity(callIntent);
                }
            });


            // Qualified leads get an info toast instead of any action. Otherwise an empty email
            // shows the no-email dialog, and an ActivityNotFoundException from starting the mail
            // intent becomes a short toast.
            itemViewHolder.mail.setOnClickListener(v -> {
                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else{
                    try {
                        if("".equalsIgnoreCase(myListData.getCustomerEmail())){
                            showNoEmailAlertDialog();
                        }else{
                            Email email = new Email();
                            email.send(context, myListData.getCustomerEmail(),"Hello there !!", "");
                        }

                    }catch (ActivityNotFoundException e){
                        Toast.makeText(context, "Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
                    }
                }

            });

            // Shown for done rows and hidden otherwise, so a recycled holder is always reset.
            if("1".equalsIgnoreCase(myListData.getFollowupDoneFlag())){
                itemViewHolder.flagDonetext.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.flagDonetext.setVisibility(View.GONE);
            }



            // The message button and the llText row both open MessageActivity for this lead
            // through sendMessage, and both are blocked for qualified leads.
            itemViewHolder.message.setOnClickListener(v -> {
                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else{
                    sendMessage(myListData);
                }

            });

            // Opens the notes screen with only the customer ID as an extra, unlike the other
            // screens, which receive the whole record as JSON.
            itemViewHolder.llNotes.setOnClickListener(v -> {
                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else{
                    Intent notesActivity = new Intent(context, AddNotesActivityUnqualified.class);
                    notesActivity.putExtra("customerID",myListData.getCustomerID());
                    context.startActivity(notesActivity);
                }
            });
            itemViewHolder.llText.setOnClickListener(v -> {
                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else{
                    sendMessage(myListData);
                }
            });



            itemViewHolder.llCall.setOnClickListener(v -> {

                // The permission request runs asynchronously, so without the grant this handler
                // returns and the call is made on a later tap.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CALL_PHONE},
                            2332);
                    return;
                }

                if("".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) && "".equalsIgnoreCase(myListData.getCustomerPhone2().trim())){
                    CookieBar.build(activity)
                            .setTitle("Phone Number Not found!!")
                            .setMessage("Phone number does not exist for the lead. Please edit the lead to add a phone number")
                            .setCookiePosition(Gravity.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left,android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right )
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setTitleColor(R.color.md_grey_100)
                            .setDuration(5000)
                            .show();
                }else{
                    // Same choice as the call button: phone 2 is dialed only when phone 1 trims to
                    // empty.
                    Uri number = Uri.parse("tel:" + ("".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) ? myListData.getCustomerPhone2() : myListData.getCustomerPhone1()));

                    Intent callIntent = new Intent(Intent.ACTION_CALL,number);

                    callIntent.setData(number);

                    context.startActivity(callIntent);
                }


            });

            itemViewHolder.llMail.setOnClickListener(v -> {
                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else{
                    try {
                        if("".equalsIgnoreCase(myListData.getCustomerEmail())){
                            showNoEmailAlertDialog();
                        }else{
                            Email email = new Email();
                            email.send(context, myListData.getCustomerEmail(),"Hello there !!", "");
                        }

                    }catch (ActivityNotFoundException e){
                        Toast.makeText(context, "Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
                    }
                }

            });

            // Alternating backgrounds by adapter position: even positions (the 1st, 3rd, 5th
            // cards) get the light yellow tint and odd positions get white.
            if(position % 2 == 0){
                itemViewHolder.parent.setBackgroundColor(context.getResources().getColor(R.color.md_yellow_50));
            }else{
                itemViewHolder.parent.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            boolean selected = myListData.tabSelected;

            // Four cases by which numbers are present. Neither shows the CookieBar, exactly one
            // dials that number, and both opens a chooser. The call is logged through callLogApi
            // before dialing or choosing. Dialing is delegated to callPhone on the host, and only
            // the five fragment types checked here receive it.
            itemViewHolder.ll_call_new.setOnClickListener(v -> {

                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else if("".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) && "".equalsIgnoreCase(myListData.getCustomerPhone2().trim())){
                    CookieBar.build(activity)
                            .setTitle("Phone Number Not found!!")
                            .setMessage("Phone number does not exist for the lead. Please edit the lead to add a phone number")
                            .setCookiePosition(Gravity.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left,android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right )
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setTitleColor(R.color.md_grey_100)
                            .setDuration(5000)
                            .show();
                }
                else if(!"".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) && "".equalsIgnoreCase(myListData.getCustomerPhone2().trim())){
                    callLogApi(myListData.getCustomerID());
                    if (this.baseFragment instanceof PipeLineFragmentUnqualified) {
                        ((PipeLineFragmentUnqualified) this.baseFragment).callPhone(myListData.getCustomerPhone1());
                    }

                    if (this.baseFragment instanceof OverdueFragmentUnqualified) {

                        ((OverdueFragmentUnqualified) this.baseFragment).callPhone(myListData.getCustomerPhone1());
                    }

                    if (this.baseFragment instanceof TodaysFragmentUnqualified) {
                        ((TodaysFragmentUnqualified) this.baseFragment).callPhone(myListData.getCustomerPhone1());
                    }

                    if (this.baseFragment instanceof QualifiedLeadsFragment) {
                        ((QualifiedLeadsFragment) this.baseFragment).callPhone(myListData.getCustomerPhone1());
                    }

                    if (this.baseFragment instanceof SearchLeadUnqualified) {
                        ((SearchLeadUnqualified) this.baseFragment).callPhone(myListData.getCustomerPhone1());
                    }

                }
                else if("".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) && !"".equalsIgnoreCase(myListData.getCustomerPhone2().trim())){
                    callLogApi(myListData.getCustomerID());

                    if (this.baseFragment instanceof PipeLineFragmentUnqualified) {
                        ((PipeLineFragmentUnqualified) this.baseFragment).callPhone(myListData.getCustomerPhone2());
                    }

                    if (this.baseFragment instanceof OverdueFragmentUnqualified) {

                        ((OverdueFragmentUnqualified) this.baseFragment).callPhone(myListData.getCustomerPhone2());
                    }

                    if (this.baseFragment instanceof TodaysFragmentUnqualified) {
                        ((TodaysFragmentUnqualified) this.baseFragment).callPhone(myListData.getCustomerPhone2());
                    }

                    if (this.baseFragment instanceof QualifiedLeadsFragment) {
                        ((QualifiedLeadsFragment) this.baseFragment).callPhone(myListData.getCustomerPhone2());
                    }

                    if (this.baseFragment instanceof SearchLeadUnqualified) {
                        ((SearchLeadUnqualified) this.baseFragment).callPhone(myListData.getCustomerPhone2());
                    }

                }

                else if(!"".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) && !"".equalsIgnoreCase(myListData.getCustomerPhone2().trim())) {
                    callLogApi(myListData.getCustomerID());
                    showDialogForPhoneNumSelection(myListData);
                }


            });


            // SMS needs at least one phone number before the template chooser opens. The "text"
            // mode later offers only the template and plain-message options.
            itemViewHolder.ll_sms.setOnClickListener(v -> {
                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else if("".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) && "".equalsIgnoreCase(myListData.getCustomerPhone2().trim())){
                    CookieBar.build(activity)
                            .setTitle("Phone Number Not found!!")
                            .setMessage("Phone number does not exist for the lead. Please edit the lead to add a phone number")
                            .setCookiePosition(Gravity.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left,android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right )
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setTitleColor(R.color.md_grey_100)
                            .setDuration(5000)
                            .show();
                }else{
                    showAlertForTemplate(myListData, "text");
                }
            });

            // Email goes straight to the template chooser, which itself checks for a missing email
            // before doing anything else.
            itemViewHolder.ll_mail_new.setOnClickListener(v -> {
                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else{
                    showAlertForTemplate(myListData, "email");
                }
            });

            // WhatsApp requires at least one phone number, although the later WhatsApp paths only
            // read phone 1. The CookieBar here stays twice as long and has its own message.
            itemViewHolder.ll_whatsapp_new.setOnClickListener(v -> {
                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else {
                    if("".equalsIgnoreCase(myListData.getCustomerPhone1().trim()) && "".equalsIgnoreCase(myListData.getCustomerPhone2().trim())){
                        CookieBar.build(activity)
                                .setTitle("Phone Number Not found!!")
                                .setMessage("Phone number does not exist for the lead. You can add phone number in Edit Lead screen")
                                .setCookiePosition(Gravity.BOTTOM)
                                .setAnimationIn(android.R.anim.slide_in_left,android.R.anim.slide_in_left)
                                .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right )
                                .setBackgroundColor(R.color.md_red_700)
                                .setMessageColor(R.color.md_white_1000)
                                .setTitleColor(R.color.md_green_100)
                                .setDuration(10000)
                                .show();
                    }else {
                        showAlertForTemplate(myListData,"whatsapp");
                    }
                }
            });

            // Opens the reminder screen marked as called from the unqualified list. Qualified
            // leads only get the info toast.
            itemViewHolder.ll_add_reminder.setOnClickListener(v -> {
                if(baseFragment instanceof QualifiedLeadsFragment){
                    Toasty.info(context, "Since the lead is already qualified, Please perform further actions in Leads section.", Toast.LENGTH_LONG).show();
                }else{
                    getFollowUpNotes(myListData);
                }
            });
            
            // The ribbon shows the lead interest text and is hidden for null or empty values. The
            // colour match is exact and case-sensitive, so "hot" gets the default purple, not red.
            // Colours are set only on API 23 and up, where Context.getColor(int) exists, and below
            // that the background is left as it was.
            String leadInterest = myListData.getLeadInterest();

            if(leadInterest == null || leadInterest.isEmpty()){
                itemViewHolder.ribbon_layout.setVisibility(View.GONE);
            }else{
                itemViewHolder.ribbon_layout.setVisibility(View.VISIBLE);
                itemViewHolder.actv_ribbon_text.setText(leadInterest);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    switch (leadInterest) {
                        case "HOT":
                            itemViewHolder.actv_ribbon_text.setBackgroundColor(context.getColor(R.color.md_red_A200));
                            break;
                        case "COLD":
                            itemViewHolder.actv_ribbon_text.setBackgroundColor(context.getColor(R.color.md_light_blue_A100));
                            break;
                        case "WARM":
                            itemViewHolder.actv_ribbon_text.setBackgroundColor(context.getColor(R.color.md_yellow_500));
                            break;
                        default:
                            itemViewHolder.actv_ribbon_text.setBackgroundColor(context.getColor(R.color.md_deep_purple_A100));
                    }
                }
            }


        }else if(holder instanceof LoadingViewHolder){
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder)holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * templateFrom is one of "email", "text" or "whatsapp". For email, a null or empty address
     * stops here with the no-email dialog. Otherwise the email log request is sent as the dialog
     * opens, before any choice is made.
     */
    private void showAlertForTemplate(CustomerInfo myListData, String templateFrom) {

        if (templateFrom.equals("email") && (myListData.getCustomerEmail() == null || myListData.getCustomerEmail().isEmpty())) {
            showNoEmailAlertDialog();
            return;
        }

        if (templateFrom.equals("email")) {
            callEmailLogApi(myListData.getCustomerID());
        }

        // Email and WhatsApp offer three options and text offers two, so option index 2 (share a
        // file) can only be chosen in the email and WhatsApp modes.
        String[] items = (templateFrom.equals("email") || templateFrom.equals("whatsapp")) ?
                new String[]{"Choose from templates", "Proceed without template", "Share a File"} :
                new String[]{"Choose from templates", "Proceed without template"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, (dialog, which) -> {
            // Option 0 hands template selection to the host. Fragment types are checked first,
            // then the activity types through context, and the first match wins. A host matching
            // none of them makes the tap do nothing.
            switch (which) {
                case 0:
                    if (baseFragment instanceof PipeLineFragmentUnqualified) {
                        ((PipeLineFragmentUnqualified) baseFragment).chooseTemplate(myListData, templateFrom);
                    } else if (baseFragment instanceof TodaysFragmentUnqualified) {
                        ((TodaysFragmentUnqualified) baseFragment).chooseTemplate(myListData, templateFrom);
                    } else if (baseFragment instanceof SearchLeadUnqualified) {
                        ((SearchLeadUnqualified) baseFragment).chooseTemplate(myListData, templateFrom);
                    } else if (baseFragment instanceof OverdueFragmentUnqualified) {
                        ((OverdueFragmentUnqualified) baseFragment).chooseTemplate(myListData, templateFrom);
                    } else if (baseFragment instanceof QualifiedLeadsFragment) {
                        ((QualifiedLeadsFragment) baseFragment).chooseTemplate(myListData, templateFrom);
                    } else if (context instanceof DealStagesActivity) {
                        ((DealStagesActivity) context).chooseTemplate(myListData, templateFrom);
                    } else if (context instanceof FollowupsByDate) {
                        ((FollowupsByDate) context).chooseTemplate(myListData, templateFrom);
                    }
                    break;
                case 1:
                    // Without a template, WhatsApp opens with "Hello". A phone 1 that does not
                    // start with "+" first shows the country-code warning, whose Continue still
                    // opens WhatsApp with the same text.
                    if (templateFrom.equals("whatsapp")) {
                        String countryCode = myListData.getCountryCode1();


                        if (!containsCountryCode(myListData.getCustomerPhone1())) {
                            showCountryCodeMissingAlert(myListData, "Hello");
                        } else {
                            openWhatsapp(myListData, "Hello");
                        }
                    } else if (templateFrom.equals("text")) {
                        callSMSLogApi(myListData.getCustomerID());
                        sendMessage(myListData);
                    } else {
                        // The email branch re-checks for an empty address, then opens the mail app
                        // with a fixed subject and an empty body.
                        try {
                            if ("".equalsIgnoreCase(myListData.getCustomerEmail())) {
                                showNoEmailAlertDialog();
                            } else {
                                Email email = new Email();
                                email.send(context, myListData.getCustomerEmail(), "Hello there !!", "");
                            }
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Option 2 hands file picking to the host, using the same type dispatch order as
                // option 0.
                case 2:
                    if (baseFragment instanceof PipeLineFragmentUnqualified) {
                        ((PipeLineFragmentUnqualified) baseFragment).chooseFileToShare(myListData, templateFrom);
                    } else if (baseFragment instanceof TodaysFragmentUnqualified) {
                        ((TodaysFragmentUnqualified) baseFragment).chooseFileToShare(myListData, templateFrom);
                    } else if (baseFragment instanceof SearchLeadUnqualified) {
                        ((SearchLeadUnqualified) baseFragment).chooseFileToShare(myListData, templateFrom);
                    } else if (baseFragment instanceof OverdueFragmentUnqualified) {
                        ((OverdueFragmentUnqualified) baseFragment).chooseFileToShare(myListData, templateFrom);
                    } else if (baseFragment instanceof QualifiedLeadsFragment) {
                        ((QualifiedLeadsFragment) baseFragment).chooseFileToShare(myListData, templateFrom);
                    } else if (context instanceof DealStagesActivity) {
                        ((DealStagesActivity) context).chooseFileToShare(myListData, templateFrom);
                    } else if (context instanceof FollowupsByDate) {
                        ((FollowupsByDate) context).chooseFileToShare(myListData, templateFrom);
                    }
                    break;
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        // The list view exists once create() has run, so the divider can be styled before show().
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        dialog.show();
    }

    private boolean containsCountryCode(String phoneNumber) {
        // A leading "+" after trimming counts as having a country code. For example " +15550100"
        // is true, "5550100" is false and null is false.
        return phoneNumber != null && phoneNumber.trim().startsWith("+");
    }

    private void openWhatsapp(CustomerInfo customerInfo, String message) {
        // The send is logged with its message text before WhatsApp opens, so it is recorded even
        // if WhatsApp cannot be launched.
        callWhatsappLogApi(customerInfo.getCustomerID(), message);

        Intent sendIntent = new Intent("android.intent.action.VIEW");

        String userPhoneNum = customerInfo.getCustomerPhone1();

        ValidatePhoneNumber validatePhoneNumber = new ValidatePhoneNumber(context);
        // Phone 1 is split by ValidatePhoneNumber into a country code and a local number. When no
        // country code comes back, the SIM's calling code is used instead, and that can itself be
        // "".
        ValidatePhoneNumber.PhoneNumber phoneNumber = validatePhoneNumber.validate(userPhoneNum);

        String userCountryCode = phoneNumber.countryCode;
        if (userCountryCode == null || userCountryCode.isEmpty()) {
            userCountryCode = GetCountryCallingCode(context);
        }

        Whatsapp whatsapp = new Whatsapp();
        whatsapp.handleWhatsapp(context, sendIntent, userCountryCode, phoneNumber.phoneNumber, message);
    }

    public String GetCountryCallingCode(Context context) {
        // Looks up the calling code for the SIM's country. Each entry of the CountryCodes array is
        // split on ","; part 0 is returned and part 1 is compared with the uppercased SIM ISO
        // code. Example: an entry "12,AB" and SIM ISO "ab" return "12". Without a SIM or a match
        // the result is "", and an entry with no comma makes parts[1] throw.
        String countryRegion = "";
        String countryCodeValue = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        countryRegion = telephonyManager.getSimCountryIso().toUpperCase();
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] parts = countryCodes[i].split(",");
            if (parts[1].trim().equals(countryRegion.trim())) {
                countryCodeValue = parts[0];
                break;
            }
        }
        return countryCodeValue;
    }


    private void openWhatsappForFileShare(CustomerInfo customerInfo, Uri uri) {
        // Same flow as openWhatsapp, but it logs the fixed text "Shared a File" and passes the
        // file Uri to WhatsappMedia instead of a message.
        callWhatsappLogApi(customerInfo.getCustomerID(), "Shared a File");

        Intent sendIntent = new Intent("android.intent.action.VIEW");

        String userPhoneNum = customerInfo.getCustomerPhone1();

        ValidatePhoneNumber validatePhoneNumber = new ValidatePhoneNumber(context);
        ValidatePhoneNumber.PhoneNumber phoneNumber = validatePhoneNumber.validate(userPhoneNum);

        String userCountryCode = phoneNumber.countryCode;
        if (userCountryCode == null || userCountryCode.isEmpty()) {
            userCountryCode = GetCountryCallingCode(context);
        }

        WhatsappMedia whatsapp = new WhatsappMedia();
        whatsapp.handleWhatsapp(context, sendIntent, userCountryCode, phoneNumber.phoneNumber, uri);
    }



    /**
     * The item index picks the number: 0 calls phone 1 and 1 calls phone 2. The host checks are
     * independent ifs, so each matching fragment type's callPhone runs.
     */
    private void showDialogForPhoneNumSelection(CustomerInfo customerInfo) {
        String[] items = {
                "Call " + customerInfo.getCustomerPhone1(),
                "Call " + customerInfo.getCustomerPhone2()
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0:
                    if (this.baseFragment instanceof PipeLineFragmentUnqualified) {
                        ((PipeLineFragmentUnqualified) this.baseFragment).callPhone(customerInfo.getCustomerPhone1());
                    }

                    if (this.baseFragment instanceof OverdueFragmentUnqualified) {

                        ((OverdueFragmentUnqualified) this.baseFragment).callPhone(customerInfo.getCustomerPhone1());
                    }

                    if (this.baseFragment instanceof TodaysFragmentUnqualified) {
                        ((TodaysFragmentUnqualified) this.baseFragment).callPhone(customerInfo.getCustomerPhone1());
                    }

                    if (this.baseFragment instanceof QualifiedLeadsFragment) {
                        ((QualifiedLeadsFragment) this.baseFragment).callPhone(customerInfo.getCustomerPhone1());
                    }

                    if (this.baseFragment instanceof SearchLeadUnqualified) {
                        ((SearchLeadUnqualified) this.baseFragment).callPhone(customerInfo.getCustomerPhone1());
                    }
                    break;

                case 1:
                    if (this.baseFragment instanceof PipeLineFragmentUnqualified) {
                        ((PipeLineFragmentUnqualified) this.baseFragment).callPhone(customerInfo.getCustomerPhone2());
                    }

                    if (this.baseFragment instanceof OverdueFragmentUnqualified) {

                        ((OverdueFragmentUnqualified) this.baseFragment).callPhone(customerInfo.getCustomerPhone2());
                    }

                    if (this.baseFragment instanceof TodaysFragmentUnqualified) {
                        ((TodaysFragmentUnqualified) this.baseFragment).callPhone(customerInfo.getCustomerPhone2());
                    }

                    if (this.baseFragment instanceof QualifiedLeadsFragment) {
                        ((QualifiedLeadsFragment) this.baseFragment).callPhone(customerInfo.getCustomerPhone2());
                    }

                    if (this.baseFragment instanceof SearchLeadUnqualified) {
                        ((SearchLeadUnqualified) this.baseFragment).callPhone(customerInfo.getCustomerPhone2());
                    }
                    break;

            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        dialog.show();
    }

    /**
     * The warning does not block sending: Continue opens WhatsApp with the number as entered, and
     * Cancel only dismisses. The transparent window background lets the custom layout draw its own
     * edges.
     */
    private void showCountryCodeMissingAlert(CustomerInfo customerInfo, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.alert_country_code_not_found, null);
        builder.setView(view);
        final AppCompatTextView actvContinue = view.findViewById(R.id.actv_continue);
        final AppCompatTextView actvCancel = view.findViewById(R.id.actv_cancel);

        AlertDialog dialog = builder.create();

        actvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        actvContinue.setOnClickListener(v -> {
            openWhatsapp(customerInfo, message);
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
    }

    /**
     * Same warning dialog as above, but Continue shares the file Uri through
     * openWhatsappForFileShare.
     */
    private void showCountryCodeMissingAlertMedia(CustomerInfo customerInfo,Uri uri){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.alert_country_code_not_found, null);
        builder.setView(view);
        final AppCompatTextView actvContinue = view.findViewById(R.id.actv_continue);
        final AppCompatTextView actvCancel = view.findViewById(R.id.actv_cancel);

        AlertDialog dialog = builder.create();

        actvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        actvContinue.setOnClickListener(v -> {
            openWhatsappForFileShare(customerInfo, uri);
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
    }

    private void callEmailLogApi(String customerID){
        // Offline, nothing is sent and nothing is shown. The default parameters are copied into a
        // map and customerID is put last, so it replaces any default of the same name. The
        // response body is ignored, and only a transport failure shows the error toast.
        if (Utils.isInternetConnected(context)) {
            List<org.apache.http.NameValuePair> params1 = Utils.getDefaultParams();

            Map<String,String> map = new HashMap<>();


            for(org.apache.http.NameValuePair l: params1){
                map.put(l.getName(),l.getValue());
            }

            map.put("customerID", customerID);

            ApiClient.getRetrofitClient(context)
                    .timelineEmailLoggerUnqualifiedAPIJSON(map)
                    .enqueue(new Callback<HashMap<String, Object>>() {

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                        }

                    });
        }
    }

    /**
     * Same request shape as the email log, plus messageSent carrying the text sent, or "Shared a
     * File" for file shares.
     */
    private void callWhatsappLogApi(String customerID, String message){
        if (Utils.isInternetConnected(context)) {
            List<org.apache.http.NameValuePair> params1 = Utils.getDefaultParams();

            Map<String,String> map = new HashMap<>();


            for(org.apache.http.NameValuePair l: params1){
                map.put(l.getName(),l.getValue());
            }

            map.put("customerID", customerID);
            map.put("messageSent", message);

            ApiClient.getRetrofitClient(context)
                    .timelineWhatsappLoggerUnqualifiedAPIJSON(map)
                    .enqueue(new Callback<HashMap<String, Object>>() {

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                        }

                    });
        }
    }

    /**
     * Unlike the other log calls, the SMS log ignores both failure and success without any toast.
     */
    private void callSMSLogApi(String customerID){
        if (Utils.isInternetConnected(context)) {
            List<org.apache.http.NameValuePair> params1 = Utils.getDefaultParams();

            Map<String,String> map = new HashMap<>();


            for(org.apache.http.NameValuePair l: params1){
                map.put(l.getName(),l.getValue());
            }

            map.put("customerID", customerID);

            ApiClient.getRetrofitClient(context)
                    .timelineSMSLoggerUnqualifiedAPIJSON(map)
                    .enqueue(new Callback<HashMap<String, Object>>() {

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                        }

                    });
        }
    }

    /**
     * Logs a call attempt for the lead. It is called from the call-new button before dialing or
     * before the number chooser opens.
     */
    private void callLogApi(String customerID){
        if (Utils.isInternetConnected(context)) {
            List<org.apache.http.NameValuePair> params1 = Utils.getDefaultParams();

            Map<String,String> map = new HashMap<>();


            for(org.apache.http.NameValuePair l: params1){
                map.put(l.getName(),l.getValue());
            }

            map.put("customerID", customerID);

            ApiClient.getRetrofitClient(context)
                    .timelineCallLoggerUnqualifiedAPIJSON(map)
                    .enqueue(new Callback<HashMap<String, Object>>() {

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                        }

                    });
        }
    }



    /**
     * Custom no-email dialog. Only the close icon dismisses it through code, and the transparent
     * background shows the layout's own shape.
     */
    private void showNoEmailAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.alert_email_not_found, null);
        builder.setView(view);
        final ImageView ivClose = view.findViewById(R.id.iv_close);

        AlertDialog dialog = builder.create();

        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
    }

    private void saveSelectedCustomerInfo(CustomerInfo myListData) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();
        editor.putString("CUSTOMER_INFO_NAME", myListData.getCustomerName());
        editor.putString("CUSTOMER_INFO_ORG", myListData.getCustomerOrganization());
        editor.putString("CUSTOMER_INFO_EMAIL", myListData.getCustomerEmail());
        editor.putString("CUSTOMER_INFO_PHONE", myListData.getCustomerPhone1());
        editor.apply();
    }

    @Override
    public int getItemCount()
    {
        // Counts the null loading entry too, so the spinner row occupies a position while a page
        // is loading.
        return listData.size();
    }

    /**
     * Reopens the paging gate. The host calls it once a requested page has been added, or the
     * scroll listener will not ask again.
     */
    public void setLoaded() {
         isLoading = false;
    }

    private void showFullMsgDialog(String msg){
        // Plain dialog without a title bar showing the text unformatted. The button named update
        // only dismisses it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.full_msg_dialog);

        Button update = (Button) dialog.findViewById(R.id.update);

        TextView messageText = (TextView) dialog.findViewById(R.id.amountEdit);

        messageText.setText(msg);



        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    private void RateUnRateLead(final CustomerInfo myListData, final int position) {
        if (Utils.isInternetConnected(context)) {
            String url;

            String Message;


            if (myListData.getStarStatus() != null && !myListData.getStarStatus())
            {
                url = Config.SetStarred;
                Message = "Lead successfully Starred";


            }
            else

            {
                url = Config.UnStarred;

                Message = "Lead successfully UnStarred";

            }


            String finalMessage = Message;
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", myListData.getCustomerID()));


            new ApiSender(context, (context, activity, responseStr) -> {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(responseStr);
                    int statusCode = Integer.parseInt(jsonObj.getString("statusCode"));
                    if (statusCode == 1)
                    {
                        Utils.showToast(context, finalMessage);
                        if (baseFragment != null)
                        {
                            listData.get(position).setStarStatus(!myListData.getStarStatus());
                            notifyItemChanged(position);


                        } else {

                            if (this.activity instanceof DealStagesActivity)
                                ((DealStagesActivity) this.activity).getCustomerDealStageWise();
                            else
                                ((FollowupsByDate)context).loadContacts();
                        }
                    }

                    else
                    {
                        Utils.showToast(context, jsonObj.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params).execute(url, "GET");

        }

    }

    private void sendMessage(CustomerInfo customerInfo){
        // The lead travels as Gson JSON under "customerInfo". The intent targets the application
        // context, but it is started from the activity context, so no new-task flag is needed.
        Intent msgIntent = new Intent(context.getApplicationContext(), MessageActivity.class);

        Bundle bundle = new Bundle();
        String value = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", value);
        msgIntent.putExtras(bundle);
        context.startActivity(msgIntent);

    }

    private void getFollowUpNotes(CustomerInfo customerInfo){

        // Passes the lead JSON plus calledFrom "unqualified" to the reminder screen.
        Intent intent = new Intent(context.getApplicationContext(), AddReminderUnqualified.class);

        Bundle bundle = new Bundle();
        String value = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", value);
        bundle.putString("calledFrom", "unqualified");
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    private void getFollowUpNotesWon(CustomerInfo customerInfo){

        Intent intent = new Intent(context.getApplicationContext(), WonActivity.class);

        Bundle bundle = new Bundle();
        String value = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", value);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    private void getAttachedFiles(CustomerInfo customerInfo){

        Intent intent = new Intent(context.getApplicationContext(), AttachedFilesList.class);

        Bundle bundle = new Bundle();
        String value = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", value);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    private void getFollowUpNotesLost(CustomerInfo customerInfo){

        Intent intent = new Intent(context.getApplicationContext(), LostActivity.class);

        Bundle bundle = new Bundle();
        String value = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", value);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    private void editCustomer(CustomerInfo customerInfo){
        // Sends the whole lead as JSON and also its ID under "customerId" to the edit screen.
        Intent intent = new Intent(context.getApplicationContext(), EditLeadUnqualified.class);

        Bundle bundle = new Bundle();
        String value = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", value);
        bundle.putString("customerId", customerInfo.getCustomerID());
        intent.putExtras(bundle);
        context.startActivity(intent);


    }

    private void showEditDeal(CustomerInfo myListData) {

        SharedPreferences pref = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("screenName", "Open");
        editor.putString("CustomerInfo", new Gson().toJson(myListData));
        editor.apply();
        listData.get(selectedTabPosition).tabSelected = false;
        notifyItemChanged(selectedTabPosition);

        Intent detailsIntent = new Intent(context, CustomerDetailsActivityUnqualified.class);
        context.startActivity(detailsIntent);

    }

    private void showDeleteAlert(CustomerInfo customerInfo) {
        // Deletion runs only on OK. Cancel has an empty handler, because AlertDialog buttons
        // dismiss the dialog on their own.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to delete this?");
        builder.setPositiveButton("OK", (dialog, which) -> {
            deleteCustomer(customerInfo);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            // close dialog
        });
        builder.show();
    }

    private void deleteCustomer(CustomerInfo customerInfo) {
        // Offline, the no-network dialog is shown instead. Success is signalled by statusCode "1"
        // in the JSON reply. Inside the callback, context and activity name the callback's
        // parameters, so the field is reached as this.activity. After a delete, a fragment host
        // reloads from position 0, otherwise DealStagesActivity or FollowupsByDate refreshes
        // itself.
        if (Utils.isInternetConnected(context)) {

            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customerInfo.getCustomerID()));


            new ApiSender(context, (context, activity, responseStr) -> {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(responseStr);
                    int statusCode = Integer.parseInt(jsonObj.getString("statusCode"));
                    if (statusCode == 1) {
                        String message = "Successfully deleted";
                        Utils.showToast(context, message);


                        if (baseFragment != null) {
                            Log.d("RELOAD DATA CALLED", "FIRST ONE");
                            reloadData();

                        } else if (this.activity instanceof DealStagesActivity) {
                            ((DealStagesActivity) this.activity).getCustomerDealStageWise();
                        } else {
                            ((FollowupsByDate)context).loadContacts();
                        }
                    } else {
                        Utils.showToast(context, jsonObj.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params).execute(Config.DeleteCustomerUnqualified, "GET");
        } else {
            Utils.showNonetworkDialog(context);
        }

    }

    private void showQualifyAlert(CustomerInfo customerInfo) {
        // Same confirm pattern as delete, leading to qualifyCustomer.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to qualify this?");
        builder.setPositiveButton("OK", (dialog, which) -> {
            qualifyCustomer(customerInfo);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            // close dialog
        });
        builder.show();
    }

    private void qualifyCustomer(CustomerInfo customerInfo) {
        // The lead is sent as unqualifiedLeadID. On success only a fragment host reloads, and
        // activity hosts get the toast but no refresh. A non-1 status shows the server's
        // statusMessage.
        if (Utils.isInternetConnected(context)) {

            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("unqualifiedLeadID", customerInfo.getCustomerID()));


            new ApiSender(context, (context, activity, responseStr) -> {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(responseStr);
                    int statusCode = Integer.parseInt(jsonObj.getString("statusCode"));
                    if (statusCode == 1) {
                        String message = "Lead qualified Succesfully!!";
                        Utils.showToast(context, message);

                        if (this.baseFragment != null) {
                            Log.d("RELOAD DATA CALLED", "FIRST ONE");
                            reloadData();
                        }

                    } else {
                        Utils.showToast(context, jsonObj.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params).execute(Config.QualifyLead, "GET");
        } else {
            Utils.showNonetworkDialog(context);
        }

    }

    /**
     * tabIndex from the constructor must match the real baseFragment type, or the cast throws
     * ClassCastException; QualifiedLeadsFragment, which passes 3, is reloaded as itself. Each case
     * reloads from position 0, so pagination starts over.
     */
    private void reloadData() {
        switch (tabIndex) {

            case 1:
                PipeLineFragmentUnqualified pipeFragmentUnqualified = ((PipeLineFragmentUnqualified) baseFragment);
                pipeFragmentUnqualified.loadContactsFromXPosition(0);
                break;
            case 2:

                ((StarredFragment) baseFragment).load10ContactsFromXPosition(0);
                break;

            case 3:
                if (baseFragment instanceof QualifiedLeadsFragment) {
                    ((QualifiedLeadsFragment) baseFragment).loadContactsFromXPosition(0);
                    break;
                }
                TodaysFragmentUnqualified todaysFragmentUnqualified = ((TodaysFragmentUnqualified) baseFragment);
                todaysFragmentUnqualified.loadContactsFromXPosition(0);
                break;
            case 4:
                OverdueFragmentUnqualified overdueFragmentUnqualified = ((OverdueFragmentUnqualified) baseFragment);
                Log.d("INSIDE OVERDUE!!!", "SECOND ONE ONE");
                overdueFragmentUnqualified.loadContactsFromXPosition(0);
                break;
            // The search host has no page reload: it closes its search view instead.
            case 5:
                ((SearchLeadUnqualified) baseFragment).closeSearchView();
                break;

            // A tabIndex outside 1 to 5 only prints a message, and nothing is reloaded.
            default:
                System.out.println("No tab index found in customer info");
                break;
        }
    }

    public void sendEmailWithTemplate(EmailTemplateModel selectedEmailTemplate, CustomerInfo customerInfo) {
        // The literal "<br />" is removed from subject and body without a replacement, so "Hi<br
        // />there" becomes "Hithere". Other forms such as "<br>" are left as they are, and a null
        // subject or body is passed on unchanged.
        try {
            if ("".equalsIgnoreCase(customerInfo.getCustomerEmail())) {
                showNoEmailAlertDialog();
            } else {
                String subject = selectedEmailTemplate.getEmailSubject();
                if (subject != null) {
                    subject = subject.replaceAll("<br />", "");
                }

                String body = selectedEmailTemplate.getEmailMessage();
                if (body != null) {
                    body = body.replaceAll("<br />", "");
                }

                Email email = new Email();
                email.send(context, customerInfo.getCustomerEmail(), subject, body);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
        }
    }


    public void sendEmailWithAttachment(Uri uri, CustomerInfo customerInfo) {

        try {
            if ("".equalsIgnoreCase(customerInfo.getCustomerEmail())) {
                showNoEmailAlertDialog();
            } else {
                String subject = "Hello";
                if (subject != null) {
                    subject = subject.replaceAll("<br />", "");
                }

                String body = "Dear Customer, <br />";
                if (body != null) {
                    body = body.replaceAll("<br />", "");
                }

                Email email = new Email();
                email.sendWithAttachment(context, customerInfo.getCustomerEmail(), subject, body, uri);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendTextWithTemplate(WhatsappTemplateModel selectedTemplate, CustomerInfo customerInfo) {
        // The template text is sent through WhatsApp, not SMS, after removing "<br />". A phone 1
        // without a leading "+" goes through the country-code warning first.
        String body = selectedTemplate.getTextMessage();
        if (body != null) {
            body = body.replaceAll("<br />", "");
        }

        String countryCode = customerInfo.getCountryCode1();

        if (!containsCountryCode(customerInfo.getCustomerPhone1())) {
            showCountryCodeMissingAlert(customerInfo, body);
        } else {
            openWhatsapp(customerInfo, body);
        }
    }

    public void sendWhatsappWithMedia(Uri uri, CustomerInfo customerInfo) {
        // The file counterpart of sendTextWithTemplate, with the same "+" check on phone 1 before
        // sharing the Uri.
        String countryCode = customerInfo.getCountryCode1();

        if (!containsCountryCode(customerInfo.getCustomerPhone1())) {
            showCountryCodeMissingAlertMedia(customerInfo, uri);
        } else {
            openWhatsappForFileShare(customerInfo, uri);
        }
    }


    //////////// CALL STATUS ////////////////

    private void updateCallStatus(String keyValue, String Value, CustomerInfo customerInfo) {
        // Sends the status code, not the display name, as callStatus. Offline, nothing happens and
        // no dialog is shown. On success a fragment host reloads from position 0, and activity
        // hosts only get the toast.
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerInfo.getCustomerID()));
        params.add(new BasicNameValuePair("callStatus", keyValue));

        if (Utils.isInternetConnected(activity)) {
            new ApiSender(activity, (context, activity, responseStr) -> {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(responseStr);
                    int statusCode = Integer.parseInt(jsonObj.getString("statusCode"));

                    if (statusCode == 1) {
                        Utils.showToast(context, "You have Successfully updated the Call Status");
                        if (baseFragment != null) {
                            //Reload current fragment

                            reloadData();
                        }
                    } else {
                        Utils.showToast(context, jsonObj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, params).execute(Config.UpdateCallStatus, "GET");
        }

    }

    private void buildCallStatus(CustomerInfo customerInfo) {
        // The list is copied to an array for setItems. Tapping item i sends
        // callStatusKeyArray.get(i), which relies on both lists having been filled in step.
        String[] callStatusNames = new String[callStatusNameArray.size()];
        callStatusNames = callStatusNameArray.toArray(callStatusNames);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Choose a Call Status");
        builder.setItems(callStatusNames, (dialog, item) ->

                updateCallStatus(callStatusKeyArray.get(item), callStatusNameArray.get(item), customerInfo));

        builder.setNegativeButton("Cancel", (dialog, item) -> {
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        // The list view exists after create(), so the gray one-pixel divider is applied before
        // show().
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alert.show();

    }


    /**
     * Fetches the statuses fresh on every menu tap and opens the dialog only after a reply with
     * statusCode 1. A missing subStages key raises JSONException, which is caught, so no dialog
     * appears.
     */
    private void loadCallStatuses(CustomerInfo customerInfo){

        if (Utils.isInternetConnected(activity)) {

            List<NameValuePair> params = Utils.getDefaultParams();

            new ApiSender(activity, (context, activity, responseStr) -> {
                JSONObject jsonObj;
                try {

                    jsonObj = new JSONObject(responseStr);
                    int statusCode = Integer.parseInt(jsonObj.getString("statusCode"));
                    if (statusCode == 1) {
                        callStatusNameArray = new ArrayList<>();
                        callStatusKeyArray = new ArrayList<>();

                        if(jsonObj.getJSONArray("subStages") != null){
                            JSONArray jsonArray = jsonObj.getJSONArray("subStages");


                            // Each sub-stage adds its name and its code at the same index. For
                            // example [{"subStageName":"A","subStageCode":"a1"}] gives names [A]
                            // and keys [a1].
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                callStatusNameArray.add(jsonObject.getString("subStageName"));
                                callStatusKeyArray.add(jsonObject.getString("subStageCode"));
                            }
                        }

                        buildCallStatus(customerInfo);
                    } else {
                        Utils.showToast(context, jsonObj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, params).execute(Config.GetCallStatus, "GET");


        }
    }

    //////////////// REASSIGN //////////////////////

    public void loadFollowUpPersons(CustomerInfo customerInfo) {
        // Same fetch pattern as the call statuses: both person lists are rebuilt from
        // followupPersons, with userDisplayName as the label and followUpPerson as the key, and
        // the dialog opens only on statusCode 1.
        if (Utils.isInternetConnected(activity)) {

            List<NameValuePair> params1 = Utils.getDefaultParams();

            new ApiSender(context, (context, activity, responseStr) -> {
                JSONObject jsonObj;
                try {

                    Log.d("responseCallback","responseCallback: " + responseStr);
                    jsonObj = new JSONObject(responseStr);
                    int statusCode = Integer.parseInt(jsonObj.getString("statusCode"));
                    if (statusCode == 1) {
                        personsNameArray = new ArrayList<>();
                        personsKeyArray = new ArrayList<>();

                        if(jsonObj.getJSONArray("followupPersons") != null){
                            JSONArray jsonArray = jsonObj.getJSONArray("followupPersons");


                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                personsNameArray.add(jsonObject.getString("userDisplayName"));
                                personsKeyArray.add(jsonObject.getString("followUpPerson"));
                            }
                        }

                        buildFollowUpPersons(customerInfo);
                    } else {
                        Utils.showToast(context, jsonObj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params1).execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * The first argument is the person key sent to the server; the success toast shows the
     * display name passed as personName.
     */
    private void updateFollowUpPerson(String personKey, String personName, CustomerInfo customerInfo) {
        // Offline, the request is skipped without notice. On success, a fragment host reloads, and
        // otherwise DealStagesActivity or FollowupsByDate refreshes itself, as in deleteCustomer.
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerInfo.getCustomerID()));
        params.add(new BasicNameValuePair("followUpPerson", personKey));

        if (Utils.isInternetConnected(activity)) {
            new ApiSender(context, (context, activity, responseStr) -> {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(responseStr);
                    int statusCode = Integer.parseInt(jsonObj.getString("statusCode"));

                    if (statusCode == 1) {
                        Utils.showToast(context, customerInfo.getCustomerName()+" is succesfully assigned to "+personName);
                        if (baseFragment != null) {

                            reloadData();
                        } else if (this.activity instanceof DealStagesActivity) {
                            ((DealStagesActivity) this.activity).getCustomerDealStageWise();
                        } else {
                            ((FollowupsByDate)context).loadContacts();
                        }
                    } else {
                        Utils.showToast(context, jsonObj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, params).execute(Config.UpdateFollowupPersonUnqualified, "GET");
        }

    }

    public void buildFollowUpPersons(CustomerInfo customerInfo) {
        // The names become the dialog items. The item click listener set on the list view below
        // dismisses the dialog and sends the key at the tapped position with its display name.
        persons = new String[personsNameArray.size()];
        persons = personsNameArray.toArray(persons);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Reassign To: ");
        builder.setItems(persons, (dialog, item) -> {

            dialog.dismiss();

        });

        builder.setNegativeButton("Cancel", (dialog, item) -> {


            dialog.dismiss();
        });
        final AlertDialog alert = builder.create();
        final ListView listView = alert.getListView();
        // The position passed here indexes both person lists, so the key sent and the name shown
        // in the toast belong to the same person.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            alert.dismiss();

            updateFollowUpPerson(personsKeyArray.get(position), personsNameArray.get(position), customerInfo);

        });
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alert.show();

    }

    private void showLeadProfile(CustomerInfo myListData) {
        // The lead profile opens with the record as Gson JSON under "customerInfo".
        Intent leadProfileActivity = new Intent(context.getApplicationContext(), LeadProfileUnqualified.class);

        Bundle bundle = new Bundle();
        String value = new Gson().toJson(myListData);
        bundle.putString("customerInfo", value);
        leadProfileActivity.putExtras(bundle);
        context.startActivity(leadProfileActivity);
    }

    private void showDealTimeline(CustomerInfo myListData) {
        // The deal timeline opens with the record passed the same way as the profile.
        Intent timelineActivty = new Intent(context.getApplicationContext(), DealsOnlyTimelineUnqualified.class);

        Bundle bundle = new Bundle();
        String value = new Gson().toJson(myListData);
        bundle.putString("customerInfo", value);
        timelineActivty.putExtras(bundle);
        context.startActivity(timelineActivty);
    }



    /**
     * Looks up each view once when the holder is created, so binding reuses the references.
     * findViewById returns null for an id missing from the inflated layout, and such a field fails
     * only when binding touches it.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView name , emailphone,organization,dealAmount, dealStage;
        private TextView description , fileCount,estimateCount,leadCreated;
        private TextView lastActivity,followupPerson, dealDescription;
        private TextView followuptype,followupdate, tv_lead_interest;
        private TextView id, tv_probability_of_closure, phone, email,callStatus,tv_last_activity;
        private Button more;
        private Button call,message,mail;
        ConstraintLayout clickableLayout;
        LinearLayout llNotes,llText,llCall, llphnemail, llMail, ll_call_new, ll_sms, ll_mail_new,ll_dealdesc, ll_whatsapp_new, ll_add_reminder, ll_tasks_new, ll_files_new, ll_notes_new,llDealStagefield;
        TagsLayout products,tags;
        CardView sliding,llphnemail1;
        ConstraintLayout totalThing;
        TextView line,bottomLine,top,flagDonetext,overdueFlag,newLeadFlag;
        Button readMore;

        LinearLayout emailLayout, ribbon_layout;
        LinearLayout parent;
        CardView card_feed;

        AppCompatTextView actv_ribbon_text;


        public ItemViewHolder(View itemView) {
            super(itemView);
            ribbon_layout = itemView.findViewById(R.id.ll_lead_ribbon);
            actv_ribbon_text = itemView.findViewById(R.id.ribbon_text);

            clickableLayout = itemView.findViewById(R.id.clickablelayout);
            card_feed         = itemView.findViewById(R.id.card_feed);
            lastActivity = itemView.findViewById(R.id.tv_last_activity);
            parent = itemView.findViewById(R.id.parent);
            title        = itemView.findViewById(R.id.title_label);
            image = itemView.findViewById(R.id.imgSelectedImage);
            more = (Button) itemView.findViewById(R.id.more);
            totalThing = itemView.findViewById(R.id.totalThing);
            name         = itemView.findViewById(R.id.names);
            newLeadFlag = itemView.findViewById(R.id.newleadflag);
            overdueFlag = itemView.findViewById(R.id.overdueflag);
            followupPerson = itemView.findViewById(R.id.followupPerson);
            followuptype = itemView.findViewById(R.id.followuptype);

            followupdate = itemView.findViewById(R.id.followupdate);
            phone 				 = (TextView) itemView.findViewById(R.id.tv_phone);
            emailphone = itemView.findViewById(R.id.tv_emailphone);
            emailLayout = itemView.findViewById(R.id.layout_email);
            email                = (TextView) itemView.findViewById(R.id.tv_email);
            dealAmount  = itemView.findViewById(R.id.tv_deal_amount);
            dealStage = itemView.findViewById(R.id.tv_deal_stage);
            dealDescription = itemView.findViewById(R.id.tv_deal_description);
            ll_dealdesc = itemView.findViewById(R.id.ll_dealdesc);
            tv_probability_of_closure = itemView.findViewById(R.id.tv_probability_of_closure);
            llDealStagefield = itemView.findViewById(R.id.ll_deal_stage);
            organization= itemView.findViewById(R.id.tv_organisation);
            llNotes = itemView.findViewById(R.id.ll_notes);
            llText = itemView.findViewById(R.id.ll_text);
            llCall = itemView.findViewById(R.id.ll_call);
            llphnemail = itemView.findViewById(R.id.ll_phn_email);
            llphnemail1 = itemView.findViewById(R.id.ll_phn_email1);
            llMail = itemView.findViewById(R.id.ll_mail);
            description  = itemView.findViewById(R.id.tv_description);

            tags = itemView.findViewById(R.id.tags);
            products = itemView.findViewById(R.id.products);
            readMore      = itemView.findViewById(R.id.read_more);
            messageCount  = itemView.findViewById(R.id.tv_message_count);

            leadCreated = itemView.findViewById(R.id.tv_lead_created);
            fileCount = itemView.findViewById(R.id.file_count);
            estimateCount = itemView.findViewById(R.id.estimate_count);
            // Clearing the transformation method stops the name and notes from being shown in all
            // caps if the layout or theme applies it.
            name.setTransformationMethod(null);

            description.setTransformationMethod(null);

            call=itemView.findViewById(R.id.call);
            message=itemView.findViewById(R.id.message);
            mail=itemView.findViewById(R.id.mail);
            sliding=itemView.findViewById(R.id.start_layout);
            line=itemView.findViewById(R.id.line);
            bottomLine=itemView.findViewById(R.id.bottom_line);
            top=itemView.findViewById(R.id.top);
            flagDonetext = itemView.findViewById(R.id.flag_done_text);
            tv_lead_interest = itemView.findViewById(R.id.tv_indicator);
            callStatus = itemView.findViewById(R.id.tvCallStatus);
            ll_call_new = itemView.findViewById(R.id.ll_call_new);
            ll_mail_new = itemView.findViewById(R.id.ll_mail_new);
            ll_sms = itemView.findViewById(R.id.ll_sms);
            ll_add_reminder = itemView.findViewById(R.id.ll_add_reminder);
            ll_tasks_new = itemView.findViewById(R.id.ll_tasks_new);
            ll_files_new = itemView.findViewById(R.id.ll_files_new);
            ll_notes_new = itemView.findViewById(R.id.ll_notes_new);
            ll_whatsapp_new = itemView.findViewById(R.id.ll_whatsapp_new);

        }

        private ImageView image;
        private TextView title;
        private TextView messageCount;


    }


    /**
     * Holder for the loading row. It only keeps the progress bar, which onBindViewHolder sets to
     * indeterminate.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder{

        public ProgressBar progressBar;


        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar_load_more);
        }
    }
}
