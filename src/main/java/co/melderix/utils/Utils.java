package co.melderix.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.notifyMgr.AlarmReceiver;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.NotesActivity;
import co.melderix.ui.fragments.AddUser;
import co.melderix.ui.fragments.CreateLead;
import co.melderix.ui.fragments.Task.TaskCreateNew;

/**
 * Helpers shared by the screens: request defaults, device date and time, connectivity, dialogs,
 * field checks, reminders and the sorting of lead lists.
 */
public class Utils {

    /** The fragment a screen opened from a fragment (search, task) returns to. */
    public static Fragment backToFragment;

    public static final int minLength = 1;
    public static final int maxLength = 100;
    public static final int phoneMinLength = 7;
    public static final int phoneMaxLength = 15;

    /** Country names in English, sorted. */
    public static final String[] Countries = buildCountries();
    /** ISO 4217 currency codes, sorted. */
    public static final String[] Currencies = buildCurrencies();

    /** Sort choices when a caller passes none; the index of each is the sort category. */
    private static final CharSequence[] SORT_OPTIONS = {"Lead Name - A to Z", "Lead Name - Z to A", "Deal Amount - 1 to 9", "Deal Amount - 9 to 1"};

    private static Utils instance;

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * The parameters every request starts with: the signed-in user's orgID, outletID, username,
     * apiKey and privilegeID from the session's userInfo, crmVersion, and the device's date, time
     * and time zone. Without a stored userInfo the list holds what was added before the failure.
     */
    public static List<NameValuePair> getDefaultParams() {
        List<NameValuePair> params = new ArrayList<>();
        try {
            JSONObject userInfo = new JSONObject(SessionManager.pref.getString("userInfo", ""));
            params.add(new BasicNameValuePair("orgID", userInfo.get("orgID").toString()));
            params.add(new BasicNameValuePair("outletID", userInfo.get("outletID").toString()));
            params.add(new BasicNameValuePair("crmVersion", "2.4"));
            params.add(new BasicNameValuePair("username", userInfo.get("userName").toString()));
            params.add(new BasicNameValuePair("apiKey", userInfo.get("apiKey").toString()));
            params.add(new BasicNameValuePair("privilegeID", userInfo.get("privilegeID").toString()));
            params.add(new BasicNameValuePair("deviceDate", getDeviceDate()));
            params.add(new BasicNameValuePair("deviceTime", getDeviceTimeLocation()));
            params.add(new BasicNameValuePair("timeZone", getDeviceTimezone()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static String getPrivilegeID() {
        return SessionManager.getFromSession(SessionManager.KEY_PRIVILLAGE);
    }

    public static String getDeviceDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** The time as "hh:mm a" in the device's locale, the form AttendanceStartEnd parses back. */
    public static String getDeviceTime() {
        return new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime());
    }

    /** The time as "hh:mm a" with English AM/PM whatever the device's locale. */
    public static String getDeviceTimeLocation() {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String getDeviceTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static boolean isInternetConnected(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }

    public static void showNonetworkDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }

    /** A bar over the screen of context, an activity; type "Error" shows it in red. */
    public static void showCookieBar(Context context, String type, String title, String message) {
        CookieBar.Builder bar = CookieBar.build((Activity) context)
                .setTitle(title)
                .setMessage(message)
                .setCookiePosition(CookieBar.TOP)
                .setDuration(3000);
        if ("Error".equalsIgnoreCase(type)) {
            bar.setBackgroundColor(R.color.md_red_700);
        }
        bar.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void displayInfoDialog(String message, String title, Context context) {
        showMessageDialog(context, title, message, android.R.drawable.ic_dialog_info);
    }

    public static void showErrorDialog(String message, String title, Context context) {
        showMessageDialog(context, title, message, android.R.drawable.ic_dialog_alert);
    }

    private static void showMessageDialog(Context context, String title, String message, int icon) {
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The "+" menu of the fragments: create a lead, create a task and, in MainActivity (the only
     * activity AddUser runs in) for every privilege but user ("3"), create a user. The lead and user
     * screens replace the fragment and keep it on the back stack; the task screen returns to it
     * through backToFragment.
     */
    public static void showTaskAlert(final Context context, final Fragment fragment, String privilegeID) {
        CharSequence[] options = "3".equals(privilegeID) || !(context instanceof MainActivity)
                ? new CharSequence[]{"Create Lead", "Create Task"}
                : new CharSequence[]{"Create Lead", "Create Task", "Create User"};
        new AlertDialog.Builder(context)
                .setTitle("Choose your option")
                .setItems(options, (dialog, which) -> {
                    if (which == 1) {
                        backToFragment = fragment;
                        context.startActivity(new Intent(context, TaskCreateNew.class));
                    } else {
                        Fragment next = which == 0 ? new CreateLead() : new AddUser();
                        fragment.getFragmentManager().beginTransaction().replace(R.id.content_frame, next).addToBackStack(null).commit();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** A list dialog titled title; the item picked is written into field. */
    public static void buildSpinnerWithDialog(Activity activity, String[] items, String title, EditText field) {
        buildSpinnerWithDialogText(activity, items, title, field);
    }

    public static void buildSpinnerWithDialogText(Activity activity, final String[] items, String title, final TextView field) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, (dialog, which) -> {
                    field.setText(items[which]);
                    field.setTag(which); // the picked row, which callers read back as an index
                })
                .show();
    }

    /** As buildSpinnerWithDialog, and then shows the part of the form that the picked status needs. */
    public static void buildSpinnerWithDialogWithClass(final NotesActivity activity, final String[] items, String title, final EditText field) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, (dialog, which) -> {
                    field.setText(items[which]);
                    activity.displayFormByIndex(which);
                })
                .show();
    }

    /** The picked date at hour:minute, seconds cleared; date itself is left as it is. */
    public static Calendar buildTimeStampWithCalendar(Calendar date, int hour, int minute) {
        Calendar timestamp = (Calendar) date.clone();
        timestamp.set(Calendar.HOUR_OF_DAY, hour);
        timestamp.set(Calendar.MINUTE, minute);
        timestamp.set(Calendar.SECOND, 0);
        timestamp.set(Calendar.MILLISECOND, 0);
        return timestamp;
    }

    /**
     * Schedules a reminder at the given time. The alarm goes to AlarmReceiver, which hands title,
     * notes, noteId and username on to NotificationService; noteId (a decimal number) is also the
     * notification id, so each reminder gets its own notification.
     */
    public static void createNotification(Context context, Calendar when, String title, String notes) {
        int noteId = (int) (System.currentTimeMillis() / 1000);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("notes", notes);
        intent.putExtra("noteId", String.valueOf(noteId));
        intent.putExtra("username", SessionManager.getFromSession(SessionManager.KEY_USERNAME));
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, noteId, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
    }

    /** True when the permission is granted; otherwise asks for it and returns false. */
    public static boolean checkPermissionEnabled(Activity activity, String permission, String name) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        showToast(activity, "Please allow the " + name + " permission");
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** True when name has anything but letters, digits and spaces. */
    public static boolean containsSpecialCharacters(String name) {
        return !name.matches("[\\p{L}0-9 ]*");
    }

    /** True when username has anything but letters, digits and . - _ @. */
    public static boolean containsSpecialCharactersForUsername(String username) {
        return !username.matches("[\\p{L}0-9._@-]*");
    }

    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * Checks the trimmed text of field: at least min and at most max characters and, when
     * isEmail, an e-mail address. A failure is shown on the field, named by name, and focuses it.
     */
    public static boolean validate(EditText field, String name, boolean isEmail, int min, int max) {
        String value = field.getText().toString().trim();
        String error = null;
        if (value.length() == 0 && min > 0) {
            error = name + " should not be empty";
        } else if (value.length() < min) {
            error = name + " should have at least " + min + " characters";
        } else if (value.length() > max) {
            error = name + " should not have more than " + max + " characters";
        } else if (isEmail && !isValidEmail(value)) {
            error = "Invalid " + name;
        }
        if (error != null) {
            field.setError(error);
            field.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Lets the user pick a sort (items, or the four default choices when null), stores the picked
     * index in the session under sessionKey, and sorts the list by it.
     */
    public void showSortDialog(final Activity activity, CharSequence[] items, final UtilsCallback callback, final ArrayList<CustomerInfo> list, final String sessionKey) {
        new AlertDialog.Builder(activity)
                .setTitle("Sort by")
                .setItems(items != null ? items : SORT_OPTIONS, (dialog, which) -> {
                    SessionManager.storeInSession(sessionKey, String.valueOf(which));
                    sortCustomerListByCategory(activity, callback, list, which);
                })
                .show();
    }

    public void showSortDialogNew(Activity activity, CharSequence[] items, UtilsCallback callback, ArrayList<CustomerInfo> list, String sessionKey) {
        showSortDialog(activity, items, callback, list, sessionKey);
    }

    public void showSortDialogPipeline(Activity activity, CharSequence[] items, UtilsCallback callback, ArrayList<CustomerInfo> list, String sessionKey) {
        showSortDialog(activity, items, callback, list, sessionKey);
    }

    /**
     * Sorts the list in place: 0 name A to Z, 1 name Z to A, 2 deal amount low to high, 3 high to
     * low; any other index (-1: none chosen) keeps the order. Placeholder null rows go last. The
     * callback always gets the list, since the callers finish their loading there.
     */
    public void sortCustomerListByCategory(Activity activity, UtilsCallback callback, ArrayList<CustomerInfo> list, int index) {
        if (index >= 0 && index <= 3) {
            final boolean byName = index <= 1;
            final int direction = (index == 0 || index == 2) ? 1 : -1;
            Collections.sort(list, new Comparator<CustomerInfo>() {
                @Override
                public int compare(CustomerInfo a, CustomerInfo b) {
                    if (a == null || b == null) {
                        return a == null ? (b == null ? 0 : 1) : -1;
                    }
                    int result = byName
                            ? String.CASE_INSENSITIVE_ORDER.compare(textOf(a.getCustomerName()), textOf(b.getCustomerName()))
                            : Double.compare(amountOf(a.getDealSize()), amountOf(b.getDealSize()));
                    return direction * result;
                }
            });
        }
        callback.sortCallback(list);
    }

    public void sortCustomerListByCategoryNew(Activity activity, UtilsCallback callback, ArrayList<CustomerInfo> list, int index) {
        sortCustomerListByCategory(activity, callback, list, index);
    }

    private static String textOf(String value) {
        return value == null ? "" : value.trim();
    }

    /** A deal amount as a number; an empty or missing amount counts as 0. */
    private static double amountOf(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The list adapter of the filter bottom sheets: one row of the given layout per item. */
    public static class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int resource, String[] items) {
            super(context, resource, items);
        }
    }

    private static String[] buildCountries() {
        List<String> names = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            names.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }
        Collections.sort(names);
        return names.toArray(new String[0]);
    }

    private static String[] buildCurrencies() {
        List<String> codes = new ArrayList<>();
        for (Currency currency : Currency.getAvailableCurrencies()) {
            codes.add(currency.getCurrencyCode());
        }
        Collections.sort(codes);
        return codes.toArray(new String[0]);
    }
}
