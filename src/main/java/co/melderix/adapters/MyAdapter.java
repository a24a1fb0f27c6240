/*
 * Binds a paged list of lead records (CustomerInfo) to RecyclerView rows, drawing a null entry as
 * a loading spinner, and wires each item row's buttons to calls, messages, e-mail, WhatsApp,
 * notes, quotes and a popup menu of lead actions. A scroll listener asks the host's ILoadMore for
 * another page when the last visible row comes within three rows of the end; isLoading blocks
 * repeat requests until the host calls setLoaded. Actions that need the host screen cast the
 * Fragment or Context given at construction to one of several known screen types and call it.
 * Server actions go through ApiSender or the Retrofit client, then reload or patch the list, with
 * tabIndex choosing which fragment reload runs.
 */
package co.melderix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.activities.DealsOnlyTimeline;
import co.melderix.adapters.MyAdapterUnqualified.LoadingViewHolder;
import co.melderix.interpace.ILoadMore;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddNotesActivity;
import co.melderix.ui.activities.AttachedFilesList;
import co.melderix.ui.activities.CustomerDetailsActivity;
import co.melderix.ui.activities.DealStagesActivity;
import co.melderix.ui.activities.EditLeadWithSelectedFields;
import co.melderix.ui.activities.Estimates;
import co.melderix.ui.activities.FollowupsByDate;
import co.melderix.ui.activities.LeadProfileNew;
import co.melderix.ui.activities.LostActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.OpenActivityNew;
import co.melderix.ui.activities.WonActivity;
import co.melderix.ui.fragments.OverdueFragment;
import co.melderix.ui.fragments.PipeLineFragment;
import co.melderix.ui.fragments.SearchLead;
import co.melderix.ui.fragments.StarredFragment;
import co.melderix.ui.fragments.TodaysFragment;
import co.melderix.utils.Config;
import co.melderix.utils.Email;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.ValidatePhoneNumber;
import co.melderix.utils.Whatsapp;
import co.melderix.utils.WhatsappMedia;

import com.google.gson.Gson;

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
 * Mixes two view types in one list: ItemViewHolder rows for leads and LoadingViewHolder rows,
 * borrowed from MyAdapterUnqualified, for null placeholder entries.
 */
