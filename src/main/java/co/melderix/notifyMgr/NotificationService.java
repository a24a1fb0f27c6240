/*
 * Turns an alarm's extras into a system notification on IntentService's worker thread.
 * onHandleIntent reads title, notes, noteId and username, logs the username and login flag stored
 * in the default shared preferences, then hands notes, noteId and title to sendNotification.
 * sendNotification builds a notification that opens MainActivity when tapped and posts it under
 * the numeric noteId, so a later alarm with the same noteId replaces the earlier notification.
 */
package co.melderix.notifyMgr;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import co.melderix.R;
import co.melderix.ui.activities.MainActivity;

public class NotificationService extends IntentService {

    /**
     * The name given to IntentService labels the worker thread that runs onHandleIntent.
     */
    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String title=intent.getStringExtra("title");
        String notes=intent.getStringExtra("notes");
        String noteId=intent.getStringExtra("noteId");

        String username=intent.getStringExtra("username");

        System.out.println("Note Id : " + noteId);
        System.out.println("Username received : " + username);

        SharedPreferences s;
        String savedUsername;
        Boolean isLoggedIn;
        s = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        savedUsername = s.getString("username", null);
        isLoggedIn = s.getBoolean("isLoggedIn", false);

        System.out.println("compare : " + savedUsername + "==" + username);
        System.out.print("is Logged In :" + isLoggedIn + "==" + !isLoggedIn);

        this.sendNotification(this,notes,noteId,title);
    }


    /**
     * notId must parse as an int: a null or non-numeric value makes Integer.parseInt throw
     * NumberFormatException and nothing is posted. For example, "17" posts as id 17, and another
     * alarm with "17" replaces it.
     */
    private void sendNotification(Context context,String messageBody,String notId,String title) {
        NotificationChannel mChannel = null;
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is added from API 23, where it first exists; request code 0 with
        // FLAG_UPDATE_CURRENT makes every notification from here share one PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Channels exist only from API 26; below that mChannel stays null and is used only under
        // the same version check before notify.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            mChannel = new NotificationChannel("2040","NOTIFICATION_CHANNEL_NAME_04",importance);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id set here must match the channel created below, or on API 26 and above the
        // notification is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setChannelId("2040")
                .setContentIntent(pendingIntent);

        // From API 21 the small icon set above is replaced, and an accent colour and a large
        // launcher icon are added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(context.getResources().getColor(R.color.app_theme_color));
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_lol_new);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset its user settings, so
            // calling this before every notify only makes sure the channel is there.
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(Integer.parseInt(notId), notificationBuilder.build());
    }
}
