/*
 * Turns Firebase Cloud Messaging data messages into notifications. onMessageReceived logs the
 * payload, sets a flag through FCMDataHandler, then calls handleMessage, which reads the title and
 * body keys and passes them with the whole message to sendNotification. sendNotification builds a
 * notification that opens MainActivity with the payload as extras, uses a sound bundled in the
 * app, and, when the payload has an image key, downloads that image through getBitmapfromUrl and
 * shows it as a big picture. Every notification uses id 0, so each new push replaces the previous
 * one.
 */
package co.melderix.pushnote;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import co.melderix.R;
import co.melderix.ui.activities.MainActivity;
import co.melderix.utils.FCMDataHandler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {
    /**
     * Log tag for every log call in this class except the one in getBitmapfromUrl.
     */
    private static final String TAG = "FCMMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every exception here is logged and swallowed, so a bad payload ends with no
        // notification.
        try{
            // This check only gates logging; an empty data map still reaches handleMessage, where
            // title and body then come back null.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            }

            Log.d(TAG, "ON_MSG_RECD_From: " + remoteMessage.getFrom());
            // The flag is set before the notification is built, so it is true even when posting
            // the notification later fails.
            FCMDataHandler dataHandler = new FCMDataHandler(getApplicationContext());

            dataHandler.setFCMData(true);
            Log.d(TAG, String.valueOf(dataHandler.getFCMData()));

            /* Now Handle the Notification Payload */
            handleMessage(remoteMessage);
        }catch (Exception e){
            Log.e(TAG, "Error handling push message", e);
        }
    }

    /**
     * Missing title or body keys yield null, which is passed on unchanged; sendNotification
     * catches its own exceptions, so this outer catch sees little.
     */
    private void handleMessage(RemoteMessage remoteMessage){
        try{
            System.out.println("INSIDE Handle Message.. !!!!");
            Map<String,String> tempData = remoteMessage.getData();
            String title = tempData.get("title");
            String message = tempData.get("body");
            sendNotification( title, message, remoteMessage);
        }catch (Exception e){

        }
    }

    private void sendNotification(String title, String messageShort, RemoteMessage remoteMessage) {
        try{
            Intent intent = new Intent(this, MainActivity.class);
            // The whole data map travels only as its toString text; activity_name, customer_ID and
            // extra_param are also sent as separate extras, each null when the key is absent.
            intent.putExtra("pushNotification", remoteMessage.getData().toString());

            // Extra Params passed to the PushNotification
            intent.putExtra("Activity_to_be_opened", remoteMessage.getData().get("activity_name"));
            intent.putExtra("CUSTOMER_ID_IN_IT", remoteMessage.getData().get("customer_ID"));
            intent.putExtra("SOME_EXTRA_PARAM", remoteMessage.getData().get("extra_param"));
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // closed instead of a new copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;
            // Request code 0 with FLAG_UPDATE_CURRENT means each push rewrites the extras of one
            // shared PendingIntent, so tapping an older notification opens MainActivity with the
            // newest payload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Log.d(TAG, "Notification Message Body: " + remoteMessage.toString());

            // set Data Flag
            FCMDataHandler dataHandler = new FCMDataHandler(getApplicationContext());
            // The same flag was already set in onMessageReceived; this sets it to true again.
            dataHandler.setFCMData(true);
            Log.d(TAG, String.valueOf(dataHandler.getFCMData()));

            //-------------- For Oreo
            NotificationChannel mChannel = null;
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // On API 26 and above, a channel's light and vibration settings are fixed when it
                // is first created, so changes here reach only devices that do not yet have
                // channel 2021; the description, taken from this message's body, is updated on
                // each call.
                mChannel = new NotificationChannel("2021", "MeldeRix_FCM_CHANNEL", importance);
                mChannel.setDescription(messageShort);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds, starting with a 100
                // ms pause.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // custom notification sound from the app's resources
            String soundPath="android.resource://"+ getApplicationContext().getPackageName() + "/" + R.raw.notification_sound;
            // Builds an android.resource URI from the package name and the raw resource id; on API
            // 26 and above the channel decides the sound, so this URI applies only on older
            // versions.
            Uri defaultSoundUri2 = Uri.parse(soundPath);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher_lol_new)
                    .setContentTitle(title)
                    .setContentText(messageShort)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri2, AudioManager.STREAM_NOTIFICATION)
                    .setChannelId("2021")
                    .setContentIntent(pendingIntent);

            // From API 21 an accent colour and the launcher large icon are added; the small icon
            // is set again to the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setColor(getResources().getColor(R.color.app_theme_color));
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher_lol_new);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            }

            // The image is downloaded synchronously on this thread; if the download fails the
            // bitmap is null, the large icon is cleared and the notification still posts.
            if(remoteMessage.getData().containsKey("image")){
                System.out.println("INSIDE HAS IMAGE !!!!");
                String imageUrl = remoteMessage.getData().get("image");
                Bitmap bitmap = getBitmapfromUrl(imageUrl);

                notificationBuilder
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .bigLargeIcon(null))
                        .setLargeIcon(bitmap);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // android O.. Notification channel
                notificationManager.createNotificationChannel(mChannel);
            }
            // A fixed id of 0 means each new push replaces the notification from the previous one
            // instead of stacking.
            int notificationId = 0;
            notificationManager.notify(notificationId, notificationBuilder.build());

        }catch (Exception e){
            Log.e(TAG, "Error posting push notification", e);
        }
    }


    /**
     * Returns the decoded image or null on any error. The connection and stream are closed
     * here.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        // Declared outside the try so the finally block can disconnect it even when connect or
        // reading throws.
        HttpURLConnection connection = null;
        try {
            // A malformed or null imageUrl throws here and ends in the catch, returning null.
            URL url = new URL(imageUrl);

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {

                // decodeStream returns null when the bytes are not a decodable image, so null can
                // come back without an exception.
                Bitmap bitmap = BitmapFactory.decodeStream(input);

                return bitmap;
            }
        } catch (Exception e) {
            Log.e("awesome", "Error in getting notification image: " + e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