public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * getItemViewType maps a null list entry to VIEW_TYPE_LOADING and anything else to
     * VIEW_TYPE_ITEM; onCreateViewHolder switches on the same two values.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    /**
     * Stays null until setLoadMore is called, and while it is null, reaching the end of the list
     * requests nothing.
     */
    ILoadMore loadMore;
    /**
     * Set to true right after onLoadMore fires and cleared only by setLoaded, so no further page
     * is requested until the host reports the current one as loaded.
     */
    boolean isLoading;
    SessionManager session;
    /**
     * Must be an Activity, because the constructor casts it, and dialogs, CookieBars and layout
     * inflation below all go through that Activity.
     */
    Context context;
    /**
     * The caller's own list object, not a copy, so items the host appends or removes show up here
     * once a notify call redraws the rows.
     */
    private ArrayList<CustomerInfo> listData;
    private Activity activity;
    /**
     * Overwritten on every bind with the row just bound, so it holds the most recently bound lead
     * rather than the one the user last tapped.
     */
    private CustomerInfo customerInfoForTemplate;
    /**
     * May be null; the star, delete and reassign callbacks then fall back to reloading through the
     * activity instead of through reloadData.
     */
    private Fragment baseFragment;
    /**
     * Selects the reload path in reloadData: 1 pipeline, 2 starred, 3 today, 4 overdue, 5 search;
     * any other value only prints a message.
     */
    private int tabIndex = 1;
    /**
     * The dialog item array built from personsNameArray in buildFollowUpPersons.
     */
    private String[] persons;
    /**
     * Filled together with personsKeyArray by loadFollowUpPersons, so index i of both lists
     * describes the same person; the reassign dialog depends on that alignment.
     */
    private ArrayList<String> personsNameArray;
    private ArrayList<String> personsKeyArray;
    /**
     * Index of the row whose tabSelected flag is cleared and redrawn when a details screen opens;
     * as an int field it starts at 0.
     */
    int selectedTabPosition;
    /**
     * Rows of slack before the end that trigger a load: with 20 items, reaching last visible index
     * 17 gives 17 + 3 = 20, which is at least the count, so the next page is requested.
     */
    int visibleThreshhold = 3;
    /**
     * Refreshed from the layout manager on every scroll event; they hold only the latest snapshot
     * and are not read elsewhere.
     */
    int lastVisibleItem,totalItemCount;

    /**
     * The recycler view must already have its layout manager set, since setupScrollListener reads
     * it once here; a non-Activity context fails the cast on the next line with a
     * ClassCastException.
     */
    public MyAdapter(Context context, ArrayList<CustomerInfo> customerInfoArrayList, int tabIndex, Fragment
            fragment,RecyclerView recyclerView) {
        this.context = context;
        activity = (Activity) this.context;
        baseFragment = fragment;
        listData = customerInfoArrayList;
        this.tabIndex = tabIndex;
        // Registers the paging listener once per adapter; building a second adapter on the same
        // recycler view adds a second listener rather than replacing this one.
        setupScrollListener(recyclerView);
    }

    /**
     * Captures the layout manager at this moment; a manager swapped in later is not seen by the
     * listener, and a manager that is not a LinearLayoutManager fails the cast.
     */
    private void setupScrollListener(RecyclerView recyclerView) {
        // A null manager passes the cast, and the listener then skips all paging work on every
        // scroll.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Runs on every scroll in either direction, so the end-of-list test below is repeated
            // on each scroll step until a load starts.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (linearLayoutManager!=null){
                    // The item count includes any null loading placeholder already in the list, so
                    // the spinner row counts toward the threshold.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Both guards matter: isLoading stops one request per scroll step, and the
                    // count test fires only near the end, e.g. 20 items with last visible index 16
                    // gives 19, which is below 20, so nothing loads yet.
                    if (!isLoading && totalItemCount<=(lastVisibleItem + visibleThreshhold)){
                        if (loadMore !=null){
                            Log.d("LOAD_TEST","Total Item Count "+ totalItemCount);
                            Log.d("LOAD_TEST","Last Visible Item "+ lastVisibleItem);
                            // isLoading is set after onLoadMore returns, so a setLoaded call made
                            // synchronously inside onLoadMore is overwritten; the host has to
                            // clear the flag later, once the page has arrived.
                            loadMore.onLoadMore();
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, such as one the host appends while a page is being fetched, gets the
        // spinner layout instead of a lead row.
        return listData.get(position)==null ? VIEW_TYPE_LOADING :VIEW_TYPE_ITEM;
    }

    /**
     * Supplies the callback the scroll listener fires; until this is set, scrolling to the end
     * does nothing.
     */
    public void setLoadMore(ILoadMore loadMore) {
        this.loadMore = loadMore;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item

        if (viewType == VIEW_TYPE_LOADING){
            // Inflating with a null parent means the layout_ attributes on the XML root are not
            // applied, since there is no parent to build layout params from.
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading,null);
            return new LoadingViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_ITEM){
            View view = LayoutInflater.from(context).inflate(R.layout.pipeline_list_item_new_layout, null);
            return new ItemViewHolder(view);
        }
        // Only reached for a view type other than the two produced by getItemViewType.
        return null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // The holder's class, not the view type value, decides the branch; loading holders skip
        // this block and reach the spinner setup at the end.
        if (viewHolder instanceof ItemViewHolder){
            // Get element from your dataset at this position and replace the
            // contents of the view with that element
            final ItemViewHolder itemViewHolder=(ItemViewHolder)viewHolder;
            // For an ItemViewHolder this entry is non-null, since null entries are given the
            // loading type.
            final CustomerInfo selectedCustomer = listData.get(position);

            String orgType = "";
            try {
                // The organisation type is parsed from the session JSON on every bind; if parsing
                // fails, orgType stays empty, which the name logic below treats the same as B2C.
                JSONObject object = new JSONObject(SessionManager.getFromSession("userInfo"));
                orgType = object.get("orgType").toString();
            } catch (JSONException e) {

                e.printStackTrace();
            }

            String followupPersonName = null;
            String followupType = null;
            String followupPerson = selectedCustomer.getFollowupPerson();
            Log.d("--FOLLOWUP PERSON ----",followupPerson);
            // The server sends the text "null" for missing values, so that literal (any case)
            // becomes "Not Set"; a Java null is not matched by this test and passes through
            // unchanged.
            followupPersonName = "null".equalsIgnoreCase(followupPerson) ? "Not Set" : selectedCustomer.getFollowupPerson();
            followupType = "null".equalsIgnoreCase(selectedCustomer.getFollowUptype()) ? " -- " : selectedCustomer.getFollowUptype();

            String newLeadFlag = selectedCustomer.getNewLeadFlag();
            String overdueFlag = selectedCustomer.getOverdueFlag();

            // Both visibility branches are needed because holders are reused: a row that showed
            // the NEW badge for one lead must hide it when rebound to another lead.
            if ("NEW".equalsIgnoreCase(newLeadFlag)){
                itemViewHolder.newLeadFlag.setVisibility(View.VISIBLE);
            }else {
                itemViewHolder.newLeadFlag.setVisibility(View.GONE);
            }

            // Only "YES" in any letter case shows the overdue badge; any other value, including
            // "null", hides it.
            if ("YES".equalsIgnoreCase(overdueFlag)){
                itemViewHolder.overdueFlag.setVisibility(View.VISIBLE);
            }else {
                itemViewHolder.overdueFlag.setVisibility(View.GONE);
            }

            String leadSince = selectedCustomer.getLeadSince();
            // Each of these fields swaps the "null" literal for the " -- " placeholder; unlike the
            // organisation, an empty string is shown as it is.
            leadSince = "null".equalsIgnoreCase(leadSince) ? " -- " : leadSince;
            String lastActivity = selectedCustomer.getLastActivity();
            lastActivity = "null".equalsIgnoreCase(lastActivity) ? " -- " : lastActivity;
            String dealStage = selectedCustomer.getDealStage();
            dealStage = "null".equalsIgnoreCase(dealStage) ? " -- " : dealStage;
            String org = selectedCustomer.getCustomerOrganization();
            // The organisation counts as missing when it is either "null" or empty, e.g. ""
            // becomes " -- ".
            org = "null".equalsIgnoreCase(org) || "".equalsIgnoreCase(org) ? " -- " : org;
            String dealDescription = selectedCustomer.getDealDescription();
            // Only the container visibility depends on the description; the text is still set
            // further down even when the container is hidden.
            if ("null".equalsIgnoreCase(dealDescription) || "".equalsIgnoreCase(dealDescription)) {
                itemViewHolder.ll_dealdesc.setVisibility(View.GONE);
            } else {
                itemViewHolder.ll_dealdesc.setVisibility(View.VISIBLE);
            }

            String probabilityOfClosure = selectedCustomer.getProbabilityOfClosure();
            // Shown only for a value that is neither "null" nor empty, and the text is set from a
            // second call to the getter.
            if (!"null".equalsIgnoreCase(probabilityOfClosure) && !"".equalsIgnoreCase(probabilityOfClosure)) {
                itemViewHolder.tv_probability_of_closure.setVisibility(View.VISIBLE);
                itemViewHolder.tv_probability_of_closure.setText(selectedCustomer.getProbabilityOfClosure());
            } else {
                itemViewHolder.tv_probability_of_closure.setVisibility(View.GONE);
            }

            itemViewHolder.followupPerson.setText(followupPersonName);
            itemViewHolder.followuptype.setText(followupType);
            itemViewHolder.dealStage.setText(dealStage);
            itemViewHolder.dealDescription.setText(dealDescription);
            itemViewHolder.tv_lead_interest.setText(selectedCustomer.getLeadInterest());
            itemViewHolder.lastActivity.setText(lastActivity);
            itemViewHolder.leadCreated.setText(leadSince);
            // Chooses which name leads the row: for B2C or an unknown type, row 0 reads "1.
            // <customer name>" over the organisation; for any other type the organisation leads
            // and the person goes underneath.
            if (orgType.equalsIgnoreCase("B2C") || orgType.equalsIgnoreCase("")) {
                itemViewHolder.name.setText((position + 1) + ". " + selectedCustomer.getCustomerName());
                itemViewHolder.organization.setText(org);
            } else {
                itemViewHolder.name.setText((position + 1) + ". " + org);
                itemViewHolder.organization.setText(selectedCustomer.getCustomerName());
            }
            // Phone 1 is shown when non-null and non-empty; otherwise the text is cleared so a
            // reused row does not keep the previous lead's number.
            if ((selectedCustomer.getCountryCode1() != "" || "null".equalsIgnoreCase(selectedCustomer.getCountryCode1())) && selectedCustomer.getCustomerPhone1() != "" && !"".equalsIgnoreCase(selectedCustomer.getCustomerPhone1()) && selectedCustomer.getCustomerPhone1() != null) {
                itemViewHolder.phone.setText(selectedCustomer.getCustomerPhone1());
            } else {
                itemViewHolder.phone.setText("");
            }
            // Collapses the whole contact block only when both the e-mail and phone 1 are empty;
            // the e-mail getter must return non-null for length() to work.
            if (selectedCustomer.getCustomerEmail().length() == 0 && "".equalsIgnoreCase(selectedCustomer.getCustomerPhone1())) {
                itemViewHolder.llphnemail.setVisibility(View.GONE);
            } else {
                itemViewHolder.llphnemail.setVisibility(View.VISIBLE);
            }

            // The e-mail line appears only for a non-empty address; the leading comma in the else
            // branch separates it from a phone number drawn beside it.
            if (selectedCustomer.getCustomerEmail().length() > 0) {
                itemViewHolder.emailLayout.setVisibility(View.VISIBLE);
                if (selectedCustomer.getCustomerPhone1() != "") {
                    itemViewHolder.email.setText("" + selectedCustomer.getCustomerEmail());
                } else {
                    itemViewHolder.email.setText("," + selectedCustomer.getCustomerEmail());
                }
            } else {
                itemViewHolder.emailLayout.setVisibility(View.GONE);
            }
            // The empty check and the text shown both use the follow-up date.
            if ("".equalsIgnoreCase(selectedCustomer.getFollowUpDate())) {
                // An empty follow-up date reads "Not Set"; a null date is not matched by this test
                // and goes straight to setText.
                itemViewHolder.followupdate.setText("Not Set");
            } else {
                itemViewHolder.followupdate.setText(selectedCustomer.getFollowUpDate());
            }
            // Any non-empty deal size is shown verbatim, prefixed with "" to form a String; null
            // or empty shows " -- ".
            if (selectedCustomer.getDealSize() != null && selectedCustomer.getDealSize().length() > 0) {
                itemViewHolder.dealAmount.setText("" + selectedCustomer.getDealSize());
            } else {
                itemViewHolder.dealAmount.setText(" -- ");
            }

            // Notes are rendered as HTML whenever they are present.
            if (null != selectedCustomer.getNotes()) {
                // Html.fromHtml interprets markup in the notes, so tags such as line breaks render
                // as formatting instead of appearing as text.
                String description = selectedCustomer.getNotes();
                itemViewHolder.description.setText(Html.fromHtml(description));
            } else {
                itemViewHolder.description.setText(" -- ");
            }

            // A tag string that is just "," counts as empty. split drops trailing empty pieces but
            // keeps leading ones: "a,b," gives ["a","b"], while ",a" gives ["","a"].
            if (selectedCustomer.getTags() != null && selectedCustomer.getTags().length() > 0 && !selectedCustomer.getTags().equalsIgnoreCase(",")) {
                String[] array = selectedCustomer.getTags().split(",");
                itemViewHolder.tags.setTags(array);
                itemViewHolder.tags.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.tags.setVisibility(View.GONE);
            }
            // Products follow the same rule as tags: null, empty or a lone comma hides the chip
            // view.
            if (selectedCustomer.getProducts() != null &&
                    selectedCustomer.getProducts().length() > 0 && !selectedCustomer.getProducts().equalsIgnoreCase(",")) {
                String[] array = selectedCustomer.getProducts().split(",");
                itemViewHolder.products.setTags(array);
                itemViewHolder.products.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.products.setVisibility(View.GONE);
            }
            // Both counts are passed to setText exactly as the model returns them.
            itemViewHolder.fileCount.setText(selectedCustomer.getFileCount());
            itemViewHolder.estimateCount.setText(selectedCustomer.getEstimates());
            // Written on each bind; the row listeners below do not read it and use the captured
            // selectedCustomer instead.
            customerInfoForTemplate = selectedCustomer;
            // The listener is replaced on every bind, so the popup always acts on the lead
            // currently bound to this row; each menu case just forwards to the matching helper
            // method.
            itemViewHolder.more.setOnClickListener(v -> {
                PopupMenu pop = new PopupMenu(context, itemViewHolder.more);
                pop.getMenuInflater().inflate(R.menu.options_popup_new, pop.getMenu());
                pop.setOnMenuItemClickListener(item -> {
                    // Every case, including default, returns true, so each menu click counts as
                    // handled and the menu closes.
                    switch (item.getItemId()) {
                        case R.id.timelineNew:
                            showDealTimeline(selectedCustomer);
                            return true;
                        case R.id.profileNew:
                            showLeadProfile(selectedCustomer);
                            return true;
                        case R.id.reassignNew:
                            loadFollowUpPersons(selectedCustomer);
                            return true;
                        case R.id.directionsRoute:
                            showRouteOnMap(selectedCustomer);
                            return true;
                        case R.id.edit:
                            editCustomer(selectedCustomer);
                            return true;
                        case R.id.edit_deal:
                            showEditDeal(selectedCustomer);
                            return true;
                        case R.id.won:
                            getFollowUpNotesWon(selectedCustomer);
                            return true;
                        case R.id.lost:
                            getFollowUpNotesLost(selectedCustomer);
                            return true;
                        case R.id.delete:
                            showDeleteAlert(selectedCustomer);
                            return true;
                        default:
                            return true;
                    }

                });
                pop.show();
            });

            // Clearing the transformation method removes any all-caps or similar transformation
            // the view would apply, so these labels show exactly as written.
            itemViewHolder.call.setTransformationMethod(null);
            itemViewHolder.message.setTransformationMethod(null);
            itemViewHolder.mail.setTransformationMethod(null);

            // "Read more" is hidden for empty notes or notes of 50 characters or fewer. For longer
            // notes the button is shown.
            if ("".equalsIgnoreCase(selectedCustomer.getNotes())) {
                // Worked cases: empty notes hide the button, 50 characters hide it, 51 characters
                // show it; a null note would fail at the length call, though the row above already
                // handles null for display.
                itemViewHolder.readMore.setVisibility(View.GONE);
            } else if (50 >= selectedCustomer.getNotes().length()) {
                itemViewHolder.readMore.setVisibility(View.GONE);
            } else {
                itemViewHolder.readMore.setVisibility(View.VISIBLE);
            }
            // The dialog gets the raw notes string, so unlike the row, markup is shown as literal
            // text there.
            itemViewHolder.readMore.setOnClickListener(v -> {
                showFullMsgDialog(selectedCustomer.getNotes());
                Log.e("Full Message", selectedCustomer.getNotes());
            });

            itemViewHolder.filesList.setOnClickListener(v -> getAttachedFiles(selectedCustomer));
            // The star view is looked up on every bind instead of being held by the holder.
            View stared = itemViewHolder.itemView.findViewById(R.id.stared);
            // A null star status is drawn as unstarred, matching the toggle rule in
            // RateUnRateLead.
            stared.setBackgroundResource(Boolean.TRUE.equals(selectedCustomer.getStarStatus()) ? R.drawable.star : R.drawable.un_star);
            // position is the index at bind time and is used later to patch listData when the
            // server answers; it stays correct only while no rows are inserted or removed before
            // the reply.
            stared.setOnClickListener(v -> RateUnRateLead(selectedCustomer, position));

            // The lead's name, organisation, e-mail and phone are stored in preferences first; the
            // estimates screen also gets the ID, name, e-mail and estimate count as extras.
            itemViewHolder.btnCreateQuote.setOnClickListener(v -> {
                saveSelectedCustomerInfo(selectedCustomer);
                Intent estimateIntent = new Intent(context, Estimates.class);
                estimateIntent.putExtra("customerID", selectedCustomer.getCustomerID());
                estimateIntent.putExtra("customerName", selectedCustomer.getCustomerName());
                estimateIntent.putExtra("customerEmail", selectedCustomer.getCustomerEmail());
                estimateIntent.putExtra("estimates", selectedCustomer.getEstimates());
                context.startActivity(estimateIntent);
            });

            // The intent carries no extras, so the lead reaches the details screen only through
            // the "screenName" and "CustomerInfo" preference entries written here.
            itemViewHolder.clickableLayout.setOnClickListener(v -> {
                SharedPreferences sp = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("screenName", "Open");
                String customerInfo = new Gson().toJson(selectedCustomer);
                editor.putString("CustomerInfo", customerInfo);
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so a screen opened next that uses the same preferences sees the new
                // values.
                editor.apply();
                // Assumes the list has a non-null entry at selectedTabPosition; a null placeholder
                // or an empty list at that index would throw before the details screen opens.
                listData.get(selectedTabPosition).tabSelected = false;
                notifyItemChanged(selectedTabPosition);
                Intent detailsIntent = new Intent(context, CustomerDetailsActivity.class);
                context.startActivity(detailsIntent);
            });

            // getCustomerPhone2 must be non-null for trim(). Unlike ll_call_new, this handler
            // passes phone 1 whenever either number is present and does not log the call.
            itemViewHolder.call.setOnClickListener(v -> {

                String ph1 = selectedCustomer.getCustomerPhone1().trim();
                String ph2 = selectedCustomer.getCustomerPhone2().trim();
                if ("".equalsIgnoreCase(ph1) && "".equalsIgnoreCase(ph2)) {
                    // The bar appears in the host activity for five seconds; nothing is dialled on
                    // this path.
                    CookieBar.build(activity)
                            .setTitle("Phone Number Not found!!")
                            .setMessage("Phone number does not exist for the lead. Please edit the lead to add a phone number")
                            .setCookiePosition(CookieBar.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setTitleColor(R.color.md_grey_100)
                            .setDuration(5000)
                            .show();
                } else {
                    // PipeLine and Overdue are tested with separate ifs, then an if/else-if chain
                    // starts at TodaysFragment; a host that matches none of these screen types
                    // makes the tap do nothing.
                    if (this.baseFragment instanceof PipeLineFragment) {
                        ((PipeLineFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                    }

                    if (this.baseFragment instanceof OverdueFragment) {
                        ((OverdueFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                    }
                    if (this.baseFragment instanceof TodaysFragment) {
                        ((TodaysFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                    } else if (this.baseFragment instanceof SearchLead) {
                        ((SearchLead) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                    } else if (this.context instanceof DealStagesActivity) {
                        ((DealStagesActivity) context).callPhone(selectedCustomer.getCustomerPhone1());
                    } else if (this.context instanceof FollowupsByDate) {
                        ((FollowupsByDate) context).callPhone(selectedCustomer.getCustomerPhone1());
                    }
                }
            });

            // An empty address opens the no-email dialog; with no app able to handle the send, the
            // ActivityNotFoundException becomes a short toast.
            itemViewHolder.mail.setOnClickListener(v -> {
                try {
                    if ("".equalsIgnoreCase(selectedCustomer.getCustomerEmail())) {
                        showNoEmailAlertDialog();
                    } else {
                        new Email().send(context, selectedCustomer.getCustomerEmail(), "Hello there !!", "");
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
                }
            });

            // The "done" label is shown only for leads whose follow-up is done.
            if ("1".equalsIgnoreCase(selectedCustomer.getFollowupDoneFlag())) {
                itemViewHolder.flagDonetext.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.flagDonetext.setVisibility(View.GONE);
            }

            // Opens the message screen with the whole lead serialised to JSON.
            itemViewHolder.message.setOnClickListener(v -> sendMessage(selectedCustomer));

            // The notes screen receives only the customer ID, not the serialised lead.
            itemViewHolder.llNotes.setOnClickListener(v -> {
                Intent addNotesIntent = new Intent(context, AddNotesActivity.class);
                addNotesIntent.putExtra("customerID", selectedCustomer.getCustomerID());
                context.startActivity(addNotesIntent);

            });
            // Same action as the message button: both open the message screen for this lead.
            itemViewHolder.llText.setOnClickListener(v -> sendMessage(selectedCustomer));
            // Same logic as the call button: phone 1 is dialled whenever either number is present,
            // with no call logging.
            itemViewHolder.llCall.setOnClickListener(v -> {
                    String ph1 = selectedCustomer.getCustomerPhone1().trim();
                    String ph2 = selectedCustomer.getCustomerPhone2().trim();
                    if ("".equalsIgnoreCase(ph1) && "".equalsIgnoreCase(ph2)) {
                        CookieBar.build(activity)
                                .setTitle("Phone Number Not found!!")
                                .setMessage("Phone number does not exist for the lead. Please edit the lead to add a phone number")
                                .setCookiePosition(CookieBar.BOTTOM)
                                .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                                .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                                .setBackgroundColor(R.color.md_red_700)
                                .setMessageColor(R.color.md_white_1000)
                                .setTitleColor(R.color.md_grey_100)
                                .setDuration(5000)
                                .show();
                    } else {
                        if (this.baseFragment instanceof PipeLineFragment) {
                            ((PipeLineFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                        }
                        if (this.baseFragment instanceof OverdueFragment) {
                            ((OverdueFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                        }
                        if (this.baseFragment instanceof TodaysFragment) {
                            ((TodaysFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                        } else if (this.baseFragment instanceof SearchLead) {
                            ((SearchLead) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                        } else if (this.context instanceof DealStagesActivity) {
                            ((DealStagesActivity) context).callPhone(selectedCustomer.getCustomerPhone1());
                        } else if (this.context instanceof FollowupsByDate) {
                            ((FollowupsByDate) context).callPhone(selectedCustomer.getCustomerPhone1());
                        }
                    }
            });
            // Same as the mail button: empty address gives the no-email dialog, otherwise the
            // e-mail helper is started.
            itemViewHolder.llMail.setOnClickListener(v -> {
                try {
                    if ("".equalsIgnoreCase(selectedCustomer.getCustomerEmail())) {
                        showNoEmailAlertDialog();
                    } else {
                        new Email().send(context, selectedCustomer.getCustomerEmail(), "Hello there !!", "");
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
                }
            });
            // Rows alternate backgrounds by index: position 0, shown as "1.", gets the shaded
            // colour and position 1 gets white, so numbered rows 1, 3, 5 are shaded.
            if ((position % 2) == 0) {
                itemViewHolder.parent.setBackgroundColor(context.getResources().getColor(R.color.history_divid));
            } else {
                itemViewHolder.parent.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            boolean val = selectedCustomer.tabSelected;

            // Four cases on the trimmed numbers: none shows the bar; only phone 1 or only phone 2
            // logs the call and dials that number; both log the call and ask which number to use.
            // Emptiness is tested on trimmed copies, but the untrimmed getter value is dialled.
            itemViewHolder.ll_call_new.setOnClickListener(v -> {
                String ph1 = selectedCustomer.getCustomerPhone1().trim();
                String ph2 = selectedCustomer.getCustomerPhone2().trim();
                if ("".equalsIgnoreCase(ph1) && "".equalsIgnoreCase(ph2)) {
                    CookieBar.build(activity)
                            .setTitle("Phone Number Not found!!")
                            .setMessage("Phone number does not exist for the lead. Please edit the lead to add a phone number")
                            .setCookiePosition(CookieBar.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setTitleColor(R.color.md_grey_100)
                            .setDuration(5000)
                            .show();
                } else if (!"".equalsIgnoreCase(ph1) && "".equalsIgnoreCase(ph2)) {
                    // The log request is sent only with a network present and is not awaited, so
                    // dialling goes ahead whether or not the log succeeds.
                    callLogApi(selectedCustomer.getCustomerID());
                    if (this.baseFragment instanceof PipeLineFragment) {
                        ((PipeLineFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                    }
                    if (this.baseFragment instanceof OverdueFragment) {
                        ((OverdueFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                    }
                    if (this.baseFragment instanceof TodaysFragment) {
                        ((TodaysFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                    } else if (this.baseFragment instanceof SearchLead) {
                        ((SearchLead) baseFragment).callPhone(selectedCustomer.getCustomerPhone1());
                    } else if (this.context instanceof DealStagesActivity) {
                        ((DealStagesActivity) context).callPhone(selectedCustomer.getCustomerPhone1());
                    } else if (this.context instanceof FollowupsByDate) {
                        ((FollowupsByDate) context).callPhone(selectedCustomer.getCustomerPhone1());
                    }
                } else if ("".equalsIgnoreCase(ph1) && !"".equalsIgnoreCase(ph2)) {
                    // Worked case: phone 1 "" and phone 2 non-empty lands here, and phone 2 is
                    // passed to the host's callPhone.
                    callLogApi(selectedCustomer.getCustomerID());
                    if (this.baseFragment instanceof PipeLineFragment) {
                        ((PipeLineFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone2());
                    }
                    if (this.baseFragment instanceof OverdueFragment) {
                        ((OverdueFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone2());
                    }
                    if (this.baseFragment instanceof TodaysFragment) {
                        ((TodaysFragment) baseFragment).callPhone(selectedCustomer.getCustomerPhone2());
                    } else if (this.baseFragment instanceof SearchLead) {
                        ((SearchLead) baseFragment).callPhone(selectedCustomer.getCustomerPhone2());
                    } else if (this.context instanceof DealStagesActivity) {
                        ((DealStagesActivity) context).callPhone(selectedCustomer.getCustomerPhone2());
                    } else if (this.context instanceof FollowupsByDate) {
                        ((FollowupsByDate) context).callPhone(selectedCustomer.getCustomerPhone2());
                    }
                } else if (!"".equalsIgnoreCase(ph1) && !"".equalsIgnoreCase(ph2)) {
                    callLogApi(selectedCustomer.getCustomerID());
                    // The call is logged before the user chooses a number, so cancelling the
                    // chooser still leaves a logged call.
                    showDialogForPhoneNumSelection(selectedCustomer);
                }

            });

            // SMS needs at least one number; the template chooser opens in "text" mode, which
            // offers two options with no file sharing.
            itemViewHolder.ll_sms.setOnClickListener(v -> {
                String ph1 = selectedCustomer.getCustomerPhone1().trim();
                String ph2 = selectedCustomer.getCustomerPhone2().trim();
                if ("".equalsIgnoreCase(ph1) && "".equalsIgnoreCase(ph2)) {
                    CookieBar.build(activity)
                            .setTitle("Phone Number Not found!!")
                            .setMessage("Phone number does not exist for the lead. Please edit the lead to add a phone number")
                            .setCookiePosition(CookieBar.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setTitleColor(R.color.md_grey_100)
                            .setDuration(5000)
                            .show();
                } else {
                    showAlertForTemplate(selectedCustomer, "text");
                }
            });

            // No e-mail check is made here, because showAlertForTemplate itself shows the no-email
            // dialog in "email" mode.
            itemViewHolder.ll_mail_new.setOnClickListener(v -> {
                showAlertForTemplate(selectedCustomer, "email");
            });

            // Same emptiness test as the call buttons, but the bar stays ten seconds and points
            // the user to the edit screen.
            itemViewHolder.ll_whatsapp_new.setOnClickListener(v -> {
                String ph1 = selectedCustomer.getCustomerPhone1().trim();
                String ph2 = selectedCustomer.getCustomerPhone2().trim();
                if ("".equalsIgnoreCase(ph1) && "".equalsIgnoreCase(ph2)) {
                    CookieBar.build(activity)
                            .setTitle("Phone Number Not found!!")
                            .setMessage("Phone number does not exist for the lead. You can add phone number in Edit Lead screen")
                            .setCookiePosition(CookieBar.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setTitleColor(R.color.md_green_100)
                            .setDuration(10000)
                            .show();
                } else {
                    showAlertForTemplate(selectedCustomer, "whatsapp");
                }
            });

            // Opens the follow-up screen with the lead as JSON and calledFrom set to "qualified".
            itemViewHolder.ll_add_reminder.setOnClickListener(v -> getFollowUpNotes(selectedCustomer));

            String leadInterest = selectedCustomer.getLeadInterest();
            // The ribbon shows for any non-empty interest value and is hidden for null or empty,
            // so a reused row never keeps a stale ribbon.
            if (null != leadInterest && !leadInterest.isEmpty()) {
                itemViewHolder.ribbon_layout.setVisibility(View.VISIBLE);
                itemViewHolder.actv_ribbon_text.setText(leadInterest);
                // Context.getColor exists only from API 23, so on older devices the ribbon text is
                // set but keeps whatever background the layout or an earlier bind left.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The switch is case-sensitive: "HOT", "WARM" and "COLD" get their own
                    // colours, while "hot" or any other value falls to the purple default.
                    switch(leadInterest){
                        case "HOT":
                            itemViewHolder.actv_ribbon_text.setBackgroundColor(context.getColor(R.color.md_red_A200));
                            break;
                        case "WARM":
                            itemViewHolder.actv_ribbon_text.setBackgroundColor(context.getColor(R.color.md_yellow_500));
                            break;
                        case "COLD":
                            itemViewHolder.actv_ribbon_text.setBackgroundColor(context.getColor(R.color.md_light_blue_A100));
                            break;
                        default:
                            itemViewHolder.actv_ribbon_text.setBackgroundColor(context.getColor(R.color.md_deep_purple_A100));
                            break;
                    }
                }
            } else {
                itemViewHolder.ribbon_layout.setVisibility(View.GONE);
            }

        }
        // Loading rows only need their progress bar set to indeterminate; they have no data to
        // bind.
        if (viewHolder instanceof LoadingViewHolder){
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }

    }

    /**
     * Offers phone 1 as item 0 and phone 2 as item 1; the chosen number goes to the same host
     * dispatch used by the call buttons, and Cancel just closes.
     */
    private void showDialogForPhoneNumSelection(CustomerInfo customerInfo) {
        String[] phnNumLists = {"Call " + customerInfo.getCustomerPhone1(), "Call " + customerInfo.getCustomerPhone2()};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setItems(phnNumLists, (dialog, which) -> {
            switch (which) {
                case 0:
                    if (this.baseFragment instanceof PipeLineFragment) {
                        ((PipeLineFragment) baseFragment).callPhone(customerInfo.getCustomerPhone1());
                    }
                    if (this.baseFragment instanceof OverdueFragment) {
                        ((OverdueFragment) baseFragment).callPhone(customerInfo.getCustomerPhone1());
                    }
                    if (this.baseFragment instanceof TodaysFragment) {
                        ((TodaysFragment) baseFragment).callPhone(customerInfo.getCustomerPhone1());
                    } else if (this.baseFragment instanceof SearchLead) {
                        ((SearchLead) baseFragment).callPhone(customerInfo.getCustomerPhone1());
                    } else if (this.context instanceof DealStagesActivity) {
                        ((DealStagesActivity) context).callPhone(customerInfo.getCustomerPhone1());
                    } else if (this.context instanceof FollowupsByDate) {
                        ((FollowupsByDate) context).callPhone(customerInfo.getCustomerPhone1());
                    }
                    break;
                case 1:
                    if (this.baseFragment instanceof PipeLineFragment) {
                        ((PipeLineFragment) baseFragment).callPhone(customerInfo.getCustomerPhone2());
                    }
                    if (this.baseFragment instanceof OverdueFragment) {
                        ((OverdueFragment) baseFragment).callPhone(customerInfo.getCustomerPhone2());
                    }
                    if (this.baseFragment instanceof TodaysFragment) {
                        ((TodaysFragment) baseFragment).callPhone(customerInfo.getCustomerPhone2());
                    } else if (this.baseFragment instanceof SearchLead) {
                        ((SearchLead) baseFragment).callPhone(customerInfo.getCustomerPhone2());
                    } else if (this.context instanceof DealStagesActivity) {
                        ((DealStagesActivity) context).callPhone(customerInfo.getCustomerPhone2());
                    } else if (this.context instanceof FollowupsByDate) {
                        ((FollowupsByDate) context).callPhone(customerInfo.getCustomerPhone2());
                    }
                    break;
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        // The list view exists once create() has applied the items, so the divider can be styled
        // before show().
        ListView lv = alert.getListView();
        lv.setDivider(new ColorDrawable(Color.GRAY)); // set color
        lv.setDividerHeight(1); // set height
        alert.show();
    }

    /**
     * In "email" mode with a null or empty address, only the no-email dialog appears. Otherwise
     * "text" gets two options and "email" or "whatsapp" get a third for file sharing; index 0 asks
     * the host to pick a template, 1 acts directly, 2 asks the host to pick a file.
     */
    private void showAlertForTemplate(CustomerInfo customerInfo, String forMode) {
        if (forMode.equals("email") && (customerInfo.getCustomerEmail() == null || customerInfo.getCustomerEmail().isEmpty())) {
            showNoEmailAlertDialog();
        } else {
            // The e-mail log is sent when the chooser opens, before any option is picked, so a
            // cancelled chooser is still logged.
            if (forMode.equals("email"))
                callEmailLogApi(customerInfo.getCustomerID());
            String[] options = {"Choose from templates", "Proceed without template"};
            if (forMode.equals("email") || forMode.equals("whatsapp")) {
                options = new String[]{"Choose from templates", "Proceed without template", "Share a File"};
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setItems(options, (dialog, which) -> {
                switch (which) {
                    case 0:
                        if (this.baseFragment instanceof PipeLineFragment) {
                            ((PipeLineFragment) baseFragment).chooseTemplate(customerInfo, forMode);
                        } else if (this.baseFragment instanceof TodaysFragment) {
                            ((TodaysFragment) baseFragment).chooseTemplate(customerInfo, forMode);
                        } else if (this.baseFragment instanceof OverdueFragment) {
                            ((OverdueFragment) baseFragment).chooseTemplate(customerInfo, forMode);
                        } else if (this.baseFragment instanceof SearchLead) {
                            ((SearchLead) baseFragment).chooseTemplate(customerInfo, forMode);
                        } else if (this.context instanceof DealStagesActivity) {
                            ((DealStagesActivity) context).chooseTemplate(customerInfo, forMode);
                        } else if (this.context instanceof FollowupsByDate) {
                            ((FollowupsByDate) context).chooseTemplate(customerInfo, forMode);
                        }
                        break;
                    case 1:
                        // With no template, WhatsApp is opened with "Hello" when phone 1 starts
                        // with "+"; otherwise the user is first warned that the country code is
                        // missing.
                        if (forMode.equals("whatsapp")) {
                            String countryCode = customerInfo.getCountryCode1();
                            String defaultMessage = "Hello";
                            boolean hasCountryCode = containsCountryCode(customerInfo.getCustomerPhone1());
                            if (hasCountryCode) {
                                openWhatsapp(customerInfo, defaultMessage);
                            } else {
                                showCountryCodeMissingAlert(customerInfo, defaultMessage);
                            }
                        } else if (forMode.equals("text")) {
                            sendMessage(customerInfo);
                        } else {
                            try {
                                // The address was already found non-empty to reach this chooser,
                                // so this check guards only an address that is exactly empty.
                                if ("".equalsIgnoreCase(customerInfo.getCustomerEmail())) {
                                    showNoEmailAlertDialog();
                                } else {
                                    new Email().send(context, customerInfo.getCustomerEmail(), "Hello there !!", "");
                                }
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 2:
                        if (this.baseFragment instanceof PipeLineFragment) {
                            ((PipeLineFragment) baseFragment).chooseFileToShare(customerInfo, forMode);
                        } else if (this.baseFragment instanceof TodaysFragment) {
                            ((TodaysFragment) baseFragment).chooseFileToShare(customerInfo, forMode);
                        } else if (this.baseFragment instanceof SearchLead) {
                            ((SearchLead) baseFragment).chooseFileToShare(customerInfo, forMode);
                        } else if (this.baseFragment instanceof OverdueFragment) {
                            ((OverdueFragment) baseFragment).chooseFileToShare(customerInfo, forMode);
                        } else if (this.context instanceof DealStagesActivity) {
                            ((DealStagesActivity) context).chooseFileToShare(customerInfo, forMode);
                        } else if (this.context instanceof FollowupsByDate) {
                            ((FollowupsByDate) context).chooseFileToShare(customerInfo, forMode);
                        }
                        break;
                }
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            ListView lv = alert.getListView();
            lv.setDivider(new ColorDrawable(Color.GRAY)); // set color
            lv.setDividerHeight(1); // set height
            alert.show();
        }
    }

    /**
     * Only a leading "+" after trimming counts: "+44 20" and " +1 555" pass, "0044 20" and null do
     * not.
     */
    private boolean containsCountryCode(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.trim().startsWith("+"))
            return true;
        return false;
    }

    /**
     * The WhatsApp log is sent first, outside the try block, so it goes out even if opening
     * WhatsApp fails, and its own exceptions are not turned into the toast below.
     */
    private void openWhatsapp(CustomerInfo customerInfo, String defaultMessage) {
        callWhatsappLogApi(customerInfo.getCustomerID(), defaultMessage);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String phoneNumberWithCountryCode = customerInfo.getCustomerPhone1();
            ValidatePhoneNumber validatePhoneNumber = new ValidatePhoneNumber(context);
            ValidatePhoneNumber.PhoneNumber pnum = validatePhoneNumber.validate(phoneNumberWithCountryCode);
            String cntryCode = pnum.countryCode;
            String phnNumber = pnum.phoneNumber;
            // When validation yields no country code, the code matched to the SIM's country
            // replaces it; that lookup returns "" when nothing matches.
            if (cntryCode == null || cntryCode.isEmpty()) {
                cntryCode = GetCountryCallingCode(context);
            }
            // The bare ACTION_VIEW intent is handed to the Whatsapp helper along with the country
            // code, number and message; any exception along the way becomes a long toast carrying
            // its message.
            new Whatsapp().handleWhatsapp(context, intent, cntryCode, phnNumber, defaultMessage);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as openWhatsapp, but the log text is "Shared a File" and the WhatsappMedia helper
     * receives the file URI in place of a message.
     */
    private void openWhatsappForFileShare(CustomerInfo customerInfo, Uri fileUri) {
        callWhatsappLogApi(customerInfo.getCustomerID(), "Shared a File");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String phoneNumberWithCountryCode = customerInfo.getCustomerPhone1();
            ValidatePhoneNumber validatePhoneNumber = new ValidatePhoneNumber(context);
            ValidatePhoneNumber.PhoneNumber pnum = validatePhoneNumber.validate(phoneNumberWithCountryCode);
            String cntryCode = pnum.countryCode;
            String phnNumber = pnum.phoneNumber;
            if (cntryCode == null || cntryCode.isEmpty()) {
                cntryCode = GetCountryCallingCode(context);
            }
            new WhatsappMedia().handleWhatsapp(context, intent, cntryCode, phnNumber, fileUri);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Warns that phone 1 has no country code; Continue still opens WhatsApp, relying on the
     * SIM-country fallback inside openWhatsapp, and the transparent window lets the custom
     * layout's own shape show.
     */
    private void showCountryCodeMissingAlert(CustomerInfo customerInfo, String defaultMessage) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.alert_country_code_not_found, null);
            builder.setView(view);
            AppCompatTextView acTvConfirmCancel = (AppCompatTextView) view.findViewById(R.id.actv_cancel);
            AppCompatTextView acTvConfirm = (AppCompatTextView) view.findViewById(R.id.actv_continue);
            final AlertDialog dialog = builder.create();
            acTvConfirmCancel.setOnClickListener(v -> dialog.dismiss());
            acTvConfirm.setOnClickListener(v -> {
                openWhatsapp(customerInfo, defaultMessage);
                dialog.dismiss();
            });
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The file-sharing twin of showCountryCodeMissingAlert: Continue goes to
     * openWhatsappForFileShare with the same URI.
     */
    private void showCountryCodeMissingAlertMedia(CustomerInfo customerInfo, Uri fileUri) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.alert_country_code_not_found, null);
            builder.setView(view);
            AppCompatTextView acTvConfirmCancel = (AppCompatTextView) view.findViewById(R.id.actv_cancel);
            AppCompatTextView acTvConfirm = (AppCompatTextView) view.findViewById(R.id.actv_continue);
            final AlertDialog dialog = builder.create();
            acTvConfirmCancel.setOnClickListener(v -> dialog.dismiss());
            acTvConfirm.setOnClickListener(v -> {
                openWhatsappForFileShare(customerInfo, fileUri);
                dialog.dismiss();
            });
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Copies the default parameters into a map, where a repeated name keeps its last value, adds
     * the customer ID and posts it. The response is ignored, a failure shows the generic error
     * toast, and offline nothing is sent and no message appears.
     */
    private void callEmailLogApi(String customerID) {
        try {
            if (Utils.isInternetConnected(context)) {
                List<NameValuePair> defaultParams = Utils.getDefaultParams();
                Map<String, String> params = new HashMap<>();
                for (NameValuePair defaultParam : defaultParams) {
                    String key = defaultParam.getName();
                    String value = defaultParam.getValue();
                    params.put(key, value);
                }
                params.put("customerID", customerID);
                Call<HashMap<String, Object>> logCall = ApiClient.getRetrofitClient(context).timelineEmailLoggerAPIJSON(params);
                logCall.enqueue(new Callback<HashMap<String, Object>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                        Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Like the e-mail logger, but also sends the message text as "messageSent", e.g. "Hello" or
     * "Shared a File"; it has no try block of its own.
     */
    private void callWhatsappLogApi(String customerID, String defaultMessage) {
        if (Utils.isInternetConnected(context)) {
            List<NameValuePair> defaultParams = Utils.getDefaultParams();
            Map<String, String> params = new HashMap<>();
            for (NameValuePair defaultParam : defaultParams) {
                String key = defaultParam.getName();
                String value = defaultParam.getValue();
                params.put(key, value);
            }
            params.put("customerID", customerID);
            params.put("messageSent", defaultMessage);
            Call<HashMap<String, Object>> logCall = ApiClient.getRetrofitClient(context).timelineWhatsappLoggerAPIJSON(params);
            logCall.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Logs a call for the customer ID; like the other loggers it skips silently when offline and
     * only reports failures.
     */
    private void callLogApi(String customerID) {
        if (Utils.isInternetConnected(context)) {
            List<NameValuePair> defaultParams = Utils.getDefaultParams();
            Map<String, String> params = new HashMap<>();
            for (NameValuePair defaultParam : defaultParams) {
                String key = defaultParam.getName();
                String value = defaultParam.getValue();
                params.put(key, value);
            }
            params.put("customerID", customerID);
            Call<HashMap<String, Object>> logCall = ApiClient.getRetrofitClient(context).timelineCallLoggerAPIJSON(params);
            logCall.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows a custom no-email layout whose close icon dismisses it; the dialog is left cancelable,
     * so back and outside taps close it too.
     */
    private void showNoEmailAlertDialog() {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.alert_email_not_found, null);
            builder.setView(view);
            ImageView ivCloseIcon = (ImageView) view.findViewById(R.id.iv_close);
            final androidx.appcompat.app.AlertDialog dialog = builder.create();
            ivCloseIcon.setOnClickListener(v -> {
                dialog.dismiss();
            });
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Uppercases the SIM's ISO country and scans R.array.CountryCodes, where each entry must hold
     * a comma: the part after it is compared with the ISO value and the part before it is returned
     * on the first match, or "" if none matches.
     */
    public String GetCountryCallingCode(Context context) {
        String countryId = null;
        String countryCode = "";
        TelephonyManager telephonyMngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        countryId = telephonyMngr.getSimCountryIso().toUpperCase();
        String[] arrCountryCode = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < arrCountryCode.length; i++) {
            String[] arrDial = arrCountryCode[i].split(",");
            if (arrDial[1].trim().equals(countryId.trim())) {
                countryCode = arrDial[0];
                break;
            }
        }
        return countryCode;
    }

    /**
     * Stores four display fields under CUSTOMER_INFO_* keys for the estimates flow; apply() writes
     * them asynchronously.
     */
    private void saveSelectedCustomerInfo(CustomerInfo customerInfo) {

        SharedPreferences sp = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CUSTOMER_INFO_NAME", customerInfo.getCustomerName());
        editor.putString("CUSTOMER_INFO_ORG", customerInfo.getCustomerOrganization());
        editor.putString("CUSTOMER_INFO_EMAIL", customerInfo.getCustomerEmail());
        editor.putString("CUSTOMER_INFO_PHONE", customerInfo.getCustomerPhone1());
        editor.apply();

    }

    /**
     * Counts null loading placeholders as rows too, which is what lets a spinner row appear at the
     * end.
     */
    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * The host calls this after a requested page is in place; until then isLoading blocks further
     * onLoadMore calls.
     */
    public void setLoaded() {
        isLoading=false;
    }


    /**
     * A titleless dialog shows the full text in the R.id.amountEdit view, and the R.id.update
     * button only closes it.
     */
    private void showFullMsgDialog(String msg) {
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.full_msg_dialog);
        Button update = (Button) dialog.findViewById(R.id.update);
        TextView messageText = dialog.findViewById(R.id.amountEdit);
        messageText.setText(msg);
        update.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Toggles the star on a lead. A null star status counts as unstarred, so the call stars it.
     */
    private void RateUnRateLead(final CustomerInfo selectedCustomer, final int position) {
        // Offline, nothing happens and no message is shown. The URL and toast text are fixed from
        // the star status at tap time, before the request goes out.
        if (Utils.isInternetConnected(this.context)) {
            String apiUrl = Boolean.TRUE.equals(selectedCustomer.getStarStatus())
                    ? Config.UnStarred : Config.SetStarred;
            String toastMessage = Boolean.TRUE.equals(selectedCustomer.getStarStatus())
                    ? "Lead successfully UnStarred" : "Lead successfully Starred";
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", selectedCustomer.getCustomerID()));

            new ApiSender(this.context, (ctx, activity, response) -> {
                try {
                    JSONObject object = new JSONObject(response);
                    // statusCode arrives as a string and must parse to 1 for success; any other
                    // number shows the server's statusMessage instead.
                    if (Integer.parseInt(object.getString("statusCode")) == 1) {
                        Utils.showToast(ctx, toastMessage);
                        if (this.baseFragment != null) {
                            // Flips the local flag and redraws only this row, rather than
                            // reloading. A null status counts as unstarred.
                            listData.get(position).setStarStatus(!Boolean.TRUE.equals(selectedCustomer.getStarStatus()));
                            notifyItemChanged(position);
                        } else {
                            // With no fragment, the refresh goes through the activity: the
                            // DealStagesActivity one reloads its stage list, and any other context
                            // is cast to FollowupsByDate. this.activity is the field, not the
                            // callback's activity parameter.
                            if (this.activity instanceof DealStagesActivity) {
                                ((DealStagesActivity) this.activity).getCustomerDealStageWise();
                            } else {
                                ((FollowupsByDate) ctx).loadContacts();
                            }
                        }
                    } else {
                        Utils.showToast(ctx, object.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params).execute(apiUrl, "GET");
        }
    }

    /**
     * Sends the whole lead as Gson JSON under "customerInfo"; the intent is built with the
     * application context but started with the activity context.
     */
    private void sendMessage(CustomerInfo selectedCustomer) {
        Intent intent = new Intent(context.getApplicationContext(), MessageActivity.class);
        Bundle bundle = new Bundle();
        String customerinfo = new Gson().toJson(selectedCustomer);
        bundle.putString("customerInfo", customerinfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The follow-up screen also gets calledFrom = "qualified"; an exception while starting it
     * becomes a long toast.
     */
    private void getFollowUpNotes(CustomerInfo customerInfo) {
        try {
            Intent addFollowUp = new Intent(context.getApplicationContext(), OpenActivityNew.class);
            Bundle bundle = new Bundle();
            String customerinfo = new Gson().toJson(customerInfo);
            bundle.putString("customerInfo", customerinfo);
            bundle.putString("calledFrom", "qualified");
            addFollowUp.putExtras(bundle);
            context.startActivity(addFollowUp);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the won screen with the lead as JSON, reached from the popup menu's won item.
     */
    private void getFollowUpNotesWon(CustomerInfo customerInfo) {
        try {
            Intent wonIntent = new Intent(context.getApplicationContext(), WonActivity.class);
            Bundle bundle = new Bundle();
            String customerinfo = new Gson().toJson(customerInfo);
            bundle.putString("customerInfo", customerinfo);
            wonIntent.putExtras(bundle);
            context.startActivity(wonIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the attached-files list for this lead, reached from the row's files button.
     */
    private void getAttachedFiles(CustomerInfo customerInfo) {
        try {
            Intent filesIntent = new Intent(context.getApplicationContext(), AttachedFilesList.class);
            Bundle bundle = new Bundle();
            String customerinfo = new Gson().toJson(customerInfo);
            bundle.putString("customerInfo", customerinfo);
            filesIntent.putExtras(bundle);
            context.startActivity(filesIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the lost screen with the lead as JSON, reached from the popup menu's lost item.
     */
    private void getFollowUpNotesLost(CustomerInfo customerInfo) {
        try {
            Intent lostIntent = new Intent(context.getApplicationContext(), LostActivity.class);
            Bundle bundle = new Bundle();
            String customerinfo = new Gson().toJson(customerInfo);
            bundle.putString("customerInfo", customerinfo);
            lostIntent.putExtras(bundle);
            context.startActivity(lostIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Besides the JSON, the customer ID is passed on its own as "customerId", with a lower-case d
     * unlike the other screens' "customerID".
     */
    private void editCustomer(final CustomerInfo selectedCustomer) {
        try {
            Intent editIntent = new Intent(context.getApplicationContext(), EditLeadWithSelectedFields.class);
            Bundle bundle = new Bundle();
            bundle.putString("customerInfo", new Gson().toJson(selectedCustomer));
            bundle.putString("customerId", selectedCustomer.getCustomerID());
            editIntent.putExtras(bundle);
            context.startActivity(editIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Repeats the row-tap steps: it stores screen name and lead JSON in preferences, clears
     * tabSelected at selectedTabPosition, then opens the details screen with no extras.
     */
    private void showEditDeal(CustomerInfo selectedCustomer) {
        try {
            SharedPreferences sp = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("screenName", "Open");
            editor.putString("CustomerInfo", new Gson().toJson(selectedCustomer));
            editor.apply();
            listData.get(selectedTabPosition).tabSelected = false;
            notifyItemChanged(selectedTabPosition);
            Intent detailsIntent = new Intent(context, CustomerDetailsActivity.class);
            context.startActivity(detailsIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation before deleting; OK runs deleteCustomer, and Cancel has an empty
     * handler, so it only closes the dialog.
     */
    private void showDeleteAlert(final CustomerInfo selectedCustomer) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(Config.AppName);
            alert.setMessage("Are you sure you want to delete this?");
            alert.setPositiveButton("OK", (dialog, whichButton) -> {
                deleteCustomer(selectedCustomer);
            });
            alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
            });
            alert.show();
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the star toggle, an offline delete shows the no-network dialog. On success the list
     * reloads through reloadData when a fragment is set, otherwise the context is cast to
     * FollowupsByDate and reloaded.
     */
    private void deleteCustomer(final CustomerInfo selectedCustomer) {
        try {
            if (Utils.isInternetConnected(context)) {
                List<NameValuePair> params = Utils.getDefaultParams();
                params.add(new BasicNameValuePair("customerID", selectedCustomer.getCustomerID()));
                new ApiSender(context, (ctx, activity, response) -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (Integer.parseInt(object.getString("statusCode")) == 1) {
                            Utils.showToast(ctx, "Successfully deleted");
                            if (this.baseFragment != null) {
                                Log.d("RELOAD DATA CALLED", "FIRST ONE");
                                reloadData();
                            } else {
                                ((FollowupsByDate) ctx).loadContacts();
                            }
                        } else {
                            Utils.showToast(ctx, object.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, params).execute(Config.DeleteCustomer, "GET");
            } else {
                Utils.showNonetworkDialog(context);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each case casts baseFragment to the type that matches tabIndex, so the index given at
     * construction must agree with the fragment passed, or the cast throws; pages reload from
     * position 0 and tab 5 closes the search view.
     */
    private void reloadData() {
        switch (tabIndex) {
            case 1:
                ((PipeLineFragment) this.baseFragment).loadContactsFromXPosition(0);
                break;
            case 2:
                ((StarredFragment) this.baseFragment).load10ContactsFromXPosition(0);
                break;
            case 3:
                ((TodaysFragment) this.baseFragment).loadContactsFromXPosition(0);
                break;
            case 4:
                Log.d("INSIDE OVERDUE!!!", "SECOND ONE ONE");
                ((OverdueFragment) this.baseFragment).loadContactsFromXPosition(0);
                break;
            case 5:
                ((SearchLead) this.baseFragment).closeSearchView();
                break;
            default:
                System.out.println("No tab index found in customer info");
                break;
        }
    }

    /**
     * Empty address gives the no-email dialog; otherwise each literal "<br />" is removed from
     * subject and message, e.g. "Hi<br />there" becomes "Hithere", and a null subject or message
     * is passed on unchanged.
     */
    public void sendEmailWithTemplate(EmailTemplateModel selectedModel, CustomerInfo customerInfo) {
        try {
            if ("".equalsIgnoreCase(customerInfo.getCustomerEmail())) {
                showNoEmailAlertDialog();
            } else {
                //Template Model Fields
                String sub = selectedModel.getEmailSubject();
                if (null != sub) {
                    sub = sub.replaceAll("<br />", "");
                }
                String message = selectedModel.getEmailMessage();
                if (null != message) {
                    message = message.replaceAll("<br />", "");
                }
                new Email().send(context, customerInfo.getCustomerEmail(), sub, message);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses a fixed subject "Hello" and body "Dear Customer, " once its "<br />" is removed, and
     * hands the file URI to the e-mail helper.
     */
    public void sendEmailWithAttachment(Uri fileUri, CustomerInfo customerInfo) {
        try {
            if ("".equalsIgnoreCase(customerInfo.getCustomerEmail())) {
                showNoEmailAlertDialog();
            } else {
                String sub = "Hello".replaceAll("<br />", "");
                String message = "Dear Customer, <br />".replaceAll("<br />", "");
                new Email().sendWithAttachment(context, customerInfo.getCustomerEmail(), sub, message, fileUri);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Strips "<br />" from the template text and routes it like the no-template WhatsApp case: a
     * "+" on phone 1 opens WhatsApp directly, otherwise the country-code warning appears first.
     */
    public void sendTextWithTemplate(WhatsappTemplateModel selectedModel, CustomerInfo customerInfo) {
        try {
            String message = selectedModel.getTextMessage();
            if (null != message) {
                message = message.replaceAll("<br />", "");
            }
            String countryCode = customerInfo.getCountryCode1();
            boolean hasCountryCode = containsCountryCode(customerInfo.getCustomerPhone1());
            if (hasCountryCode) {
                openWhatsapp(customerInfo, message);
            } else {
                showCountryCodeMissingAlert(customerInfo, message);
            }

        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same routing as sendTextWithTemplate, but the file URI travels in place of a message.
     */
    public void sendWhatsappWithMedia(Uri fileUri, CustomerInfo customerInfo) {
        try {
            String countryCode = customerInfo.getCountryCode1();
            boolean hasCountryCode = containsCountryCode(customerInfo.getCustomerPhone1());
            if (hasCountryCode) {
                openWhatsappForFileShare(customerInfo, fileUri);
            } else {
                showCountryCodeMissingAlertMedia(customerInfo, fileUri);
            }

        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the follow-up people and rebuilds both parallel lists from scratch before showing
     * the reassign dialog; offline nothing happens. org.json's getJSONArray throws on a missing
     * key, which lands in the JSONException catch and shows no dialog.
     */
    public void loadFollowUpPersons(final CustomerInfo selectedCustomer) {
        try {
            if (Utils.isInternetConnected(this.activity)) {
                List<NameValuePair> params = Utils.getDefaultParams();
                new ApiSender(this.context, (ctx, activity, response) -> {
                    try {

                        Log.d("responseCallback", "responseCallback: " + response);
                        JSONObject object = new JSONObject(response);
                        if (Integer.parseInt(object.getString("statusCode")) == 1) {
                            personsNameArray = new ArrayList<String>();
                            personsKeyArray = new ArrayList<>();
                            if (object.getJSONArray("followupPersons") != null) {
                                JSONArray array = object.getJSONArray("followupPersons");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject person = array.getJSONObject(i);
                                    // Each person entry must carry both keys; one missing key
                                    // aborts the loop, leaving a partial list and no dialog.
                                    personsNameArray.add(person.getString("userDisplayName"));
                                    personsKeyArray.add(person.getString("followUpPerson"));
                                }
                            }
                            buildFollowUpPersons(selectedCustomer);
                        } else {
                            Utils.showToast(ctx, object.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, params).execute(Config.GetFollowUpPersons, "GET");
            }
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The parameters are built before the connectivity check; offline the request is skipped with
     * no message. On success the list reloads through reloadData, or through FollowupsByDate when
     * no fragment is set.
     */
    private void updateFollowUpPerson(final String followUpPerson, final String personName, final CustomerInfo selectedCustomer) {
        try {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", selectedCustomer.getCustomerID()));
            params.add(new BasicNameValuePair("followUpPerson", followUpPerson));
            if (Utils.isInternetConnected(this.activity)) {
                new ApiSender(this.context, (ctx, activity, response) -> {
                    try {

                        JSONObject object = new JSONObject(response);
                        if (Integer.parseInt(object.getString("statusCode")) == 1) {
                            Utils.showToast(ctx, selectedCustomer.getCustomerName() + " is succesfully assigned to " + personName);
                            if (this.baseFragment != null) {
                                reloadData();
                            } else {
                                ((FollowupsByDate) ctx).loadContacts();
                            }

                        } else {
                            Utils.showToast(ctx, object.getString("statusMessage"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, params).execute(Config.UpdateFollowupPerson, "GET");
            }
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Requires that loadFollowUpPersons has already filled the name and key lists, since both are
     * read here and in the click handler.
     */
    public void buildFollowUpPersons(final CustomerInfo selectedCustomer) {
        String[] personsNamesArray = new String[personsNameArray.size()];
        persons = personsNamesArray;
        // toArray fills the presized array and returns that same array.
        persons = personsNameArray.toArray(personsNamesArray);
        AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
        alert.setTitle("Reassign To: ");
        alert.setItems(persons, (dialog, which) -> dialog.dismiss());
        alert.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = alert.create();
        ListView listView = dialog.getListView();
        // Setting the list's own item listener after create() replaces the one setItems installed,
        // so a tap dismisses the dialog and sends the reassignment for the key at the same index.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            updateFollowUpPerson(personsKeyArray.get(position), personsNameArray.get(position), selectedCustomer);
        });
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        dialog.show();

    }

    /**
     * A latitude that is null, empty or exactly "0.000000" counts as no saved location and shows a
     * nine-second bar; the longitude is not checked and is parsed directly.
     */
    private void showRouteOnMap(CustomerInfo selectedCustomer) {
        try {
            String lat = selectedCustomer.getLatitude();
            String longit = selectedCustomer.getLongitude();
            if (lat != null && !lat.equalsIgnoreCase("") && !lat.equalsIgnoreCase("0.000000")) {
                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(longit);
                // Builds a navigation URI in driving mode, e.g. latitude 12.5 and longitude 77.25
                // give "google.navigation:q=12.5,77.25&mode=d"; setting the package sends it only
                // to Google Maps, and a missing app or bad number ends in the toast below.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude + "&mode=d");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            } else {
                CookieBar.build(activity)
                        .setTitle("Lead Location is not saved!!")
                        .setMessage("Location of this lead is not saved in MeldeRix. Please edit the lead and choose the lead's exact location on map")
                        .setCookiePosition(CookieBar.TOP)
                        .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                        .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                        .setBackgroundColor(R.color.md_red_700)
                        .setMessageColor(R.color.md_white_1000)
                        .setTitleColor(R.color.md_grey_100)
                        .setDuration(9000)
                        .show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the lead profile screen with the lead serialised as JSON, reached from the popup
     * menu's profile item.
     */
    private void showLeadProfile(CustomerInfo selectedCustomer) {
        try {
            Intent profileIntent = new Intent(context.getApplicationContext(), LeadProfileNew.class);
            Bundle bundle = new Bundle();
            String customerinfo = new Gson().toJson(selectedCustomer);
            bundle.putString("customerInfo", customerinfo);
            profileIntent.putExtras(bundle);
            context.startActivity(profileIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the deals-only timeline with the lead as JSON; any exception while starting it becomes
     * a long toast.
     */
    private void showDealTimeline(CustomerInfo selectedCustomer) {
        try {
            Intent dealTimelineIntent = new Intent(context.getApplicationContext(), DealsOnlyTimeline.class);
            Bundle bundle = new Bundle();
            String customerinfo = new Gson().toJson(selectedCustomer);
            bundle.putString("customerInfo", customerinfo);
            dealTimelineIntent.putExtras(bundle);
            context.startActivity(dealTimelineIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Oops..Something went wrong... Please try again" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

}
