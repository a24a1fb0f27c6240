/*
 * Keeps the signed-in user's session in one private SharedPreferences file and sends the user to
 * the SignIn screen when there is no session. The constructor binds the static pref, editor and
 * context fields, and every instance and static method shares them, so a SessionManager must be
 * constructed before any static method such as getFromSession or isLoggedIn is called. Each later
 * construction rebinds these fields for all callers. createLoginSession writes the login flag, the
 * ids and a password digest. logoutUser wipes the file, empties two local database tables and
 * restarts at SignIn. The remaining methods read or write single keys, including one-time display
 * flags for the intro and dialog screens.
 */
package co.melderix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import co.melderix.database.DatabaseHandler;
import co.melderix.ui.activities.SignIn;

import java.security.GeneralSecurityException;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SessionManager {
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    public static Context context;

    public static final String PREF_NAME = "MeldeRix";
    public static final String IS_LOGGEDIN = "IsLoggedIn";

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PRIVILLAGE = "privillageID";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_TUTOR = "tutorFlag";

    public static final String REFERRAL_URL = "";
    public static final String PAYMENT_URL = "";

    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Constructor
    public SessionManager(Context context) {
        SessionManager.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor serves the whole process, and every write through it ends with commit or
        // apply.
        editor = pref.edit();
    }

    /**
     * All four values go out in one synchronous commit, so isLoggedIn turns true only together
     * with the ids. The privilege id is stored here but getUserDetail does not return it.
     */
    public void createLoginSession(String UserID, String UserName, String password, String privilegeid) {
        editor.putBoolean(IS_LOGGEDIN, true);
        editor.putString(KEY_USER_ID, UserID);
        editor.putString(KEY_USERNAME, UserName);
        editor.putString(KEY_PRIVILLAGE, privilegeid);
        editor.putString(KEY_PASSWORD, passwordDigest(UserName, password));
        editor.commit();
    }

    // The password is kept only as a salted digest, which the change-password screen compares with.
    public static String passwordDigest(String userName, String password) {
        try {
            // The salt is the username's bytes in the platform default charset, with 10000
            // iterations and 256 bits of output. The same name and password always give the same
            // string: 32 bytes encoded as 44 Base64 characters with no line break. A null name or
            // password throws NullPointerException.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), userName.getBytes(), 10000, 256);
            byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm becomes an unchecked exception, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each value is null when its key is absent, as after logout.
     */
    public HashMap<String, String> getUserDetail() {
        HashMap<String, String> user = new HashMap<String, String>();

        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));

        return user;
    }

    /**
     * This method uses the context from the latest constructor call. Starting SignIn does not
     * finish the calling screen, so the caller only sees the false result.
     */
    public boolean checkLogin() {

        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Login Activity

            Intent i = new Intent(context, SignIn.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            context.startActivity(i);

            return false;
        }
        return true;
    }

    public void logoutUser(Context context) {

        editor.putBoolean(IS_LOGGEDIN, false);
        editor.putString(KEY_USER_ID, null);
        editor.putString(KEY_USERNAME, null);
        editor.putString(KEY_PRIVILLAGE, null);
        editor.putString("", null);
        editor.putString("", null);
        editor.putString("all_three_offline", "");
        editor.putString("all_three_offline_cl", "");
        // On commit Android applies clear() before the puts, whatever order they were called in.
        // Afterwards only IsLoggedIn=false and the two offline keys holding empty strings remain.
        // Every other key is gone, including the intro and dialog flags.
        editor.clear();
        editor.commit();

        // The database and the SignIn launch both use the context passed to this method, not the
        // static one.
        DatabaseHandler db = new DatabaseHandler(context);

        db.truncateTableCreateLead();
        db.truncateTableReschedule();

        db.close();

        System.out.println("Session Deleted");

        Intent i = new Intent(context, SignIn.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * The write is a synchronous commit, so a getFromSession call right after it sees the value.
     * Passing null data removes the key.
     */
    public static void storeInSession(String key, String data) {
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * Returns null when the key is missing. A key that holds a non-string value throws
     * ClassCastException.
     */
    public static String getFromSession(String key) {
        return (pref.getString(key, null));
    }

    public static boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGGEDIN, false);
    }

    public static final String KEY_INTRO_SCREENS_DISPLAYED = "KEY_INTRO_SCREENS_DISPLAYED";
    /**
     * apply updates the in-memory value at once and writes it to disk in the background.
     */
    public void setIntroScreensDisplayed(boolean isDisplayed) {
        editor.putBoolean(KEY_INTRO_SCREENS_DISPLAYED, isDisplayed);
        editor.apply();
    }

    /**
     * Stays false until it is set, and is false again after logoutUser clears the file.
     */
    public boolean getIntroScreensDisplayed() {
        return pref.getBoolean(KEY_INTRO_SCREENS_DISPLAYED, false);
    }

    /*
    * Update Deal Stage Dialog
    * */
    public static final String KEY_EDIT_DEAL_DIALOG_DISPLAYED = "KEY_EDIT_DEAL_DIALOG_DISPLAYED";
    public void setUpdateDealStageDialogDisplayed(boolean isDisplayed) {
        editor.putBoolean(KEY_EDIT_DEAL_DIALOG_DISPLAYED, isDisplayed);
        editor.apply();
    }

    public boolean getUpdateDealStageDialogDisplayed() {
        return pref.getBoolean(KEY_EDIT_DEAL_DIALOG_DISPLAYED, false);
    }

    /*
     * Update Next Act
     * */
    public static final String KEY_EDIT_NEXT_ACT_DISPLAYED = "KEY_EDIT_NEXT_ACT_DISPLAYED";
    public void setUpdateAcitivyDialogDisplayed(boolean isDisplayed) {
        editor.putBoolean(KEY_EDIT_NEXT_ACT_DISPLAYED, isDisplayed);
        editor.apply();
    }

    public boolean getUpdateAcitivyDialogDisplayed() {
        return pref.getBoolean(KEY_EDIT_NEXT_ACT_DISPLAYED, false);
    }

    /*
     * Update Followup Person
     * */
    public static final String KEY_EDIT_FOLLOWUP_PERSON_DISPLAYED = "KEY_EDIT_FOLLOWUP_PERSON_DISPLAYED";
    public void setUpdateFollowupPersonDialogDisplayed(boolean isDisplayed) {
        editor.putBoolean(KEY_EDIT_FOLLOWUP_PERSON_DISPLAYED, isDisplayed);
        editor.apply();
    }

    public boolean getUpdateFollowupPersonDialogDisplayed() {
        return pref.getBoolean(KEY_EDIT_FOLLOWUP_PERSON_DISPLAYED, false);
    }

    /*
     * Update Next Reminder
     * */
    public static final String KEY_EDIT_NEXT_REMINDER_DISPLAYED = "KEY_EDIT_NEXT_REMINDER_DISPLAYED";
    public void setUpdateNextReminderDialogDisplayed(boolean isDisplayed) {
        editor.putBoolean(KEY_EDIT_NEXT_REMINDER_DISPLAYED, isDisplayed);
        editor.apply();
    }

    public boolean getUpdateNextReminderDialogDisplayed() {
        return pref.getBoolean(KEY_EDIT_NEXT_REMINDER_DISPLAYED, false);
    }
}
