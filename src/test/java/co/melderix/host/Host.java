package co.melderix.host;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import co.melderix.backend.Backend;
import co.melderix.pushnote.FCMMessagingService;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: starts the app as Android would (the launcher activity), follows each activity it
 * starts, takes simple typed steps and tells what is on the screen after each.
 */
public class Host {

    /** One started activity, and the request it was started for (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private static Backend backend;

    /** The backend stand-in, started once: Config reads its address when the app first loads it. */
    public static synchronized Backend backend() {
        if (backend == null) {
            backend = new Backend();
            try {
                backend.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("melderix.serverURL", backend.url());
        }
        return backend;
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Intents that leave the app (call, SMS, browser...), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private int toastsSeen;
    private int notificationsSeen;
    /** The last request the app sent outside for a result (a contact pick), and its code. */
    private Intent outsideRequest;
    private int outsideRequestCode;

    public Host launch(Class<? extends Activity> launcher) {
        // The device's side of Firebase, which a real install sets up from its Google services file.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("host").setApiKey("AIza" + "0".repeat(35)).build());
        }
        // WorkManager, which a real install starts once per process from the library's manifest (in the
        // app's own process: the host names it, its ApplicationInfo here has none)
        if (!WorkManagerImpl.isInitialized() || WorkManagerImpl.getInstance().getApplicationContext() != RuntimeEnvironment.getApplication()) {
            try {
                for (String instance : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                    Field f = WorkManagerImpl.class.getDeclaredField(instance);
                    f.setAccessible(true);
                    f.set(null, null); // the one of an earlier run of the app
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder()
                    .setDefaultProcessName(RuntimeEnvironment.getApplication().getPackageName()).build());
        }
        Robolectric.setupContentProvider(HostDevice.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(HostDevice.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(HostDevice.class, HostDevice.DOCUMENTS);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
        open(intent, -1);
        settle();
        return this;
    }

    public Activity activity() {
        return stack.get(stack.size() - 1).controller.get();
    }

    private void open(Intent intent, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            if (!stack.isEmpty() && !activity().isFinishing()) stack.get(stack.size() - 1).controller.pause();
            stack.add(new Screen(c, intent, requestCode));
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app until it is quiet: background work done, started activities opened, finished ones closed. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        int quietSteps = 0;
        long end = quietSince + 20_000;
        while (System.currentTimeMillis() < end) {
            boolean acted = !shadowOf(Looper.getMainLooper()).isIdle(); // work posted from background threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the app's clock runs ahead
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; acted = true) {
                startService(service);
            }
            if (stack.isEmpty()) return;
            ShadowActivity top = shadowOf(activity());
            List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = top.getNextStartedActivityForResult()) != null; ) forResult.add(r);
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = top.getNextStartedActivity()) != null; ) started.add(0, i); // newest first: open oldest first
            for (Intent next : started) {
                int requestCode = -1;
                for (ShadowActivity.IntentForResult r : forResult) if (r.intent.filterEquals(next)) requestCode = r.requestCode;
                ComponentName cn = next.getComponent();
                if (cn == null) cn = next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
                if (cn != null && cn.getClassName().startsWith("co.melderix")) {
                    next.setComponent(cn);
                    open(next, requestCode);
                } else {
                    outside.add(next);
                    if (requestCode >= 0) {
                        outsideRequest = next;
                        outsideRequestCode = requestCode;
                    }
                }
                acted = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                if (s.controller.get().isFinishing() || s.controller.get().isDestroyed()) {
                    close(i);
                    acted = true;
                }
            }
            if (acted) {
                quietSince = System.currentTimeMillis();
                quietSteps = 0;
            } else if (++quietSteps > 30 && System.currentTimeMillis() - quietSince > 600) {
                return; // quiet for 3 s of the app's time and 0.6 s of ours
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs a service of the app that it started. */
    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("co.melderix")) return;
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(int index) {
        Screen s = stack.remove(index);
        Activity a = s.controller.get();
        ShadowActivity sa = shadowOf(a);
        s.controller.pause().stop().destroy();
        if (index > 0 && index == stack.size()) {
            Screen under = stack.get(index - 1);
            if (s.requestCode >= 0) {
                shadowOf(under.controller.get()).receiveResult(s.intent, sa.getResultCode(), sa.getResultIntent());
            }
            under.controller.resume();
        }
    }

    public Host type(String idName, String text) {
        EditText e = (EditText) onScreen(view(idName), idName);
        e.requestFocus();
        if (e instanceof AutoCompleteTextView && !e.hasWindowFocus()) { // the window on top has focus
            ((ShadowViewRootImpl) Shadow.extract(e.getRootView().getParent())).callWindowFocusChanged(true);
        }
        e.setText(text);
        e.setSelection(e.getText().length());
        settle();
        if (e instanceof AutoCompleteTextView && ((AutoCompleteTextView) e).getAdapter() != null && ((AutoCompleteTextView) e).enoughToFilter()
                && ((AutoCompleteTextView) e).getAdapter().getCount() > 0 && !((AutoCompleteTextView) e).isPopupShowing()) {
            ((AutoCompleteTextView) e).showDropDown(); // as on a device, whose window shows (here it counts as not visible)
            settle();
        }
        return this;
    }

    /** Clicks the view with that id name, or else the one showing that text. */
    public Host click(String idOrText) {
        View v = find(idOrText);
        Dialog d = currentDialog();
        if (v == null && (popupRow(idOrText) || d != null && d.getWindow() != null && clickListRow(d.getWindow().getDecorView(), idOrText)
                || clickListRow(activity().getWindow().getDecorView(), idOrText))) {
            settle();
            v = find(idOrText); // the row, scrolled onto the screen
        }
        if (v == null) throw new IllegalStateException("nothing to click: " + idOrText + "\n" + screen());
        onScreen(v, idOrText);
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int pos = list.getPositionForView(target);
            list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
        } else {
            target.performClick();
        }
        settle();
        return this;
    }

