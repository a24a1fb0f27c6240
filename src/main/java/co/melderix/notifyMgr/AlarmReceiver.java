package co.melderix.notifyMgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Relays an alarm broadcast to NotificationService, copying only the title, notes, noteId and
 * username extras; any other extra on the alarm is dropped.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i("Alarm", "Alarm received" + intent);
            Intent alrmIntent3 = new Intent(context, NotificationService.class);

            alrmIntent3.putExtra("title", intent.getStringExtra("title"));
            alrmIntent3.putExtra("notes", intent.getStringExtra("notes"));
            alrmIntent3.putExtra("noteId", intent.getStringExtra("noteId"));
            alrmIntent3.putExtra("username", intent.getStringExtra("username"));

            // Any exception from reading extras or starting the service is caught and only
            // printed, so a failed relay shows no notification and raises nothing.
            context.startService(alrmIntent3);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
