package co.melderix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a mail to the device's mail app. Throws ActivityNotFoundException when no app takes it;
 * the callers catch that.
 */
public class Email {

    public void send(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        start(context, intent, to, subject, body);
    }

    public void sendWithAttachment(Context context, String to, String subject, String body, Uri file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_STREAM, file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent, to, subject, body);
    }

    private void start(Context context, Intent intent, String to, String subject, String body) {
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Callers also pass the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