    /** A user reaches only a view that is shown and has a size on screen. */
    private View onScreen(View v, String name) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            throw new IllegalStateException("not on screen: " + name + " (" + (v.isShown() ? "" : "hidden, ")
                    + v.getWidth() + "x" + v.getHeight() + ")\n" + screen());
        }
        return v;
    }

    /** Picks an options-menu item by id name. */
    public Host menu(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "co.melderix");
        shadowOf(activity()).clickMenuItem(id);
        settle();
        return this;
    }

    /** Opens the activity's drawer and picks the item showing that text. */
    public Host drawer(String text) {
        DrawerLayout drawer = find(activity().getWindow().getDecorView(), DrawerLayout.class);
        if (drawer == null) throw new IllegalStateException("no drawer\n" + screen());
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        return click(text);
    }

    /** A row of a list in a window over the screen, such as the suggestions of the field typed into. */
    private boolean popupRow(String text) {
        for (View w : popups()) if (clickListRow(w, text)) return true;
        return false;
    }

    /** The windows over the activity's and dialog's (popups, suggestions), topmost first. */
    private List<View> popups() {
        List<View> out = new ArrayList<>();
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(activity().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            int type = ((WindowManager.LayoutParams) w.getLayoutParams()).type;
            if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW && w.isShown()) out.add(0, w);
        }
        return out;
    }

    /** A row of a list that is not on screen yet: the adapter's view of each position is searched, and the list scrolled to it. */
    private static boolean clickListRow(View v, String text) {
        if (v instanceof AdapterView && v.isShown()) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int pos = 0; list.getAdapter() != null && pos < list.getAdapter().getCount(); pos++) {
                View row = list.getAdapter().getView(pos, null, (ViewGroup) list);
                if (byText(row, text, false) != null) {
                    list.setSelection(pos);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickListRow(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    public Host back() {
        activity().onBackPressed();
        settle();
        return this;
    }

    /** Presses a button of the dialog on screen: positive, negative or neutral. */
    public Host dialog(String which) {
        Dialog d = currentDialog();
        if (d == null) throw new IllegalStateException("no dialog\n" + screen());
        int button = which.startsWith("neg") ? DialogInterface.BUTTON_NEGATIVE
                : which.startsWith("neu") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE;
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(button).performClick();
        else ((android.app.AlertDialog) d).getButton(button).performClick();
        settle();
        return this;
    }

    /** Long-presses the view with that id name, or else the one showing that text. */
    public Host longClick(String idOrText) {
        View v = find(idOrText);
        if (v == null) throw new IllegalStateException("nothing to long-press: " + idOrText + "\n" + screen());
        onScreen(v, idOrText);
        while (!v.isLongClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performLongClick();
        }
        settle();
        return this;
    }

    /** Picks the item showing that text of the popup menu on screen (it opens in a window of its own). */
    public Host popup(String text) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity().getSystemService(Context.WINDOW_SERVICE))).getViews();
        AdapterView<?> list = windows.isEmpty() ? null : find(windows.get(windows.size() - 1), AdapterView.class);
        for (int pos = 0; list != null && pos < list.getCount(); pos++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(pos)))) {
                list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
                settle();
                return this;
            }
        }
        throw new IllegalStateException("no popup item " + text + "\n" + screen());
    }

    /** A contact in the device's phone book (the device lets the app read it). */
    public Host contact(String name, String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HostDevice.addContact(name, phone);
        return this;
    }

    /** A call in the device's call log: type 1 incoming, 2 outgoing, 3 missed. */
    public Host callLog(String number, int type, int seconds) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        HostDevice.addCall(number, type, seconds);
        return this;
    }

    /** The user picks that contact in the phone book the app opened for a result. */
    public Host pick(String name) {
        if (outsideRequest == null) throw new IllegalStateException("the app asked for no pick\n" + screen());
        for (Map<String, Object> c : HostDevice.rows(false)) {
            if (name.equals(c.get("display_name"))) {
                boolean wholeContact = ContactsContract.Contacts.CONTENT_TYPE.equals(outsideRequest.getType());
                Uri picked = Uri.withAppendedPath(wholeContact ? ContactsContract.Contacts.CONTENT_URI : ContactsContract.Data.CONTENT_URI,
                        String.valueOf(c.get(wholeContact ? "contact_id" : "_id")));
                shadowOf(activity()).receiveResult(outsideRequest, Activity.RESULT_OK, new Intent().setData(picked));
                outsideRequest = null;
                settle();
                return this;
            }
        }
        throw new IllegalStateException("no contact " + name);
    }

    /** The user allows what the app has just asked for in the system's permission dialog. */
    public Host allow() {
        if (outsideRequest == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(outsideRequest.getAction())) {
            throw new IllegalStateException("the app asked for no permission\n" + screen());
        }
        String[] asked = outsideRequest.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        shadowOf(activity()).receiveResult(outsideRequest, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length])); // each PERMISSION_GRANTED (0)
        outsideRequest = null;
        settle();
        return this;
    }

    /** Swipes the list with that id name to its end, as far as its rows go (a next page loads as on a device). */
    public Host scroll(String idName) {
        View v = view(idName);
        if (v instanceof RecyclerView) ((RecyclerView) v).scrollBy(0, Integer.MAX_VALUE / 2);
        else if (v instanceof AbsListView) ((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1);
        else v.scrollBy(0, Integer.MAX_VALUE / 2);
        settle();
        return this;
    }

    /** Touches the rating bar on screen at that many stars. */
    public Host rate(int stars) {
        Dialog d = currentDialog();
        RatingBar bar = d != null && d.getWindow() != null ? find(d.getWindow().getDecorView(), RatingBar.class) : null;
        if (bar == null) bar = find(activity().getWindow().getDecorView(), RatingBar.class);
        if (bar == null || !bar.isShown()) throw new IllegalStateException("no rating bar\n" + screen());
        bar.setRating(stars);
        settle();
        return this;
    }

    /** The user picks a file of that name and content where the app asked for one (GET_CONTENT). */
    public Host file(String name, String text) {
        if (outsideRequest == null || !Intent.ACTION_GET_CONTENT.equals(outsideRequest.getAction())) {
            throw new IllegalStateException("the app asked for no file\n" + screen());
        }
        shadowOf(activity()).receiveResult(outsideRequest, Activity.RESULT_OK, new Intent().setData(HostDevice.addFile(name, text)));
        outsideRequest = null;
        settle();
        return this;
    }

    /** The device has that app: its main screen opens the web links and takes the shares sent to it. */
    public Host install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataScheme("https");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(main, view);
        pm.addIntentFilterForActivity(main, send);
        return this;
    }

    /** Where the device is: the last known and current location of its GPS and network providers. */
    public Host location(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, l);
            shadowOf(lm).simulateLocation(l);
        }
        settle();
        return this;
    }

    /** A place the device's address lookup finds by that name (for a run with the HostGeocoder shadow). */
    public Host place(String name, double lat, double lng) {
        HostGeocoder.add(name, lat, lng);
        return this;
    }

    /** Takes the device off the network, or back on. */
    public Host offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        settle();
        return this;
    }

    /** A push message with that data reaches the app's messaging service. */
    public Host push(Map<String, String> data) {
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage.Builder("host@fcm").setData(data).build());
        settle();
        return this;
    }

    /** Fires the alarms the app has set, in time order, as if their times had come. */
    public Host alarms() {
        ShadowAlarmManager am = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = am.getNextScheduledAlarm()) != null; ) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            String receiver = fired.getComponent() == null ? "" : fired.getComponent().getClassName();
            if (shadowOf(alarm.operation).isBroadcast() && receiver.startsWith("co.melderix")) {
                try { // the system delivers an alarm to the receiver it names
                    ((BroadcastReceiver) Class.forName(receiver).getConstructor().newInstance()).onReceive(RuntimeEnvironment.getApplication(), fired);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                am.fireAlarm(alarm);
            }
            settle();
        }
        return this;
    }

    /** Taps the notification whose title or text is that text. */
    public Host notification(String text) {
        for (Notification n : notifications()) {
            if (text.contentEquals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.contentEquals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
                if (tapped.getComponent() != null && tapped.getComponent().getClassName().startsWith("co.melderix")) open(tapped, -1);
                else outside.add(tapped);
                settle();
                return this;
            }
        }
        throw new IllegalStateException("no notification " + text + "\n" + screen());
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The view with that id name (ID#N: the n-th shown view with that id, a repeated row's field), or else showing that text. */
    public View view(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName.split("#")[0], "id", "co.melderix");
        View v = null;
        Dialog d = currentDialog();
        if (id != 0 && idName.contains("#")) { // counts only what is on screen, as a user sees it
            int n = Integer.parseInt(idName.split("#")[1]);
            List<View> shown = new ArrayList<>();
            if (d != null && d.getWindow() != null) collect(d.getWindow().getDecorView(), id, shown);
            if (shown.isEmpty()) collect(activity().getWindow().getDecorView(), id, shown);
            if (n < 1 || n > shown.size()) throw new IllegalStateException("not on screen: " + idName + " (" + shown.size() + " shown)\n" + screen());
            return shown.get(n - 1);
        }
        if (d != null && id != 0 && v == null) v = d.findViewById(id);
        for (View page : pages(activity().getWindow().getDecorView(), new ArrayList<>())) if (v == null && id != 0) v = page.findViewById(id);
        if (v == null && id != 0) v = activity().findViewById(id);
        if (v == null && id == 0) v = find(idName); // a field without id: the one showing that text
        if (v == null) throw new IllegalStateException("no view " + idName + "\n" + screen());
        return v;
    }

    private View find(String idOrText) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idOrText.split("#")[0], "id", "co.melderix");
        if (id != 0 && idOrText.contains("#")) return view(idOrText);
        Dialog d = currentDialog();
        List<View> roots = popups();
        if (d != null && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        pages(activity().getWindow().getDecorView(), roots);
        roots.add(activity().getWindow().getDecorView());
        for (View root : roots) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v != null && v.isShown()) return v;
            v = byText(root, idOrText);
            if (v != null) return v;
        }
        return null;
    }

    private static void collect(View v, int id, List<View> out) {
        if (!v.isShown()) return;
        if (v.getId() == id) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Adds the page showing of each ViewPager below v (its other pages are off screen). */
    private static List<View> pages(View v, List<View> out) {
        if (v instanceof ViewPager) {
            try {
                Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
                position.setAccessible(true);
                ViewPager pager = (ViewPager) v;
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    if (page.getLayoutParams() instanceof ViewPager.LayoutParams && !((ViewPager.LayoutParams) page.getLayoutParams()).isDecor
                            && position.getInt(page.getLayoutParams()) == pager.getCurrentItem()) out.add(page);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) pages(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static View byText(View v, String text) {
        return v.isShown() ? byText(v, text, true) : null;
    }

    /** Searches below v, which is on screen, or a detached row (checked by visibility alone). */
    private static View byText(View v, String text, boolean onScreen) {
        if (onScreen ? !v.isShown() : v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The topmost dialog still showing. */
    public Dialog currentDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** What is on the screen: activity, fragments, visible texts, new toasts, the dialog, outside intents. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        if (stack.isEmpty()) return "(no activity)";
        Activity a = activity();
        sb.append("activity: ").append(a.getClass().getSimpleName());
        for (int i = stack.size() - 2; i >= 0; i--) sb.append(" < ").append(stack.get(i).controller.get().getClass().getSimpleName());
        sb.append('\n');
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) sb.append("fragment: ").append(f.getClass().getSimpleName()).append('\n');
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(a.getWindow().getDecorView(), texts);
        sb.append("texts: ").append(texts).append('\n');
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        toastsSeen = toasts.size();
        List<Notification> shown = notifications();
        for (Notification n : shown.subList(Math.min(notificationsSeen, shown.size()), shown.size())) {
            sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        notificationsSeen = shown.size();
        Dialog d = currentDialog();
        if (d != null) {
            List<String> dt = new ArrayList<>();
            if (d.getWindow() != null) collectTexts(d.getWindow().getDecorView(), dt);
            sb.append("dialog: ").append(dt).append('\n');
        }
        for (View w : popups()) {
            List<String> pt = new ArrayList<>();
            collectTexts(w, pt);
            sb.append("popup: ").append(pt).append('\n');
        }
        for (Intent i : outside) sb.append("outside intent: ").append(describe(i)).append('\n');
        outside.clear();
        return sb.toString();
    }

    /** An intent's action, data, package and the texts it carries; a chooser's with the intent inside it. */
    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) sb.append(' ').append(i.getData());
        if (i.getPackage() != null) sb.append(" package=").append(i.getPackage());
        if (i.getType() != null) sb.append(" type=").append(i.getType());
        if (i.getStringArrayExtra(Intent.EXTRA_EMAIL) != null) sb.append(" email=").append(java.util.Arrays.toString(i.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        if (i.getCharSequenceExtra(Intent.EXTRA_SUBJECT) != null) sb.append(" subject=").append(i.getCharSequenceExtra(Intent.EXTRA_SUBJECT));
        if (i.getCharSequenceExtra(Intent.EXTRA_TEXT) != null) sb.append(" text=").append(i.getCharSequenceExtra(Intent.EXTRA_TEXT));
        if (i.getParcelableExtra(Intent.EXTRA_STREAM) != null) sb.append(" stream=").append((Object) i.getParcelableExtra(Intent.EXTRA_STREAM));
        if (i.getParcelableExtra(Intent.EXTRA_INTENT) instanceof Intent) sb.append(" [").append(describe(i.getParcelableExtra(Intent.EXTRA_INTENT))).append(']');
        return sb.toString();
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView && Shadow.extract(v) instanceof HostWebView && ((HostWebView) Shadow.extract(v)).page != null) {
            out.add("web page: " + ((HostWebView) Shadow.extract(v)).page);
        }
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            String hint = e.getHint() == null ? "" : e.getHint().toString();
            out.add("[" + (e.getText().length() > 0 ? e.getText() : hint) + "]" + (e.getError() != null ? " (error: " + e.getError() + ")" : ""));
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
