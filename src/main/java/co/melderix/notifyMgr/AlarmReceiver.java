/*
 * Relays an alarm broadcast to NotificationService by copying the title, notes, noteId and
 * username string extras onto a new service intent and starting that service.
 */
package co.melderix.notifyMgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception while building or starting the service is only printed, so that alarm then
        // shows no notification.
        try {
            Log.i("Alarm", "Alarm received" + intent);
            Intent serviceIntent = new Intent(context, NotificationService.class);

            serviceIntent.putExtra("title", intent.getStringExtra("title"));
            serviceIntent.putExtra("notes", intent.getStringExtra("notes"));
            serviceIntent.putExtra("noteId", intent.getStringExtra("noteId"));
            serviceIntent.putExtra("username", intent.getStringExtra("username"));

            context.startService(serviceIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
