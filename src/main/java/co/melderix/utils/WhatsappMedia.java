/*
 * Shares a file Uri with a given number through WhatsApp or WhatsApp Business using an ACTION_SEND
 * intent. handleWhatsapp stores its arguments in fields and chooses the app the same way as the
 * text sender. With both apps installed a dialog asks; otherwise the only installed one is
 * launched. When neither is installed, nothing happens and no message is shown. launchApp builds a
 * fresh intent each time and reads the stored uri, countryCode and phoneNumber.
 */
package co.melderix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public class WhatsappMedia {

    Context context;
    Intent intent;
    Uri uri;
    String countryCode, phoneNumber;

    private final String whatsapp = "com.whatsapp";
    private final String whatsappBiz = "com.whatsapp.w4b";

    public void handleWhatsapp(Context context, Intent intent, String countryCode, String phoneNumber, Uri uri) {
        this.context = context;
        this.intent = intent;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.uri = uri;

        if (isPackageInstalled(whatsapp) && isPackageInstalled(whatsappBiz)) {
            showChooseWhatsappDialog();
        } else {
            if (isPackageInstalled(whatsapp))
                launchApp(whatsapp);
            else if (isPackageInstalled(whatsappBiz))
                launchApp(whatsappBiz);
        }
    }

    void launchApp(String packageName) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setPackage(packageName);
            // Gives the target app read access to the Uri, which it needs to open a content Uri
            // served by this app.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // "+44" followed by "7700900123" becomes "447700900123", and the fixed suffix is
            // appended to form the jid extra.
            String string = (countryCode + phoneNumber).replace("+","");
            sendIntent.putExtra("jid", string + "@s.whatsapp.net");
            // Nothing checks beforehand whether the package can handle the intent. If it cannot,
            // startActivity throws and the catch only prints the stack trace.
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChooseWhatsappDialog() {
        final CharSequence[] channelArray = {"Whatsapp", "Whatsapp Business"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setItems(channelArray, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    launchApp(whatsapp);
                    break;
                case 1:
                    launchApp(whatsappBiz);
                    break;
            }
        });

        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setTitle("Send Using");
        AlertDialog alert = builder.create();

        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alert.show();
    }

    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
